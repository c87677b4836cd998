/*
 * Binds an exam record to a list row, in one of two lists: one overload serves the exam list
 * adapter and the other serves the mixed work-studio list adapter. Each overload first sets the
 * two action buttons from the exam's status and type, wiring them to the caller's listener or to
 * the exam-send screen. It then hands off to a shared private binder that fills the title,
 * publisher, release time, sign counts, countdown text and subject summary. Both overloads read
 * the class id from their adapter when a button is clicked, and tapping the row opens the exam
 * detail screen. getContentViewId names the row layout that all of these view ids are looked up
 * in.
 */
package com.obvetec.school.module.work_study.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetec.school.R;
import com.obvetec.school.module.work_study.adapter.ExamAdapter;
import com.obvetec.school.module.work_study.adapter.WorkStudioAdapter;
import com.obvetec.school.module.work_study.contract.OnExamAdapterListener;
import com.obvetec.school.module.work_study.contract.OnWorkStudioAdapterListener;
import com.obvetec.school.module.work_study.entity.ExamInfo;
import com.obvetec.school.module.work_study.entity.ExamSubject;
import com.obvetec.school.module.work_study.fragment.ExamInfoFragment;
import com.obvetec.school.module.work_study.fragment.ExamSendFragment;
import com.obvetec.sdk.base.MyActivityManager;
import com.obvetec.sdk.base.utils.DateUtil;
import com.obvetec.sdk.base.widget.ExpandableTextView;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.ThemeStrokeButton;
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder;

public class ExamViewHelper {

    /**
     * Layout that both display overloads expect; every view id looked up below must exist in it.
     */
    public static int getContentViewId() {
        return R.layout.list_item_work_studio_exam;
    }

    /**
     * Exam-list variant. Status 0 with type 1 shows the edit and publish buttons, and status 0
     * with any other type hides both. Any non-zero status hides edit and shows a view-scores
     * button only when scoreStatus is 1.
     */
    public static void displayExamInfo(SmartViewHolder holder, ExamInfo model, int position,
                                       final OnExamAdapterListener onExamAdapterListener, final ExamAdapter adapter) {
        // The left button edits the exam; the right one publishes it or shows scores, depending on
        // status.
        ThemeStrokeButton leftButton = (ThemeStrokeButton) holder.getView(R.id.btn_edit_exam);
        ThemeStrokeButton rightButton = (ThemeStrokeButton) holder.getView(R.id.btn_send_now);
        TextView tvType = (TextView) holder.getView(R.id.tv_exam_type);
        // Rows are recycled, so each branch sets the visibility of both buttons explicitly instead
        // of relying on the layout default.
        if (model.getStatus() == 0) {
            if (model.getType() == 1) {
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText("立即发布");
                leftButton.setOnClickListener(new OnIntervalClickListener() {
                    @Override
                    public void doClick(View v) {
                        // Opens the send screen for this exam with mode 2 and the adapter's class
                        // id, which is read when the button is clicked, not when the row is bound.
                        ExamSendFragment.redirectTo(MyActivityManager.getCurrentActivity(),
                                model.getExamId(), 2, adapter.getClassId());
                    }
                });
                rightButton.setOnClickListener(new OnIntervalClickListener() {
                    @Override
                    public void doClick(View v) {
                        // A click does nothing when no listener was supplied.
                        if (onExamAdapterListener != null) {
                            onExamAdapterListener.onClickPublish(model);
                        }
                    }
                });
            } else {
                // Unpublished exams of any type other than 1 offer no actions.
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
            }
        } else {
            leftButton.setVisibility(View.GONE);
            if (model.getScoreStatus() != 1) {
                rightButton.setVisibility(View.GONE);
                // Clearing the listener keeps a recycled row from firing an earlier exam's
                // callback through the hidden button.
                rightButton.setOnClickListener(null);
            } else {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText("查看成绩");
                // The enabled state is set explicitly, so it does not depend on what an earlier
                // binding of this row left behind.
                rightButton.setEnabled(true);
                rightButton.setOnClickListener(new OnIntervalClickListener() {
                    @Override
                    public void doClick(View v) {
                        if (onExamAdapterListener != null) {
                            onExamAdapterListener.onClickQueryAchievement(model);
                        }
                    }
                });
            }
        }
        // Any type other than 2, including unexpected values, gets the unit-test label; only type
        // 2 gets the unified-exam label.
        if (model.getType() != 2) {
            tvType.setText("单元测试");
        } else {
            tvType.setText("统考");
        }
        // Shared fields are filled last, and this call also replaces the row click listener.
        initExamViews(holder, model, position, adapter);
    }

    /**
     * 考试展示
     * @param holder viewholer
     * @param model 展示数据
     * @param position 位置
     * @param onWorkStudioAdapterListener  监听器
     * @param adapter 适配器
     */
    public static void displayExamInfo(SmartViewHolder holder, ExamInfo model, int position,
                                       final OnWorkStudioAdapterListener onWorkStudioAdapterListener, final WorkStudioAdapter adapter) {
        ThemeStrokeButton leftButton = (ThemeStrokeButton) holder.getView(R.id.btn_edit_exam);
        ThemeStrokeButton rightButton = (ThemeStrokeButton) holder.getView(R.id.btn_send_now);
        TextView tvType = (TextView) holder.getView(R.id.tv_exam_type);
        // The badge background is reset on every bind; the exam-list variant does not set it.
        tvType.setBackgroundResource(R.mipmap.ic_work_studio_test);
        int status = model.getStatus();
        // Status 0 is handled as in the exam-list variant. For statuses 1 and 2 the right button
        // ends up bound to delete further down, so its label is only a caption for that action.
        switch (status) {
            case 0:
                if (model.getType() == 1) {
                    leftButton.setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.VISIBLE);
                    rightButton.setText("立即发布");
                    leftButton.setOnClickListener(new OnIntervalClickListener() {
                        @Override
                        public void doClick(View v) {
                            if (onWorkStudioAdapterListener != null) {
                                // Unlike the exam-list variant, this navigation requires a
                                // non-null listener even though the listener is never called here,
                                // and the send screen gets mode 1.
                                ExamSendFragment.redirectTo(MyActivityManager.getCurrentActivity(),
                                        model.getExamId(), 1, adapter.getClassId());
                            }
                        }
                    });
                    rightButton.setOnClickListener(new OnIntervalClickListener() {
                        @Override
                        public void doClick(View v) {
                            if (onWorkStudioAdapterListener != null) {
                                onWorkStudioAdapterListener.onClickPublish(model);
                            }
                        }
                    });
                } else {
                    leftButton.setVisibility(View.GONE);
                    rightButton.setVisibility(View.GONE);
                }
                break;
            case 1:
                leftButton.setVisibility(View.GONE);
                // The button appears only for type 1 exams where every student and every guardian
                // has signed and there is at least one student. For example, 30 of 30 students and
                // 30 of 30 guardians shows it, while 0 of 0 students hides it.
                if (model.getTotalStudentSignNum() == model.getStudentSignNum() &&
                        model.getTotalGuardianSignNum() == model.getGuardianSignNum() &&
                        model.getTotalStudentSignNum() != 0 && model.getType() == 1) {
                    rightButton.setVisibility(View.VISIBLE);
                    rightButton.setText("我知道了");
                } else {
                    rightButton.setVisibility(View.GONE);
                }
                leftButton.setVisibility(View.GONE);
                break;
            case 2:
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText("我知道了");
                break;
        }
        // Every non-zero status, including values the switch does not handle, clears the left
        // listener and makes the right button report onClickDelete.
        if (status != 0) {
            leftButton.setOnClickListener(null);
            rightButton.setOnClickListener(new OnIntervalClickListener() {
                @Override
                public void doClick(View v) {
                    if (onWorkStudioAdapterListener != null) {
                        onWorkStudioAdapterListener.onClickDelete(model);
                    }
                }
            });
        }
        initExamViews(holder, model, position, adapter);
    }

    /**
     * Fills the fields that both overloads share and makes a tap on the row open the exam detail
     * screen by exam id. The first and last subject are read before any check, so the subject list
     * needs at least one entry.
     */
    private static void initExamViews(SmartViewHolder holder, final ExamInfo model, int position,
                                      RecyclerView.Adapter adapter) {
        TextView tvnoticeTitle = (TextView) holder.getView(R.id.tv_notice_title);
        TextView tvPublisherName = (TextView) holder.getView(R.id.tv_publisher_name);
        TextView tvReleaseTime = (TextView) holder.getView(R.id.tv_release_time);
        TextView tvPublish = (TextView) holder.getView(R.id.tv_notice_isPublish);
        TextView tvStudentSignNum = (TextView) holder.getView(R.id.tv_notice_received_studio_num);
        TextView tvTotalStudent = (TextView) holder.getView(R.id.tv_notice_student_studio_num);
        ExpandableTextView etvExamContent = (ExpandableTextView) holder.getView(R.id.etv_exam_content);
        TextView tvDistanceTime = (TextView) holder.getView(R.id.tv_exam_distance_time);
        LinearLayout llNoticeFinish = (LinearLayout) holder.getView(R.id.ll_notice_finish);

        View viewLine = holder.getView(R.id.view_line);
        // Shows the signed count against the total count, both as plain numbers.
        tvStudentSignNum.setText(String.valueOf(model.getStudentSignNum()));
        tvTotalStudent.setText(String.valueOf(model.getTotalNum()));
        tvReleaseTime.setText(DateUtil.parseTimeToWorkStr(model.getReleaseTime()));
        // An empty or missing creator name falls back to the academic affairs office label.
        if (TextUtils.isEmpty(model.getCreatorName())) {
            tvPublisherName.setText("教务处");
        } else {
            tvPublisherName.setText(model.getCreatorName());
        }
        tvnoticeTitle.setText(model.getTitle());
        // The first and last subjects bound the exam window; with only one subject they are the
        // same entry.
        ExamSubject firstSubject = model.getSubjectList().get(0);
        ExamSubject lastSubject = model.getSubjectList().get(model.getSubjectList().size() - 1);
        // Status drives the status tag, the divider and the countdown. A status outside 0 to 2
        // leaves these views as the recycled row had them.
        switch (model.getStatus()) {
            case 0:
                //预约
                tvPublish.setVisibility(View.VISIBLE);
                tvPublish.setText("预约");
                viewLine.setVisibility(View.GONE);
                tvDistanceTime.setVisibility(View.GONE);
                break;
            case 1:
                //考试中
                tvPublish.setVisibility(View.GONE);
                tvDistanceTime.setVisibility(View.VISIBLE);
                viewLine.setVisibility(View.VISIBLE);
                // Before the first subject starts, the text counts down to that start; after it,
                // the text counts down to the last subject's end. For example, a start two hours
                // away passes 7,200,000 ms to parseHour.
                if (System.currentTimeMillis() < firstSubject.getStartTime()) {
                    tvDistanceTime.setText(String.format("距离考试开始：%s",
                            DateUtil.parseHour(firstSubject.getStartTime()
                                    - System.currentTimeMillis())));
                } else {
                    tvDistanceTime.setText(String.format("距离考试结束：%s",
                            DateUtil.parseHour(lastSubject.getEndTime()
                                    - System.currentTimeMillis())));
                }

                break;
            case 2:
                //考试已结束
                tvPublish.setVisibility(View.GONE);
                viewLine.setVisibility(View.VISIBLE);
                tvDistanceTime.setVisibility(View.VISIBLE);
                tvDistanceTime.setText("考试已结束");
                break;
        }

        StringBuilder builder = new StringBuilder();
        // Exams that are not unified summarise only the first subject: its time range and score,
        // plus its name when one is present.
        if (model.getType() != 2) {
            if (model.getSubjectList() != null) {
                // A null or empty subject name selects the format without the subject field.
                if (firstSubject.getSubjectName() == null
                        || TextUtils.isEmpty(firstSubject.getSubjectName())) {
                    builder.append(String.
                            format("时间（时长）: %s\n总分：%s分\n",
                                    DateUtil.parseTimeToExamStr(firstSubject.getStartTime(),
                                            firstSubject.getEndTime()), firstSubject.getScore()));
                } else {
                    builder.append(String.
                            format("时间（时长）: %s\n科目：%s  总分：%s分\n",
                                    DateUtil.parseTimeToExamStr(firstSubject.getStartTime(),
                                            firstSubject.getEndTime()), firstSubject.getSubjectName(),
                                    firstSubject.getScore()));
                }
            }
            // The content and notes are appended after the subject summary for both exam types.
            builder.append(String.format("内容/注意事项：%s", model.getContent()));
            etvExamContent.setText(builder, position);
        } else {
            // Unified exams list every subject as its name and time range, one per line, before
            // the content.
            for (int i = 0; i < model.getSubjectList().size(); i++) {
                ExamSubject subject = model.getSubjectList().get(i);
                String temp = String.format("%s: %s\n", subject.getSubjectName(),
                        DateUtil.parseTimeToExamStr(subject.getStartTime(), subject.getEndTime()));
                builder.append(temp);
            }
            builder.append(String.format("内容/注意事项：%s", model.getContent()));
            etvExamContent.setText(builder, position);
        }
        // The sign-count block is hidden for unified exams and for status 0, and is visible in
        // every other case.
        if (model.getType() == 2 ||
                model.getStatus() == 0) {
            llNoticeFinish.setVisibility(View.GONE);
        } else {
            llNoticeFinish.setVisibility(View.VISIBLE);
        }
        // A tap on the whole row opens the detail screen for this exam id.
        holder.itemView.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                ExamInfoFragment.redirectTo(MyActivityManager.getCurrentActivity(), model.getExamId());

            }
        });
    }
}
