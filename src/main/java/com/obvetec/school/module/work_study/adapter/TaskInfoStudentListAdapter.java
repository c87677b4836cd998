/*
 * Lists the class members for a homework or exam, and one mode number chosen at construction
 * decides the extra views on every row. Each bind first hides all optional views and then shows
 * only those for the mode: a completion time, an evaluation level icon or "go evaluate" prompt, or
 * the contact-parent and contact-student buttons. The name and its first character are filled in
 * last.
 */
package com.obvetec.school.module.work_study.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetec.school.R;
import com.obvetec.school.module.work_study.entity.EvaluateModel;
import com.obvetec.school.module.work_study.entity.TaskStudentStatusModel;
import com.obvetec.sdk.base.utils.DateUtil;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder;

import java.util.Collection;

/**
 *
 * 作业或者考试，报告考试班级成员列表
 */
@SuppressWarnings("all")
public class TaskInfoStudentListAdapter extends BaseRecyclerAdapter<TaskStudentStatusModel>{

    /**
     * Row mode. By the case comments, 0 means completed and 1 means not completed; 2 shows the
     * completion time, and any other value is handled like 1.
     */
    private int mType;
    /**
     * Only used in mode 0, where it shows the evaluation instead of the completion time.
     */
    private boolean isNeedEvaluate ;

    /**
     * Shorthand constructor with evaluation turned off.
     */
    public TaskInfoStudentListAdapter(Collection<TaskStudentStatusModel> collection, int type) {
        this(collection,type,false);
    }

    public TaskInfoStudentListAdapter(Collection<TaskStudentStatusModel> collection, int type,boolean isNeedEvaluate) {
        super(collection);
        mType = type;
        this.isNeedEvaluate = isNeedEvaluate;

    }

    @Override
    protected int getContentViewId(int viewType) {
        return R.layout.item_homeworkman;
    }

    @Override
    protected void onBindViewHolder(SmartViewHolder holder, TaskStudentStatusModel model, int position) {
        TextView tvsurname = (TextView) holder.getView(R.id.tv_surname);  //姓
        TextView tvName = (TextView) holder.getView(R.id.tv_name);  //全名
        TextView tvcomplete = (TextView)holder.getView(R.id.tv_complete_time); //完成时间
        LinearLayout icon_complete_to_parent = (LinearLayout)holder.getView(R.id.ll_chart_to_parent); //联系家长
        LinearLayout icon_complete_to_student = (LinearLayout)holder.getView(R.id.ll_chart_to_student); //联系学生
        ImageView ivIconLevel = (ImageView)holder.getView(R.id.iv_icon_level); //评价等级
        TextView tvDoEvaluate = (TextView)holder.getView(R.id.tv_do_evaluate); //去评价

        // Holders are recycled, so every optional view is reset to GONE first; without this, views
        // shown for an earlier row would stay visible.
        tvcomplete.setVisibility(View.GONE);
        icon_complete_to_parent.setVisibility(View.GONE);
        icon_complete_to_student.setVisibility(View.GONE);
        ivIconLevel.setVisibility(View.GONE);
        tvDoEvaluate.setVisibility(View.GONE);

        switch (mType){
            case 0:  //已完成
                // In evaluation mode a missing evaluation, or a level outside 0..4 such as -1 or
                // 5, shows the "go evaluate" prompt, while a level from 0 to 4 shows its icon.
                if (isNeedEvaluate) {
                    EvaluateModel evaluate = model.getEvaluate();
                    if (evaluate != null) {
                        int level = evaluate.getEvaluateLevel();
                        if (level < 0 || level > 4) {
                            tvDoEvaluate.setVisibility(View.VISIBLE);
                        } else {
                            ivIconLevel.setVisibility(View.VISIBLE);
                            showLevelIcon(ivIconLevel, level);
                        }
                    } else {
                        tvDoEvaluate.setVisibility(View.VISIBLE);
                    }
                } else {
                    tvcomplete.setVisibility(View.VISIBLE);
                    tvcomplete.setText(DateUtil.parseTimeToWorkStr(model.getUpdateTime()));
                }

                break;
            // Mode 2 shows only the formatted update time, the same as mode 0 without evaluation.
            case 2:
                tvcomplete.setVisibility(View.VISIBLE);
                tvcomplete.setText(DateUtil.parseTimeToWorkStr(model.getUpdateTime()));
                break;

            // Mode 1 and every unknown mode show both contact buttons.
            case 1:  //未完成
            default:
                icon_complete_to_parent.setVisibility(View.VISIBLE);
                icon_complete_to_student.setVisibility(View.VISIBLE);
                break;
        }

        // The first character serves as the short avatar text; for example, the name "Lina" puts
        // "L" in the surname view. The isEmpty check keeps substring from running on a null or
        // empty name.
        if (!TextUtils.isEmpty(model.getName())){
            tvsurname.setText(model.getName().substring(0, 1));
            tvName.setText(model.getName());
        }else{
            // Both texts are cleared so a recycled holder does not keep the previous member's
            // name.
            tvsurname.setText("");
            tvName.setText("");
        }
    }

    /**
     * Maps levels 0 to 4 to the A to E icons in order. Any other level leaves the background
     * unchanged, but the caller only passes 0 to 4.
     */
    private void showLevelIcon(ImageView iv ,int level){
        switch (level){
            case 0 :
                iv.setBackgroundResource(R.mipmap.ic_level_a_sel);
                break;
            case 1:
                iv.setBackgroundResource(R.mipmap.ic_level_b_sel);
                break;
            case 2:
                iv.setBackgroundResource(R.mipmap.ic_level_c_sel);
                break;
            case 3:
                iv.setBackgroundResource(R.mipmap.ic_level_d_sel);
                break;
            case 4:
                iv.setBackgroundResource(R.mipmap.ic_level_e_sel);
                break;
            default:
                break;

        }
    }
}
