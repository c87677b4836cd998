/*
 * Binds a homework record to a list row, with one overload for the mixed work-studio list and one
 * for the homework list. Both overloads start with initHomeWorkViews, which fills the publisher,
 * title, times, content or attachment badge and status icon, and makes the content area open the
 * homework details. Each overload then fills its own set of count fields and sets the modify and
 * publish buttons from the status. Only status 0 makes modify open the send screen and publish go
 * to the listener. flowTag builds tag chips from the class name, the subject name and a fixed
 * homework label.
 */
package com.obvetec.school.module.work_study.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetec.school.R;
import com.obvetec.school.module.work_study.adapter.HomeWorkAdapter;
import com.obvetec.school.module.work_study.adapter.WorkStudioAdapter;
import com.obvetec.school.module.work_study.contract.OnHomeWorkAdapterListener;
import com.obvetec.school.module.work_study.contract.OnWorkStudioAdapterListener;
import com.obvetec.school.module.work_study.entity.HomeworkInfo;
import com.obvetec.school.module.work_study.fragment.HomeWorkInfoFragment;
import com.obvetec.school.module.work_study.fragment.HomeWorkSendFragment;
import com.obvetec.school.module.work_study.widget.FlowLayout;
import com.obvetec.sdk.base.MyActivityManager;
import com.obvetec.sdk.base.utils.DateUtil;
import com.obvetec.sdk.base.widget.ExpandableTextView;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.ThemeStrokeButton;
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder;

import java.util.ArrayList;

public class HomeWorkViewHelper {
    /**
     * Work-studio variant. Counts go into the studio-suffixed text views, and every non-zero
     * status turns the right button into a delete action.
     */
    public static void displayHomeWorkInfo(SmartViewHolder holder, HomeworkInfo model, int position,
                                           final OnWorkStudioAdapterListener onWorkStudioAdapterListener,
                                           final WorkStudioAdapter adapter) {
        // The shared fields and the content click are filled before the counts and buttons.
        initHomeWorkViews(holder, model, position);
        LinearLayout llNoticeFinish = (LinearLayout) holder.getView(R.id.ll_notice_finish);
        LinearLayout llNoticeFinishStudio = (LinearLayout) holder.getView(R.id.ll_notice_finish_studio);

        TextView tvFinishStudio = (TextView) holder.getView(R.id.tv_notice_finish_studio_num);
        TextView tvReceivedStudio = (TextView) holder.getView(R.id.tv_notice_received_studio_num);
        TextView tvStudentStudioNum = (TextView) holder.getView(R.id.tv_notice_student_studio_num);
        // Shows the finished, signed and total counts as plain numbers.
        tvFinishStudio.setText(String.valueOf(model.getFinishNum()));
        tvReceivedStudio.setText(String.valueOf(model.getSignNum()));
        tvStudentStudioNum.setText(String.valueOf(model.getTotalNum()));
        ThemeStrokeButton leftButton = (ThemeStrokeButton) holder.getView(R.id.tsb_modify);
        ThemeStrokeButton rightButton = (ThemeStrokeButton) holder.getView(R.id.tsb_publish_now);
        // Status 0 shows modify and publish and hides both count blocks. Status 1 shows the studio
        // finish block and keeps the right button only when every student has finished. Statuses 2
        // and 3 share one layout.
        switch (model.getStatus()) {
            case 0:
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setText("立即发布");
                rightButton.setVisibility(View.VISIBLE);
                llNoticeFinish.setVisibility(View.GONE);
                llNoticeFinishStudio.setVisibility(View.GONE);
                break;
            case 1:
                leftButton.setVisibility(View.GONE);
                // For example, 25 finished of 25 shows the button, while 24 of 25 or 0 of 0 hides
                // it.
                if (model.getFinishNum() == model.getTotalNum() &&  model.getTotalNum() != 0) {
                    rightButton.setVisibility(View.VISIBLE);
                    rightButton.setText("我知道了");
                } else {
                    rightButton.setVisibility(View.GONE);
                }
                llNoticeFinishStudio.setVisibility(View.VISIBLE);
                break;
            // This case falls through into case 3, so deadline-passed and completed homework
            // render the same way.
            case 2:
                //已截止
            case 3:
                //已完成
                leftButton.setVisibility(View.GONE);
                llNoticeFinishStudio.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText("我知道了");
                break;
        }
        // Listeners follow the same status split as the visibility above. For a non-zero status
        // only the right button gets a listener, and it reports onClickDelete.
        if (model.getStatus() == 0) {
            leftButton.setOnClickListener(new OnIntervalClickListener() {
                @Override
                public void doClick(View v) {
                    // Passes mode 1, where the homework-list variant passes 2; the class id is
                    // read from the adapter when the button is clicked.
                    HomeWorkSendFragment.redirectTo(MyActivityManager.getCurrentActivity(),
                            model.getHomeworkId(), 1, adapter.getClassId());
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
            rightButton.setOnClickListener(new OnIntervalClickListener() {
                @Override
                public void doClick(View v) {
                    if (onWorkStudioAdapterListener != null) {
                        onWorkStudioAdapterListener.onClickDelete(model);
                    }
                }
            });
        }
    }

    /**
     * Homework-list variant. Status 0 shows modify and publish; any other status hides both
     * buttons and shows the plain finish block instead of the studio one.
     */
    public static void displayHomeWorkInfo(SmartViewHolder holder, final HomeworkInfo model, int position,
                                           final OnHomeWorkAdapterListener onHomeWorkAdapterListener,
                                           final HomeWorkAdapter adapter) {
        initHomeWorkViews(holder, model, position);
        LinearLayout llNoticeFinish = (LinearLayout) holder.getView(R.id.ll_notice_finish);
        LinearLayout llNoticeFinishStudio = (LinearLayout) holder.getView(R.id.ll_notice_finish_studio);
        TextView tvFinishNum = (TextView) holder.getView(R.id.tv_notice_finish_num);
        TextView tvReceivedNum = (TextView) holder.getView(R.id.tv_notice_received_num);
        TextView tvStudentNum = (TextView) holder.getView(R.id.tv_notice_student_num);
        tvFinishNum.setText(String.valueOf(model.getFinishNum()));
        tvReceivedNum.setText(String.valueOf(model.getSignNum()));
        tvStudentNum.setText(String.valueOf(model.getTotalNum()));
        ThemeStrokeButton leftButton = (ThemeStrokeButton) holder.getView(R.id.tsb_modify);
        ThemeStrokeButton rightButton = (ThemeStrokeButton) holder.getView(R.id.tsb_publish_now);
        if (model.getStatus() == 0) {
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText("立即发布");
            llNoticeFinish.setVisibility(View.GONE);
            llNoticeFinishStudio.setVisibility(View.GONE);
        } else {
            llNoticeFinishStudio.setVisibility(View.GONE);
            llNoticeFinish.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        }
        // Listeners are installed only for status 0, the only case in which these buttons are
        // visible.
        if (model.getStatus() == 0) {
            leftButton.setOnClickListener(new OnIntervalClickListener() {
                @Override
                public void doClick(View v) {
                    HomeWorkSendFragment.redirectTo(MyActivityManager.getCurrentActivity(),
                            model.getHomeworkId(), 2, adapter.getClassId());
                }
            });
            rightButton.setOnClickListener(new OnIntervalClickListener() {
                @Override
                public void doClick(View v) {
                    if (onHomeWorkAdapterListener != null) {
                        onHomeWorkAdapterListener.onClickPublish(model);
                    }
                }
            });
        }
    }

    /**
     * Fills the fields that both overloads share and makes the content area open the homework
     * detail screen by homework id.
     */
    private static void initHomeWorkViews(SmartViewHolder holder, final HomeworkInfo model, int position) {
        RelativeLayout rlContent = (RelativeLayout) holder.getView(R.id.ll_work_studio_content);
        ImageView ivNoticeType = (ImageView) holder.getView(R.id.iv_notice_type);
        TextView tvnoticeTitle = (TextView) holder.getView(R.id.tv_notice_title);
        ImageView ivStatus = (ImageView) holder.getView(R.id.iv_status);
        TextView tvPublisherName = (TextView) holder.getView(R.id.tv_publisher_name);
        TextView statusTv = (TextView) holder.getView(R.id.tv_notice_isPublish);
        TextView tvReleaseTime = (TextView) holder.getView(R.id.tv_release_time);
        ExpandableTextView etvHomeworkContent = (ExpandableTextView) holder.getView(R.id.etv_homework_content);
        if (TextUtils.isEmpty(model.getCreatorName())) {
            tvPublisherName.setText("教务处");
        } else {
            tvPublisherName.setText(model.getCreatorName());
        }
        LinearLayout llAttachmentType = (LinearLayout) holder.getView(R.id.ll_attachment_type);
        TextView tvAttachmentType = (TextView) holder.getView(R.id.tv_attachment_type);
        ImageView ivAttachmentType = (ImageView) holder.getView(R.id.iv_attachment_type);
        // The text is set before the attachment switch, so it is in place even when the switch
        // hides it.
        etvHomeworkContent.setText(model.getContent(), position);

        // Attachment types 1 to 3 replace the content text with a labelled badge for a picture, a
        // recording or a video. Any other value, including 0, shows the text instead.
        switch (model.getAttachmentType()) {
            case 1:
                etvHomeworkContent.setVisibility(View.GONE);
                llAttachmentType.setVisibility(View.VISIBLE);
                tvAttachmentType.setText("图片");
                ivAttachmentType.setImageResource(R.mipmap.ic_homework_pic);
                break;
            case 2:
                etvHomeworkContent.setVisibility(View.GONE);
                llAttachmentType.setVisibility(View.VISIBLE);
                tvAttachmentType.setText("录音");
                ivAttachmentType.setImageResource(R.mipmap.ic_homework_voice);
                break;
            case 3:
                etvHomeworkContent.setVisibility(View.GONE);
                llAttachmentType.setVisibility(View.VISIBLE);
                tvAttachmentType.setText("视频");
                ivAttachmentType.setImageResource(R.mipmap.ic_homework_video);
                break;
            default:
                llAttachmentType.setVisibility(View.GONE);
                etvHomeworkContent.setVisibility(View.VISIBLE);
                break;
        }

        View viewLine = holder.getView(R.id.view_split_line);
        LinearLayout llNoticeDeadline = (LinearLayout) holder.getView(R.id.ll_notice_deadline);
        TextView tvDeadlineTime = (TextView) holder.getView(R.id.tv_end_time);
        tvnoticeTitle.setText(model.getTitle());
        tvReleaseTime.setText(DateUtil.parseTimeToWorkStr(model.getReleaseTime()));
        tvDeadlineTime.setText(DateUtil.parseTimeToWorkStr(model.getEndTime()));
        ivNoticeType.setImageResource(R.mipmap.ic_work_studio_homework);
        // The deadline row is made visible by default and hidden again only for status 0. A status
        // outside 0 to 3 keeps it visible and leaves the status icon as the recycled row had it.
        llNoticeDeadline.setVisibility(View.VISIBLE);
        switch (model.getStatus()) {
            case 0:
                //预约
                statusTv.setVisibility(View.VISIBLE);
                statusTv.setText("预约");
                ivStatus.setImageResource(R.mipmap.ic_homeworknotsend);
                viewLine.setVisibility(View.GONE);
                llNoticeDeadline.setVisibility(View.GONE);
                break;
            case 1:
                //已发布
                statusTv.setVisibility(View.GONE);
                ivStatus.setImageResource(R.mipmap.ic_homeworking);
                llNoticeDeadline.setVisibility(View.VISIBLE);
                viewLine.setVisibility(View.VISIBLE);
                break;
            case 2:
                //已截止
                statusTv.setVisibility(View.GONE);
                ivStatus.setImageResource(R.mipmap.ic_homeworkend);
                viewLine.setVisibility(View.VISIBLE);
                llNoticeDeadline.setVisibility(View.VISIBLE);
                break;
            case 3:
                //已完成
                statusTv.setVisibility(View.GONE);
                ivStatus.setImageResource(R.mipmap.ic_homeworkdone);
                viewLine.setVisibility(View.VISIBLE);
                llNoticeDeadline.setVisibility(View.VISIBLE);
                break;
        }
        // The listener is set on the content layout, not the whole item view, so taps outside that
        // layout do not open details.
        rlContent.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                HomeWorkInfoFragment.redirectTo(MyActivityManager.getCurrentActivity(), model.getHomeworkId());
            }
        });
    }

    /**
     * Clears the flow layout, then inflates one tag view per entry, in this order: class name,
     * subject name, then the fixed homework label. Because the layout is cleared first, binding
     * again does not add duplicate tags.
     */
    private static void flowTag(RelativeLayout rlContent, FlowLayout flowLayout, HomeworkInfo model) {
        flowLayout.removeAllViews();
        LayoutInflater mInflater = LayoutInflater.from(rlContent.getContext());
        ArrayList< String > stringArr = new ArrayList<>();
        stringArr.add(model.getTotalClassName());
        stringArr.add(model.getSubjectName());
        stringArr.add("作业");
        for (int i = 0; i < stringArr.size(); i++) {
            // The view is inflated without attaching it to the layout, so the addView call below
            // is what places each tag.
            TextView headtag = (TextView) mInflater.inflate(
                    R.layout.tag_textview, flowLayout, false);
            headtag.setText(stringArr.get(i));
            flowLayout.addView(headtag);
        }
    }

    /**
     * Layout that both display overloads look up their views in.
     */
    public static int getContentViewId() {
        return R.layout.list_item_work_studio_homework;
    }
}
