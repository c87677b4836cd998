/*
 * Binds one AchievementInfo to an achievement list row. Two public overloads serve
 * AchievementAdapter and WorkStudioAdapter; each sets up the type label and confirm button in its
 * own way, reads the class id from its adapter, then hands off to initAchievementViews. That
 * method builds the HTML summary by exam type, fills the title and publisher line, and sends a row
 * tap to the matching detail screen. getDayDiff supplies the inclusive day count shown for type 2,
 * and getContentViewId names the row layout both overloads expect.
 */
package com.obvetec.school.module.work_study.ui;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obvetec.school.R;
import com.obvetec.school.module.work_study.adapter.AchievementAdapter;
import com.obvetec.school.module.work_study.adapter.WorkStudioAdapter;
import com.obvetec.school.module.work_study.contract.OnWorkStudioAdapterListener;
import com.obvetec.school.module.work_study.entity.AchievementInfo;
import com.obvetec.school.module.work_study.fragment.AchievementListDetailFragment;
import com.obvetec.school.module.work_study.fragment.AchievementSingleDetailFragment;
import com.obvetec.sdk.base.MyActivityManager;
import com.obvetec.sdk.base.utils.DataUtils;
import com.obvetec.sdk.base.utils.DateUtil;
import com.obvetec.sdk.base.widget.ExpandableTextView;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.ThemeStrokeButton;
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder;

import java.util.Date;

public class AchievementListViewHelper {

    /**
     * Variant for AchievementAdapter: the type label shows text and the confirm button is hidden.
     */
    public static void displayAchievementInfo(final com.obvetec.sdk.base.widget.adaptor.SmartViewHolder viewHolder, final AchievementInfo model, final int position, final AchievementAdapter mAdapter) {

        TextView tv_achievement_title = viewHolder.getView(R.id.tv_achievement_type);
        int examType = model.getType();
        // Any type other than 2 gets the unit-test label, including types for which
        // initAchievementViews adds no content and no tap action.
        if (examType != 2) {
            tv_achievement_title.setText("单元测试");
        } else {
            tv_achievement_title.setText("统考");
        }

        ThemeStrokeButton btn_confirm = viewHolder.getView(R.id.btn_confirm);
        // Hidden explicitly because the WorkStudioAdapter overload shows this same button in the
        // same row layout.
        btn_confirm.setVisibility(View.GONE);
        final int classId = mAdapter.getClassId();
        initAchievementViews(viewHolder, model, position, classId);
    }

    /**
     * Variant for WorkStudioAdapter: the type label gets only a background icon, and the confirm
     * button passes the model to onClickDelete.
     */
    public static void displayAchievementInfo(final com.obvetec.sdk.base.widget.adaptor.SmartViewHolder viewHolder, final AchievementInfo model, final int position, final OnWorkStudioAdapterListener onWorkStudioAdapterListener, final WorkStudioAdapter mAdapter) {

        TextView tv_achievement_title = viewHolder.getView(R.id.tv_achievement_type);
        tv_achievement_title.setBackgroundResource(R.mipmap.ic_work_studio_achievement);

        ThemeStrokeButton btn_confirm = viewHolder.getView(R.id.btn_confirm);
        final int classId = mAdapter.getClassId();
        btn_confirm.setText("我知道了");
        btn_confirm.setVisibility(View.VISIBLE);
        btn_confirm.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                // The listener may be null, and then the tap does nothing.
                if (onWorkStudioAdapterListener != null) {
                    onWorkStudioAdapterListener.onClickDelete(model);
                }
            }
        });
        initAchievementViews(viewHolder, model, position, classId);
    }

    private static void initAchievementViews(com.obvetec.sdk.base.widget.adaptor.SmartViewHolder viewHolder, AchievementInfo model, int position, int classId) {
        TextView textTitle = viewHolder.getView(R.id.tv_notice_title);
        ExpandableTextView mAchievementContent = viewHolder.getView(R.id.etv_achievement_content);
        TextView tv_publish_info = viewHolder.getView(R.id.tv_publish_info);

        // size is 0 for a null or empty subject list. That skips the class/grade and subject lines
        // below and keeps get(0) from running on an empty list.
        int size = (model.getSubjectList() != null && !model.getSubjectList().isEmpty()) ? model.getSubjectList().size() : 0;

        StringBuilder contentStr = new StringBuilder();

        switch (model.getType()) {
            //单元测试
            case 1:
                if (size != 0) {
                    // The text goes through Html.fromHtml, so lines are split with <br>; a unit
                    // test shows only its first subject.
                    contentStr.append(String.format("班级：%s年(%s)班<br>学科：%s<br>",
                            DataUtils.int2CnNum(model.getGradeNum()),
                            model.getClassNum(),
                            model.getSubjectList().get(0)));
                }

                contentStr.append(String.format("考试时间：%s", DateUtil.parseTimeToStr(model.getStartTime(), "yyyy.MM.dd")));
                mAchievementContent.setText(Html.fromHtml(contentStr.toString()), position);
                break;
            //统考
            case 2:
                if (size != 0) {
                    StringBuilder subject = new StringBuilder();
                    // Joins the subjects with 、 between them but not after the last: [A, B, C]
                    // becomes A、B、C, and size 3 is printed as the subject count.
                    for (int i = 0; i < size; i++) {
                        subject.append(model.getSubjectList().get(i));
                        if (i < size - 1) {
                            subject.append("、");
                        }
                    }
                    contentStr.append(String.format("年级：%s年级<br>学科：%s科<font color='#999999'>(%s)</font><br>",
                            DataUtils.int2CnNum(model.getGradeNum()),
                            size,
                            subject));
                }
                // The day span comes from getDayDiff. For example, a start and end at the same
                // instant give 1.
                contentStr.append(String.format("考试时间：%s<font color='#999999'>(共%s天)</font>",
                        DateUtil.parseTimeToStr(model.getStartTime(), "yyyy.MM.dd"),
                        getDayDiff(model.getStartTime(), model.getEndTime())));
                mAchievementContent.setText(Html.fromHtml(contentStr.toString()), position);
                break;
        }

        textTitle.setText(model.getTitle());
        // TextUtils.isEmpty is true for null or "", so a missing creator name falls back to the
        // fixed default label.
        tv_publish_info.setText(String.format("%s 发布于 %s", TextUtils.isEmpty(model.getCreatorName()) ? "教务处" : model.getCreatorName(), DateUtil.parseTimeToWorkStr(model.getReleaseTime())));

        viewHolder.itemView.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                // Types other than 1 and 2 do nothing on tap. classId is the value read from the
                // adapter when the row was bound.
                switch (model.getType()) {
                    //单元测试
                    case 1:
                        // With no subjects, an empty subject name is passed and get(0) is not
                        // called.
                        AchievementSingleDetailFragment.Companion.redirectTo(MyActivityManager.getCurrentActivity(), model.getExamId(), classId, model.getSubjectId(), String.valueOf(model.getSubjectList() != null && !model.getSubjectList().isEmpty() ? model.getSubjectList().get(0) : ""), true);
                        break;
                    //统考
                    case 2:
                        AchievementListDetailFragment.redirectTo(MyActivityManager.getCurrentActivity(), model.getExamId(), classId, model.getClassNum(), model.getGradeNum());
                        break;
                }

            }
        });
    }

    //计算两个日期相差天数（首尾两天都计入，两个日期相等为1天，结束早于开始返回-1）
    public static long getDayDiff(Long startTime, Long endTime) {
        // new Date unboxes startTime and endTime, so both must be non-null. diff starts at 1 to
        // cover the equal case.
        long diff = 1;
        Date begin = new Date(startTime);
        Date end = new Date(endTime);
        if (end.getTime() < begin.getTime()) { //比较end,begin的毫秒数
            diff = -1;
        } else if (end.getTime() != begin.getTime()) {
            // Whole days come from integer division before the +1, so partial days are dropped.
            // For example, 36 hours apart gives 129600000 / 86400000 = 1, plus 1 = 2, and exactly
            // 48 hours gives 3.
            diff = (end.getTime() - begin.getTime()) / (24 * 60 * 60 * 1000) + 1;
        }
        return diff;
    }

    /**
     * Layout that both display overloads read their views from.
     */
    public static int getContentViewId() {
        return R.layout.list_item_work_studio_achievement;
    }
}
