/*
 * Builds the screen where a teacher writes a new homework or edits a saved one, then sends it
 * through HomeWorkSendPresenter. Arguments give the homework id and class id. onViewCreated fills
 * in the class and subject defaults from TaskSendInfoModel and asks for the group size. If the
 * homework id is nonzero, it also loads the saved homework, whose fields then replace the
 * defaults. View tags on the class, subject, send-time and end-time rows hold the ids and
 * millisecond values that postHomeWork parses, while their right texts are only for display and
 * preview. Edits, selections and time picks call changeSureButtonStatus, which enables sending
 * only when the form is complete.
 */
package com.obvetec.school.module.work_study.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.activity.result.ActivityResultLauncher;

import com.obvetec.school.MyLocalUserRepository;
import com.obvetec.school.R;
import com.obvetec.school.module.work_study.entity.model.ClassModel;
import com.obvetec.school.base.model.SubjectModel;
import com.obvetec.school.common.Constants;
import com.obvetec.school.module.work_study.contract.HomeWorkSendContract;
import com.obvetec.school.module.work_study.entity.PreWorkSendEntity;
import com.obvetec.school.module.work_study.entity.TaskSendInfoModel;
import com.obvetec.school.module.work_study.entity.model.HomeworkInfoModel;
import com.obvetec.school.module.work_study.presenter.HomeWorkSendPresenter;
import com.obvetec.sdk.base.mvp.CommonFragmentActivity;
import com.obvetec.sdk.base.utils.DateUtil;
import com.obvetec.sdk.base.utils.DeviceUtils;
import com.obvetec.sdk.base.widget.CommonMenuView;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.obvetec.sdk.im.common.widget.dialog.CommonSheetDialog;
import com.obvetec.sdk.im.common.widget.zzbox.ZzResourceBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 布置作业
 */
public class HomeWorkSendFragment extends BaseTaskSendFragment<HomeWorkSendPresenter> implements HomeWorkSendContract.MvpView {


    /**
     * Origin codes for the EXTRA_HOME_WORK_POST_FROM extra; onViewCreated hands the value to the
     * presenter and falls back to EXTRA_HOME_WORK_FROM_WORK_STUDY when it is missing.
     */
    public final static int EXTRA_HOME_WORK_FROM_WORK_STUDY = 1;//来自学习
    public final static int EXTRA_HOME_WORK_FROM_LIST = 2;//来自作业列表
    /**
     * getBundle stores the origin with putSerializable, but onViewCreated reads it with getInt;
     * this works because the boxed Integer is stored under the same key.
     */
    public static String EXTRA_HOME_WORK_POST_FROM = "EXTRA_TASK_FROM";
    public static String EXTRA_HOME_WORK_ID = "EXTRA_HOME_WORK_ID";
    public static String EXTRA_CLASS_ID = "EXTRA_CLASS_ID";
    /**
     * Class id read from the arguments, 0 when absent; it picks the initial class data and the
     * self-built status.
     */
    private int mClassId;

    /**
     * Nonzero means an existing homework is being edited: it triggers the detail request and makes
     * the member picker open with the earlier selection.
     */
    private int mHomeWorkId;
    /**
     * Member ids parsed from the loaded homework; null for a new homework or after a class change,
     * which lets onLoadGroupSize overwrite the chosen count with the group size.
     */
    private ArrayList<String> mSelectedChoiceList;
    private String mSelectedMembers;
    private CommonMenuView cvEndTime;
    private CommonMenuView cvSendTime;
    private CommonMenuView cvSubmitWay;
    /**
     * -1 means no submit way is chosen yet, and changeSureButtonStatus keeps sending disabled
     * until it is 0 or more.
     */
    private int submit_type = -1;
    /**
     * Result of isSelfBuildClass. At 0 the subject row is shown and a subject is required; any
     * other value hides that row. At 1 the class name is shown plainly and the preview is flagged
     * as a self class.
     */
    private int mClassStatus;

    @Override
    protected String getTitleBarText() {
        return getString(R.string.study_post_task_title);
    }

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected boolean isStatusBarTranslucent() {
        return true;
    }

    public static void redirectTo(Activity c, int homeWorkId, int fromTo, int classId) {
        CommonFragmentActivity.startFragment(c, HomeWorkSendFragment.class, getBundle(homeWorkId, fromTo, classId), false);
    }

    public static Bundle getBundle(int homeWorkId, int fromTo, int classId) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_HOME_WORK_ID, homeWorkId);
        bundle.putInt(EXTRA_CLASS_ID, classId);
        bundle.putSerializable(EXTRA_HOME_WORK_POST_FROM, fromTo);
        return bundle;
    }

    @Override
    protected void initViews() {
        // Arguments must be read before isSelfBuildClass, since that call depends on mClassId.
        super.initViews();
        if (getArguments() != null) {
            mClassId = getArguments().getInt(EXTRA_CLASS_ID, 0);
            mHomeWorkId = getArguments().getInt(EXTRA_HOME_WORK_ID, 0);
        }
        mClassStatus = MyLocalUserRepository.getInstance().getUserInfo().isSelfBuildClass(mClassId);
        // A nonzero status hides the subject row, so the class row drops its divider.
        if (0 != mClassStatus) {
            cvClassName.setShowDivider(false);
            cvSubjectName.setVisibility(View.GONE);
        } else {
            cvClassName.setShowDivider(true);
            cvSubjectName.setVisibility(View.VISIBLE);
        }
        cvSendTime = mCacheView.findViewById(R.id.cv_homework_release_time);
        cvEndTime = (CommonMenuView) mCacheView.findViewById(R.id.cv_task_end_time);
        cvEndTime.getMenuNameTextView().setTypeface(null, Typeface.BOLD);
        cvSendTime.getMenuNameTextView().setTypeface(null, Typeface.BOLD);
        cvEndTime.setOnClickListener(mOnIntervalClickListener);
        // Default is immediate posting: tag "0" parses to 0 ms, which postHomeWork sends as no
        // scheduled time.
        cvSendTime.setRightText(getString(R.string.study_once_post));
        cvSendTime.setTag("0");
        cvSendTime.setOnClickListener(mOnIntervalClickListener);
        ctRecipient.getRightText().setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                // Ignored while the recipient row is disabled, which onLoadGroupSize does when the
                // group has no members.
                if (!ctRecipient.isEnabled()) {
                    return;
                }
                // When editing, the picker receives the earlier selection and a false flag; a new
                // homework passes true and no list.
                if (mHomeWorkId != 0) {
                    launcher.launch(SelectClassMembersFragment.buildIntent(HomeWorkSendFragment.this, mGroupId, Constants.SELECT_CLASS_MEMBERS_MULTIPLE_TYPE, false, mSelectedChoiceList));
                } else {
                    launcher.launch(SelectClassMembersFragment.buildIntent(HomeWorkSendFragment.this, mGroupId, Constants.SELECT_CLASS_MEMBERS_MULTIPLE_TYPE, true, null));
                }
            }
        });

        mZzResourceBox = mCacheView.findViewById(R.id.zzResourceBox);
        mZzResourceBox.setVisibility(View.VISIBLE);
        mZzResourceBox.setThemeType(false);
        // Images, voice and video can all be added, three items per row, with voice capped at 120
        // seconds.
        mZzResourceBox.openUploadAble(true)
                .setAddIconable(true)
                .setAddVoiceable(true)
                .setAddVideoable(true)
                .setOneLineCount(3)
                .setPadding(20)
                .setVoiceMaxSecond(120);

        // A change to the resources can decide the send button, because a voice attachment alone
        // counts as content.
        mZzResourceBox.addOnChangeListener(new ZzResourceBox.OnChangeListener() {
            @Override
            public void onChange() {
                changeSureButtonStatus();
            }
        });

        cvSubmitWay = (CommonMenuView) mCacheView.findViewById(R.id.cv_submit_way);
        cvSubmitWay.getMenuNameTextView().setTypeface(null, Typeface.BOLD);
        cvSubmitWay.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                showSubWaysDialog();
            }
        });
        //预览作业
        btnPreTask = mCacheView.findViewById(R.id.btn_pre_task);
        // Shown at first, but changeSureButtonStatus hides the preview again until the form is
        // complete.
        btnPreTask.setVisibility(View.VISIBLE);
        btnPreTask.setOnClickListener(mOnIntervalClickListener);

    }

    /**
     * Maps the sheet index to a submit code that does not follow list order: 0 text→4, 1 voice→2,
     * 2 video→3, 3 image→1, 4 none→0. onResponseHomeWorkInfo applies the reverse mapping, so both
     * switches must change together.
     */
    public void showSubWaysDialog() {
        String arrays[] = {"文字", "语音", "视频", "图片", "无需提交"};
        new CommonSheetDialog.Builder(getActivity())
                .setArrays(arrays)
                .addOnSheetSelectListener(new CommonSheetDialog.OnSheetSelectListener() {
                    @Override
                    public void onSelect(int index) {
                        switch (index) {
                            case 0:
                                submit_type = 4;
                                cvSubmitWay.setRightText("文字");
                                break;
                            case 1:
                                submit_type = 2;
                                cvSubmitWay.setRightText("语音");
                                break;
                            case 2:
                                submit_type = 3;
                                cvSubmitWay.setRightText("视频");
                                break;
                            case 3:
                                submit_type = 1;
                                cvSubmitWay.setRightText("图片");
                                break;
                            case 4:
                                submit_type = 0;
                                cvSubmitWay.setRightText("无需提交");
                                break;
                        }
                    // An index outside 0..4 leaves submit_type and the shown text unchanged.
                    changeSureButtonStatus();
                    }
                })
                .builder()
                .show(getChildFragmentManager(), "showSubWaysDialog");

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses mClassId set in initViews. Defaults are applied before the detail request, so when
        // the response arrives, its class, subject and title replace them.
        ClassModel classModel = TaskSendInfoModel.getInstance().initClassData(mClassId);
        initClassInfo(classModel);
        mPresenter.setFromTo(getArguments().getInt(EXTRA_HOME_WORK_POST_FROM, EXTRA_HOME_WORK_FROM_WORK_STUDY));
        if (mHomeWorkId != 0) {
            mPresenter.doRequestHomeWorkInfo(mHomeWorkId);
        }
    }

    /**
     * 选择截止时间
     */
    public void showEndTime() {
        DeviceUtils.hideKeyboard(etTaskTitle);
        // Type 1 sends the picked date to the end-time branch of onTimeChange.
        mTimeChoiceType = 1;
        mPvTimeChoice.setTitleText("截止时间");
        mPvTimeChoice.show();
    }

    /**
     * 选择发布时间
     */
    public void showPostTime() {
        DeviceUtils.hideKeyboard(etTaskTitle);
        // Type 0 sends the picked date to the send-time branch of onTimeChange.
        mTimeChoiceType = 0;
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTimeInMillis(System.currentTimeMillis());
        Calendar endDate = Calendar.getInstance();
        // The range runs from now to about one month ahead, at the same time of day. Calendar is
        // lenient, so December (11) plus one rolls into January of the next year; for example, 15
        // March becomes 15 April.
        endDate.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH) + 1, selectedDate.get(Calendar.DAY_OF_MONTH));
        mPvTimeChoice.setTitleText("发布时间");
        mPvTimeChoice.setRangDate(selectedDate.getTimeInMillis(), endDate.getTimeInMillis());
        mPvTimeChoice.show();
    }

    /**
     * 作业详情回调数据
     *
     * @param homeWorkInfoModel 根据homework_id获取的作业详情
     */
    @Override
    public void onResponseHomeWorkInfo(HomeworkInfoModel homeWorkInfoModel) {
        // A null response changes nothing.
        if (homeWorkInfoModel != null) {
            // A class id of 0 keeps the default class chosen by initClassInfo.
            if (homeWorkInfoModel.getClassId() != 0) {
                // Self-built classes (status 1) show the bare class name; others show
                // getTotalClassName(true).
                if (mClassStatus == 1) {
                    cvClassName.setRightText(homeWorkInfoModel.getClassName());
                } else {
                    cvClassName.setRightText(homeWorkInfoModel.getTotalClassName(true));
                }
                cvClassName.setTag(homeWorkInfoModel.getClassId());
            }
            if (homeWorkInfoModel.getSubjectId() != 0) {
                cvSubjectName.setRightText(homeWorkInfoModel.getSubjectName());
                cvSubjectName.setTag(homeWorkInfoModel.getSubjectId());
            }
            // Tags keep the raw millisecond values for postHomeWork, and the right texts show them
            // formatted. A loaded release time already in the past is later sent as 0.
            cvEndTime.setRightText(DateUtil.parseTimeToWorkStr(homeWorkInfoModel.getDeadlineTime()));
            cvEndTime.setTag(homeWorkInfoModel.getDeadlineTime());
            cvSendTime.setRightText(DateUtil.parseTimeToWorkStr(homeWorkInfoModel.getReleaseTime()));
            cvSendTime.setTag(homeWorkInfoModel.getReleaseTime());
            if (homeWorkInfoModel.getContent() != null) {
                // The homework id is stored on the content field so postHomeWork can send it back
                // as homeworkId.
                etTaskContent.setTag(homeWorkInfoModel.getHomeworkId());
                etTaskContent.setText(homeWorkInfoModel.getContent());
                etTaskContent.setSelection(homeWorkInfoModel.getContent().length());
            }
            etTaskTitle.setText(homeWorkInfoModel.getTitle());
            //已选择的成员id，以逗号分隔
            mSelectedMembers = homeWorkInfoModel.getFriendIds();
            if (mSelectedMembers != null && !TextUtils.isEmpty(mSelectedMembers)) {
                mSelectedChoiceList = new ArrayList<String>(Arrays.asList(mSelectedMembers.split(",")));
                mChoiceManId = mSelectedChoiceList;
                mChoiceStudentSize = mSelectedChoiceList.size();
                upDateChoiceView();
            }
            String url = homeWorkInfoModel.getAttachment();
            int attachment_type = homeWorkInfoModel.getAttachmentType();
            // Type 1 inserts comma-separated images and still allows more images while under the
            // box's maximum. Types 2 and 3 insert a single voice or video and block all further
            // additions. Any other type inserts nothing.
            switch (attachment_type) {
                case 1:
                    mZzResourceBox
                            .insertData(url, ",", ZzResourceBox.ZzResourceBoxType.ICON_TYPE)
                            .setAddIconable(mZzResourceBox.getIconAmount() < mZzResourceBox.getMaxCount())
                            .setAddVoiceable(false)
                            .setAddVideoable(false);
                    break;
                case 2:
                    mZzResourceBox
                            .insertData(url, "", ZzResourceBox.ZzResourceBoxType.VOICE_TYPE)
                            .setAddIconable(false)
                            .setAddVoiceable(false)
                            .setAddVideoable(false);
                    break;
                case 3:
                    mZzResourceBox
                            .insertData(url, "", ZzResourceBox.ZzResourceBoxType.VIDEO_TYPE)
                            .setAddIconable(false)
                            .setAddVoiceable(false)
                            .setAddVideoable(false);
                    break;
            }

            // Unknown codes leave the shown text as it was, but submit_type still holds the value,
            // so a non-negative value passes the send check.
            submit_type = homeWorkInfoModel.getSubmitType();
            switch (submit_type) {
                case 0:
                    cvSubmitWay.setRightText("无需提交");
                    break;
                case 1:
                    cvSubmitWay.setRightText("图片");
                    break;
                case 2:
                    cvSubmitWay.setRightText("语音");
                    break;
                case 3:
                    cvSubmitWay.setRightText("视频");
                    break;
                case 4:
                    cvSubmitWay.setRightText("文字");
                    break;
            }
            changeSureButtonStatus();
        }
    }

    @Override
    public void backPage() {
        // goToHomeWorkPage also ends here, so a successful send closes the host activity.
        requireActivity().finish();
    }

    @Override
    public void goToHomeWorkPage() {
        backPage();
    }


    /**
     * Sets class name, id and group id, takes the first subject as default, proposes a title and
     * asks for the member count.
     */
    public void initClassInfo(ClassModel classModel) {
        //设置班级名称
        cvClassName.setRightText(classModel.getName());
        cvClassName.setTag(classModel.getId());
        mGroupId = classModel.getGroupId();
        ctRecipient.setMenuNameText(classModel.getName());
        List<SubjectModel> subjectModels = TaskSendInfoModel.getInstance().getSubjectList(classModel.getId());
        if (subjectModels != null && subjectModels.size() > 0) {
            //设置科目名称
            cvSubjectName.setRightText(subjectModels.get(0).getName());
            cvSubjectName.setTag(subjectModels.get(0).getId());
            mSubJetTitle = subjectModels.get(0).getName();
        } else {
            cvSubjectName.setTag(null);
            mSubJetTitle = "-";
        }
        // The title is the date plus the subject plus 作业, for example "03.15 (Fri)数学作业"; the
        // weekday name follows the device locale.
        String autoTitle = String.format("%s%s作业", DateUtil.date2Str(new Date(), "MM.dd (E)"), mSubJetTitle);
        etTaskTitle.setText(autoTitle);
        mPresenter.doSearchGroupSize(classModel.getGroupId());
    }

    @Override
    public void onLoadGroupSize(int groupSize) {
        //存储默认的群成员数量
        // Members chosen for the homework being edited keep their count, whichever load ends first.
        if (mSelectedChoiceList == null) {
            mChoiceStudentSize = groupSize;
        }
        // The group total is always updated; only the chosen count is protected.
        mGroupStudentSize = groupSize;
        upDateChoiceView();
        // An empty group clears select-all and disables picking members.
        if (groupSize == 0) {
            //默认不全选
            ivSelectAllClass.setSelected(false);
            //默认不可点击
            ctRecipient.setEnabled(false);
        } else {
            ctRecipient.setEnabled(true);
        }
    }

    @Override
    public void onLoadData() {

    }

    @Override
    protected void doClickAction(View v) {
        // The base class handles its shared views first; these three ids are specific to this
        // screen.
        super.doClickAction(v);
        if (v.getId() == R.id.cv_task_end_time) {
            showEndTime();
        } else if (v.getId() == R.id.cv_homework_release_time) {
            showPostTime();
        } else if (v.getId() == R.id.btn_pre_task) {
            preWork();
        }
    }

    /**
     * Builds the preview from the visible texts rather than the tags, so it shows exactly what the
     * form displays; resource URLs are joined with commas.
     */
    private void preWork() {
        PreWorkSendEntity entity = new PreWorkSendEntity();
        entity.setSelfClass(mClassStatus == 1);
        entity.setSubject(cvSubjectName.getRightText().getText().toString());
        entity.setClassName(cvClassName.getRightText().getText().toString());
        entity.setTitle(etTaskTitle.getText().toString());
        entity.setContent(etTaskContent.getText().toString());
        entity.setResType(mZzResourceBox.getResourceShowType());
        entity.setUrls(mZzResourceBox.concatAllUrls(","));
        entity.setSubWay(cvSubmitWay.getRightText().getText().toString());
        entity.setSendTime(cvSendTime.getRightText().getText().toString());
        entity.setEndTime(cvEndTime.getRightText().getText().toString());
        entity.setSelectMemberTitle(ctRecipient.getMenuNameTextView().getText().toString());
        entity.setSelectMember(ctRecipient.getRightText().getText().toString());
        PreWorkSendFragment.redirectTo(getActivity(), entity);
    }


    /**
     * 发布作业
     */
    public void postHomeWork() {
        String title = etTaskTitle.getText().toString();
        // replaceAll removes every ASCII space, including inner ones: "Unit 3 math" becomes
        // "Unit3math". Tabs and line breaks stay.
        title = title.replaceAll(" ", "");
        String homeWorkContent = etTaskContent.getText().toString();
        homeWorkContent = homeWorkContent.replaceAll(" ", "");
        ZzResourceBox.ZzResourceBoxType resourceShowType = mZzResourceBox.getResourceShowType();
        // Attachment code matches onResponseHomeWorkInfo: 1 image, 2 voice, 3 video, and 0 for
        // anything else.
        int attachmentType = 0;
        if (resourceShowType == ZzResourceBox.ZzResourceBoxType.ICON_TYPE) {
            attachmentType = 1;
        } else if (resourceShowType == ZzResourceBox.ZzResourceBoxType.VOICE_TYPE) {
            attachmentType = 2;
        } else if (resourceShowType == ZzResourceBox.ZzResourceBoxType.VIDEO_TYPE) {
            attachmentType = 3;
        }
        String urlsStr = mZzResourceBox.concatAllStrArgs(",");
        String homeworkId = "";
        if (etTaskContent.getTag() != null) {
            homeworkId = etTaskContent.getTag().toString();
        }
        // Tags may be Integer or String, so they go through toString before parsing.
        int classId = cvClassName.getTag() != null ? Integer.parseInt(cvClassName.getTag().toString()) : 0;
        int subjectId = cvSubjectName.getTag() != null ? Integer.parseInt(cvSubjectName.getTag().toString()) : 0;
        long hwSendTime = 0, hwEndTime = 0;
        // The send time is read only when an end time exists; without one, both stay 0 and
        // compareTime rejects the send.
        if ((cvEndTime.getTag() != null)) {
            hwEndTime = Long.parseLong(cvEndTime.getTag().toString());
            if (cvSendTime.getTag() != null) {
                //默认给毫秒数到接口需要判断分钟不同才传给服务器
                hwSendTime = Long.parseLong(cvSendTime.getTag().toString());
                // Times are compared in whole minutes. A release at or before the current minute
                // is sent as 0, meaning immediate; one two minutes ahead is kept.
                if (hwSendTime / 1000 / 60 <= DateUtil.now().getTime() / 1000 / 60) {
                    hwSendTime = 0;
                }
            }
        }
        int selectRange = 0;
        String memNums = "";
        // Select-all sends range 1 with an empty member list. Otherwise range 0 is sent, and
        // mChoiceManId is joined, for example ["12","15"] → "12,15".
        if (ivSelectAllClass.isSelected()) {
            selectRange = 1;
        } else {
            for (String manId : mChoiceManId) {
                if (TextUtils.isEmpty(memNums)) {
                    memNums = String.valueOf(manId);
                } else {
                    memNums += "," + manId;
                }
            }
        }
        // Validation runs after all values are built; a failure shows a toast and sends nothing.
        if (compareTime(hwSendTime, hwEndTime)) {
            return;
        }
        getPresenter().doRequestSendHomeWork(homeworkId, subjectId, classId, title, homeWorkContent, hwEndTime,
                hwSendTime, selectRange, memNums, submit_type, attachmentType, urlsStr);
    }

    /**
     * Returns true, after showing a toast, when the times are invalid. A start of 0 means
     * immediate, so the end is checked against now; an end one millisecond in the past fails.
     */
    private boolean compareTime(long start, long end) {
        //发布时间不能晚于截止时间，未设置发布时间时与当前时间比较
        if (start != 0) {
            if (start > end) {
                TipHelper.showToast(getString(R.string.toast_post_time_wrong));
                return true;
            }
        } else {
            if (DateUtil.now().getTime() > end) {
                TipHelper.showToast(getString(R.string.toast_post_time_wrong));
                return true;
            }
        }
        return false;
    }

    private void changeSureButtonStatus() {
        // The self-built status is recomputed from the current class tag, because the class can
        // change after initViews.
        String classId = cvClassName.getTag().toString();
        String subjectId = "";
        mClassStatus = MyLocalUserRepository.getInstance().getUserInfo().isSelfBuildClass(Integer.parseInt(classId));
        // Status 0 needs a real subject tag. Other statuses use the placeholder "0", so the
        // subject check passes without one.
        if (mClassStatus == 0) {
            if (cvClassName.getTag() == null || cvSubjectName.getTag() == null) {
                return;
            }else {
                subjectId = cvSubjectName.getTag().toString();
            }
        } else {
            if (cvClassName.getTag() == null) {
                return;
            }else {
                subjectId = "0";
            }
        }

        //获取作业内容
        String taskContent = etTaskContent.getText().toString();
        String taskTitle = etTaskTitle.getText().toString();
        String taskEndTime = "";
        if (cvEndTime.getTag() != null) {
            taskEndTime = cvEndTime.getTag().toString();
        }
        boolean isContentExist;
        // A voice attachment counts as content even when the text is empty.
        if (mZzResourceBox.getResourceShowType() == ZzResourceBox.ZzResourceBoxType.VOICE_TYPE) {
            isContentExist = true;
        } else {
            isContentExist = !TextUtils.isEmpty(taskContent);
        }
        // For example, title, content, end time and submit way may all be set, yet with select-all
        // off and no members chosen, sending stays disabled.
        btnSendTask.setEnabled(!TextUtils.isEmpty(classId)
                && !TextUtils.isEmpty(subjectId)
                && isContentExist
                && !TextUtils.isEmpty(taskTitle)
                && !TextUtils.isEmpty(taskEndTime)
                && (ivSelectAllClass.isSelected() || mChoiceStudentSize > 0)
                && submit_type >= 0
        );
        // Preview is offered only when the form could be sent.
        btnPreTask.setVisibility(btnSendTask.isEnabled() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void doSendTask() {
        postHomeWork();
    }

    @Override
    protected void taskContentChangeListener() {
        super.taskContentChangeListener();
        changeSureButtonStatus();
    }

    @Override
    protected void taskTitleChangeListener() {
        super.taskTitleChangeListener();
        changeSureButtonStatus();
    }

    @Override
    protected void onClassChange(ClassModel classModel) {
        // Clearing the edit selection lets the new group size reset the chosen count.
        mSelectedChoiceList = null;
        mPresenter.doSearchGroupSize(mGroupId);
        changeSureButtonStatus();
    }

    @Override
    protected void onRecipientChange(Boolean isChoiceAll, List<String> selectMemberIds) {
        // The arguments are unused; the check reads the select-all state and the chosen count.
        changeSureButtonStatus();
    }

    @Override
    protected void onSubjectChange(SubjectModel subjectModel) {
        changeSureButtonStatus();
    }

    @Override
    protected void afterViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    protected void onTimeChange(int timeType, Date date) {
        // Type 0 is the send time. A send time after an existing end time is rejected and nothing
        // changes.
        if (timeType == 0) {
            if (cvEndTime.getTag() != null) {
                if (compareTime(date.getTime(), Long.parseLong(cvEndTime.getTag().toString()))) {
                    return;
                }
            }
            //同分钟问题
            if (date.getTime() / 1000 / 60 == DateUtil.now().getTime() / 1000 / 60) {
                cvSendTime.setRightText(getString(R.string.study_once_post));
                cvSendTime.setTag("0");
            } else {
                String sendTime = DateUtil.parseTimeToWorkStr(date.getTime());
                cvSendTime.setRightText(sendTime);
                cvSendTime.setTag(date.getTime());
            }
        } else {
            // End-time branch: the end is checked against the send tag; a tag of "0" makes
            // compareTime check against now.
            if (compareTime(Long.parseLong(cvSendTime.getTag().toString()), date.getTime())) {
                return;
            }
            String endTime = DateUtil.parseTimeToWorkStr(date.getTime());
            cvEndTime.setRightText(endTime);
            cvEndTime.setTag(date.getTime());
        }
        // Runs only when the pick was accepted.
        changeSureButtonStatus();
    }
}
