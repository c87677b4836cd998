/*
 * Fills a homework summary card from a HomeworkInfoModel: class, title, subject and teacher,
 * publish time and deadline. It also holds a nested HomeworkContentView for status, text,
 * attachments and submit method. The constructors find all views once. refreshInfo then formats
 * each value and routes it through a show method that hides its row or text view when the value is
 * empty. refreshContentView can also be called alone to update only the nested content.
 */
package com.obvetec.school.module.work_study.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetec.school.MyLocalUserRepository;
import com.obvetec.school.R;
import com.obvetec.school.module.work_study.entity.model.HomeworkInfoModel;
import com.obvetec.sdk.base.utils.DateUtil;

public class HomeworkInfoCardView extends LinearLayout {

    private LinearLayout mLlClassAndTitle;
    private LinearLayout mLlSubjectAndTeacher;
    private LinearLayout mLlPublish;
    private LinearLayout mLlDeadline;


    private TextView mTvClass;
    private TextView mTvTitle;
    private TextView mTvSubjectAndTeacher;
    private TextView mTvPublish;
    private TextView mTvDeadline;
    private HomeworkContentView mHcvContent;


    public HomeworkInfoCardView(Context context) {
        this(context, null);
    }

    public HomeworkInfoCardView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public HomeworkInfoCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {

        View view = LayoutInflater.from(context).inflate(R.layout.layout_homework_info_card,this,true);

        mLlClassAndTitle = view.findViewById(R.id.ll_homework_info_class_and_title);
        mLlSubjectAndTeacher = view.findViewById(R.id.ll_homework_info_subject_and_teacher);
        mLlPublish = view.findViewById(R.id.ll_homework_info_publish);
        mLlDeadline = view.findViewById(R.id.ll_homework_info_deadline);

        mTvClass = view.findViewById(R.id.tv_homework_info_class);
        mTvTitle = view.findViewById(R.id.tv_homework_info_title);
        mTvSubjectAndTeacher = view.findViewById(R.id.tv_homework_info_subject_and_teacher);
        mTvPublish = view.findViewById(R.id.tv_homework_info_publish);
        mTvDeadline = view.findViewById(R.id.tv_homework_info_deadline);
        mHcvContent = view.findViewById(R.id.hcv_homework_info_content);
    }


    /**
     * Class id of the last model given to refreshInfo.
     */
    int mClassId;
    public void refreshInfo(HomeworkInfoModel infoModel) {

        mClassId = infoModel.getClassId();

        showClassAndTeacherInfo(infoModel);
        showTitle(infoModel.getTitle());
        // The label is the order_publish_on string when status is 0 and publish_on otherwise,
        // joined to the formatted release time by a colon. Because of the colon the text is never
        // empty, so the publish row is always shown.
        showPublish(String.format("%s:%s",
                infoModel.getStatus() == 0
                        ?getContext().getString(R.string.order_publish_on):
                        getContext().getString(R.string.publish_on),
                DateUtil.parseTimeToWorkStr(infoModel.getReleaseTime())));
        // This is a due-by label; like the publish line it always contains text, so the deadline
        // row stays visible.
        showDeadline(String.format("截止于:%s", DateUtil.parseTimeToWorkStr(infoModel.getDeadlineTime())));

        refreshContentView(infoModel);

    }

    /**
     * Forwards status, text, attachment and submit type in that order, and each setter re-renders
     * its own part of the nested view.
     */
    public void refreshContentView(HomeworkInfoModel infoModel) {
        mHcvContent.setHomeworkStatus(infoModel.getStatus());
        mHcvContent.setHomeworkContent(infoModel.getContent());
        mHcvContent.setHomeworkMediaContent(infoModel.getAttachmentType(),infoModel.getAttachment());
        mHcvContent.setHomeworkSubmit(infoModel.getSubmitType());
    }

    private void showClassAndTeacherInfo(HomeworkInfoModel infoModel) {
        // isSelfBuildClass returning 0 selects the full class name and a subject@teacher line; for
        // example, subject Math and creator Z give "Math@Z老师". Any other value uses the plain
        // class name and only "Z老师".
        if (MyLocalUserRepository.getInstance().getUserInfo().isSelfBuildClass(infoModel.getClassId()) == 0) {
            //原班级
            showClass(infoModel.getTotalClassName(true));
            showTeacherInfo(String.format("%s@%s老师",infoModel.getSubjectName(), infoModel.getCreatorName()));
        } else {
            //自建班级
            showClass(infoModel.getClassName());
            showTeacherInfo(String.format("%s老师", infoModel.getCreatorName()));
        }
    }




    /**
     * TextUtils.isEmpty treats null and "" alike. This method, showPublish and showTeacherInfo
     * hide a whole row, while showTitle and showClass hide only their text view.
     */
    private void showDeadline(String info) {
        if (TextUtils.isEmpty(info)) {
            mLlDeadline.setVisibility(GONE);
        } else {
            mLlDeadline.setVisibility(VISIBLE);
            mTvDeadline.setText(info);
        }
    }

    private void showPublish(String info) {
        if (TextUtils.isEmpty(info)) {
            mLlPublish.setVisibility(GONE);
        } else {
            mLlPublish.setVisibility(VISIBLE);
            mTvPublish.setText(info);
        }
    }

    private void showTitle(String info) {
        if (TextUtils.isEmpty(info)) {
            mTvTitle.setVisibility(GONE);
        } else {
            mTvTitle.setVisibility(VISIBLE);
            mTvTitle.setText(info);
        }
    }

    private void showTeacherInfo(String info) {
        if (TextUtils.isEmpty(info)) {
            mLlSubjectAndTeacher.setVisibility(GONE);
        } else {
            mLlSubjectAndTeacher.setVisibility(VISIBLE);
            mTvSubjectAndTeacher.setText(info);
        }
    }

    private void showClass(String info) {
        if (TextUtils.isEmpty(info)) {
            mTvClass.setVisibility(GONE);
        } else {
            mTvClass.setVisibility(VISIBLE);
            mTvClass.setText(info);
        }
    }
}
