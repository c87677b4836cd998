/*
 * Binds a mixed list of objects in which HomeWorkCompleteModel.StudentComplete entries and
 * HomeWorkCompleteModel summary entries sit side by side. getContentViewType tags student entries
 * with view type 1, and getContentViewId maps that 1 to one layout while every other type gets the
 * second layout. onBindViewHolder then uses instanceof checks to fill either a student row or a
 * summary row.
 */
package com.obvetec.school.module.work_study.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetec.school.R;
import com.obvetec.school.base.model.HomeWorkCompleteModel;
import com.obvetec.school.base.model.enume.FinishType;
import com.obvetec.sdk.base.utils.GlideUtils;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder;

import java.util.List;

public class HomeWorkCompleteAdapter extends BaseRecyclerAdapter<Object> {
    private Context mContext;

    public HomeWorkCompleteAdapter(Context context, List<Object> datas) {
        super(datas);
        mContext = context;
    }

    @Override
    public int getContentViewType(int position) {
        // View type 1 must agree with the viewType == 1 check in getContentViewId, otherwise rows
        // would inflate the wrong layout.
        if (getItem(position) instanceof HomeWorkCompleteModel.StudentComplete) {
            return 1;
        }
        return TYPE_NORMAL;
    }

    @Override
    protected void onBindViewHolder(SmartViewHolder holder, Object model, int position) {
        // The student check comes first, and the summary branch is an else-if, so a
        // StudentComplete entry is only ever bound as a student row.
        if (model instanceof HomeWorkCompleteModel.StudentComplete) {
            HomeWorkCompleteModel.StudentComplete student = (HomeWorkCompleteModel.StudentComplete) model;
            ImageView ivHead = (ImageView) holder.getView(R.id.iv_head);
            GlideUtils.loadAvatarImg(ivHead, student.getAvatar());
            TextView tvName = (TextView) holder.getView(R.id.tv_name);
            tvName.setText(student.getName());
            TextView tvFinish = (TextView) holder.getView(R.id.tv_student_sign);
            // The sign icon is chosen by comparing the raw finish flag with
            // FinishType.FINISH.value(); any other value shows the unsigned icon.
            if (student.getIsFinish() == FinishType.FINISH.value()) {
                tvFinish.setCompoundDrawablesWithIntrinsicBounds(mContext.getDrawable(R.mipmap.ic_sign), null, null, null);
            } else {
                tvFinish.setCompoundDrawablesWithIntrinsicBounds(mContext.getDrawable(R.mipmap.ic_unsign), null, null, null);
            }
            TextView tvGuardianFinish = (TextView) holder.getView(R.id.tv_guardian_sign);
            // INVISIBLE hides the guardian sign but keeps its space in the row, unlike GONE.
            tvGuardianFinish.setVisibility(View.INVISIBLE);
            TextView tvStudentChat = (TextView) holder.getView(R.id.tv_student_chat);
            TextView tvGuardianChat = (TextView) holder.getView(R.id.tv_guardian_chat);

        } else if (model instanceof HomeWorkCompleteModel) {
            HomeWorkCompleteModel finish = (HomeWorkCompleteModel) model;
            TextView tvStudentFinishName = (TextView) holder.getView(R.id.tv_home_work_student_finish_name);
            TextView tvStudentFinishHead = (TextView) holder.getView(R.id.tv_home_work_student_finish);
            // Type 0 shows the all-finished label with the total student count. Any other type is
            // decided by the completion counts: for example, completeNum 3 and uncompleteNum 2
            // fall through to the last branch, which shows the not-finished label with "2".
            if (finish.getType() == 0) {
                tvStudentFinishName.setText(mContext.getString(R.string.task_finish_all));
                tvStudentFinishHead.setText(String.valueOf(finish.getStudentNum()));
            } else {
                if (finish.getStudentCompleteNum() == 1) {
                    tvStudentFinishName.setText(mContext.getString(R.string.task_finish1));
                    tvStudentFinishHead.setText(String.valueOf(finish.getStudentCompleteNum()));
                } else if (finish.getStudentUncompleteNum() == 1) {
                } else {
                    tvStudentFinishName.setText(mContext.getString(R.string.task_not_finish_all));
                    tvStudentFinishHead.setText(String.valueOf(finish.getStudentUncompleteNum()));
                }
            }

        }
    }

    @Override
    protected int getContentViewId(int viewType) {
        // Must match the type numbers returned by getContentViewType.
        if (viewType == 1) {
            return R.layout.item_finish_head_sign;
        }
        return R.layout.item_sign;
    }
}
