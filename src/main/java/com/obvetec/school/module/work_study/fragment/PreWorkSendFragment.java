/*
 * Shows a preview of a task before it is sent, built entirely from a PreWorkSendEntity passed in
 * the arguments. initViews looks up the menu rows and edit fields, bolds their labels, and sets up
 * the resource box without add or delete controls. initPreView then copies the entity's values
 * into those views. isSelfClass decides whether the class row or the subject row is visible.
 * Attachments are shown as images, one voice clip or one video, depending on the entity's resource
 * type. The class adds no click handling or data loading of its own.
 */
package com.obvetec.school.module.work_study.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.obvetec.school.R;
import com.obvetec.school.module.work_study.entity.PreWorkSendEntity;
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment;
import com.obvetec.sdk.base.mvp.CommonFragmentActivity;
import com.obvetec.sdk.base.widget.CommonMenuView;
import com.obvetec.sdk.im.common.widget.zzbox.ZzResourceBox;

public class PreWorkSendFragment extends BaseTitleBarFragment {

    private PreWorkSendEntity mPreWorkEntity;
    protected ZzResourceBox mZzResourceBox;
    protected EditText etTaskTitle;
    protected CommonMenuView cvClassName;
    protected CommonMenuView cvSubjectName;
    protected CommonMenuView ctRecipient;
    protected EditText etTaskContent;
    protected CommonMenuView cvAcceptTitle;

    /**
     * Bundle key under which getBundle stores the entity and initViews reads it back.
     */
    private static final String OBJ = "OBJ";
    private CommonMenuView cvSubmitWay;
    private CommonMenuView cvSendTime;
    private CommonMenuView cvEndTime;


    public static void redirectTo(Activity activity, PreWorkSendEntity entity) {
        CommonFragmentActivity.startFragment(activity, PreWorkSendFragment.class, getBundle(entity), false);
    }

    /**
     * Wraps the entity as a Serializable under OBJ. redirectTo uses it, and initViews depends on
     * this exact key being present.
     */
    public static Bundle getBundle(PreWorkSendEntity entity) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(OBJ, entity);
        return bundle;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    protected String getTitleBarText() {
        return getString(R.string.pre_study_post_task_title);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The cast and the later reads in initPreView assume the arguments were built by getBundle
        // with a non-null entity.
        mPreWorkEntity = (PreWorkSendEntity) getArguments().get(OBJ);
        cvSendTime = (CommonMenuView) mCacheView.findViewById(R.id.cv_homework_release_time);
        cvEndTime = (CommonMenuView) mCacheView.findViewById(R.id.cv_task_end_time);
        ctRecipient = (CommonMenuView) mCacheView.findViewById(R.id.cv_task_choice_recipient);

        cvClassName = (CommonMenuView) mCacheView.findViewById(R.id.cv_class_name);
        cvSubjectName = (CommonMenuView) mCacheView.findViewById(R.id.cv_subject_name);
        etTaskTitle = (EditText) mCacheView.findViewById(R.id.et_task_title);
        cvAcceptTitle = (CommonMenuView) mCacheView.findViewById(R.id.cv_accept_title);
        ctRecipient = (CommonMenuView) mCacheView.findViewById(R.id.cv_task_choice_recipient);
        etTaskContent = (EditText) mCacheView.findViewById(R.id.et_task_content);

        // A null family with Typeface.BOLD keeps the default font and only makes the label text
        // bold.
        cvEndTime.getMenuNameTextView().setTypeface(null, Typeface.BOLD);
        cvSendTime.getMenuNameTextView().setTypeface(null, Typeface.BOLD);

        cvClassName.getMenuNameTextView().setTypeface(null, Typeface.BOLD);
        cvSubjectName.getMenuNameTextView().setTypeface(null, Typeface.BOLD);
        cvAcceptTitle.getMenuNameTextView().setTypeface(null, Typeface.BOLD);
        ctRecipient.getMenuNameTextView().setTypeface(null, Typeface.BOLD);

        cvSubmitWay = (CommonMenuView) mCacheView.findViewById(R.id.cv_submit_way);

        mZzResourceBox = (ZzResourceBox) mCacheView.findViewById(R.id.zzResourceBox);
        // Display only: deleting items and adding images, voice or video are all turned off. Items
        // are laid out three per row with a padding value of 20.
        mZzResourceBox.setDeletable(false).setAddIconable(false)
                .setAddVoiceable(false).setAddVideoable(false)
                .setOneLineCount(3).setPadding(20);
        cvSubmitWay.getMenuNameTextView().setTypeface(null, Typeface.BOLD);
        initPreView();
    }

    @Override
    protected void doClickAction(View view) {
        super.doClickAction(view);
    }

    private void initPreView() {
        // Only one of the class and subject rows is visible: a self class shows the class name,
        // otherwise the subject is shown. Both rows still receive their text below.
        if (!mPreWorkEntity.isSelfClass()) {
            cvClassName.setVisibility(View.GONE);
            cvSubjectName.setVisibility(View.VISIBLE);
        } else {
            cvClassName.setVisibility(View.VISIBLE);
            cvSubjectName.setVisibility(View.GONE);
        }
        cvSubjectName.setRightText(mPreWorkEntity.getSubject());
        cvClassName.setRightText(mPreWorkEntity.getClassName());
        etTaskTitle.setText(mPreWorkEntity.getTitle());
        etTaskContent.setText(mPreWorkEntity.getContent());

        // EMPTY hides the box. A type not matched by these branches leaves the box visible with
        // nothing inserted.
        if (mPreWorkEntity.getResType() == ZzResourceBox.ZzResourceBoxType.EMPTY) {
            mZzResourceBox.setVisibility(View.GONE);
        } else if (mPreWorkEntity.getResType() == ZzResourceBox.ZzResourceBoxType.ICON_TYPE) {
            String divider = ",";
            // Image URLs arrive as one comma-separated string, so "a.jpg,b.jpg" becomes two icons.
            // Voice and video each treat the whole string as a single URL.
            for (String url : mPreWorkEntity.getUrls().split(divider)) {
                mZzResourceBox.insertIcon(new ZzResourceBox.IconBean(url));
            }
        } else if (mPreWorkEntity.getResType() == ZzResourceBox.ZzResourceBoxType.VOICE_TYPE) {
            mZzResourceBox.insertVoice(new ZzResourceBox.VoiceBean(mPreWorkEntity.getUrls()));
        } else if (mPreWorkEntity.getResType() == ZzResourceBox.ZzResourceBoxType.VIDEO_TYPE) {
            mZzResourceBox.insertVideo(new ZzResourceBox.VideoBean(mPreWorkEntity.getUrls()));
        }

        cvSubmitWay.setRightText(mPreWorkEntity.getSubWay());
        cvSendTime.setRightText(mPreWorkEntity.getSendTime());
        cvEndTime.setRightText(mPreWorkEntity.getEndTime());

        // Unlike the other rows, the recipient row takes both its label and its value from the
        // entity.
        ctRecipient.setMenuNameText(mPreWorkEntity.getSelectMemberTitle());
        ctRecipient.setRightText(mPreWorkEntity.getSelectMember());
    }

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }


    @Override
    protected boolean isStatusBarTranslucent() {
        return true;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_pre_homework_send;
    }

    @Override
    protected void afterViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onLoadData() {

    }


}
