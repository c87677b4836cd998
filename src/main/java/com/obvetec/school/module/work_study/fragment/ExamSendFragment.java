/*
 * Lets a teacher create a new exam for a class, or edit an existing one, and send it to the class
 * or to chosen members. onViewCreated relies on the class and exam ids that initViews reads from
 * the arguments. It fills the class, subject and a default title, then asks the presenter for the
 * group size, and in edit mode also for the saved exam. The picked release, start and end times
 * are kept in three shared millisecond fields, where 0 means unset. onTimeChange keeps those
 * fields in order, every input change re-runs changeSureButtonStatus to gate the send button, and
 * sendExam re-checks the times against the clock before passing every field to the presenter.
 */
package com.obvetec.school.module.work_study.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obvetec.school.MyLocalUserRepository;
import com.obvetec.school.R;
import com.obvetec.school.module.work_study.entity.model.ClassModel;
import com.obvetec.school.base.model.SubjectModel;
import com.obvetec.school.common.Constants;
import com.obvetec.school.module.work_study.contract.ExamSendContract;
import com.obvetec.school.module.work_study.entity.ExamSubject;
import com.obvetec.school.module.work_study.entity.TaskSendInfoModel;
import com.obvetec.school.module.work_study.entity.model.ExamInfoModel;
import com.obvetec.school.module.work_study.presenter.ExamSendPresenter;
import com.obvetec.sdk.base.mvp.CommonFragmentActivity;
import com.obvetec.sdk.base.utils.DateUtil;
import com.obvetec.sdk.base.utils.DeviceUtils;
import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.base.utils.ViewUtils;
import com.obvetec.sdk.base.widget.CommonMenuView;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.utils.TipHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ExamSendFragment extends BaseTaskSendFragment<ExamSendPresenter> implements ExamSendContract.MvpView {
     /**
      * Argument keys written by getBundle and read back in initViews and onViewCreated.
      */
     public static String EXTRA_EXAM_ID = "EXTRA_EXAM_ID";
     public static String EXTRA_CLASS_ID = "EXTRA_CLASS_ID";
     public static String EXTRA_EXAM_POST_FROM = "EXTRA_EXAM_POST_FROM";
    /**
     * Values for EXTRA_EXAM_POST_FROM; onViewCreated falls back to the work-study value when the
     * argument is absent.
     */
    public static final int EXTRA_EXAM_FROM_WORK_STUDY = 1; //从首页-工作学习进去
    public static final int EXTRA_EXAM_FROM_LIST = 2; //考试tab


    private int mClassId;
    /**
     * 0 means a new exam; any other value switches the fragment into edit mode.
     */
    private int mExamId;

    private EditText etScore; //得分
    private CommonMenuView cvStartTime;//考试开始时间
    private CommonMenuView cvEndTime;//考试结束时间
    private CommonMenuView cvReleaseTime;//发布时间
    private CommonMenuView cvTotalScore;
    /**
     * Non-zero hides the subject row and lets the send button ignore the subject;
     * changeSureButtonStatus recomputes it from the selected class.
     */
    private int mClassStatus; //班级是否自建
    /**
     * Member ids of the exam being edited, split from its comma list; null for a new exam and
     * cleared again by onClassChange.
     */
    private ArrayList<String> mSelectedChoiceList;
    private String mSelectedMembers;
    /**
     * Exam start, end and release times in epoch milliseconds; 0 means not chosen, and for the
     * release time it means publish immediately.
     */
    private long mStartTime;
    private long mEndTime;
    private long mReleaseTime;

    /**
     * @param examId  默认考试id为0，为编辑考试时有
     * @param fromTo
     * @param classId
     */
    public static void redirectTo(Activity activity, int examId, int fromTo, int classId) {
        // The bundle from getBundle becomes the fragment's arguments.
        CommonFragmentActivity.startFragment(activity, ExamSendFragment.class, getBundle(examId, fromTo, classId), true);
    }

    public static Bundle getBundle(int examId, int fromTo, int classId) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_EXAM_ID, examId);
        bundle.putInt(EXTRA_CLASS_ID, classId);
        bundle.putSerializable(EXTRA_EXAM_POST_FROM, fromTo);
        return bundle;
    }

      @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //初始化班级信息
        if (getPresenter() != null) {
            if (getArguments() != null) {
                // Loads the default class data for mClassId, which initViews must already have
                // read from the arguments.
                initClassInfo(TaskSendInfoModel.getInstance().initClassData(mClassId));
                mPresenter.setFromTo(getArguments().getInt(EXTRA_EXAM_POST_FROM, EXTRA_EXAM_FROM_WORK_STUDY));

                //查询考试详情,用于修改
                if (mExamId != 0) {
                    // Edit mode only: the saved exam arrives later in onResponseExamInfo and
                    // overwrites the defaults.
                    mPresenter.doRequestExamInfo(mExamId);
                }
            }

        }
    }

    @Override
    protected String getTitleBarText() {
        return getString(R.string.str_exam_title);
    }

    @Override
    protected void afterViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (getArguments() != null) {
            mClassId = getArguments().getInt(EXTRA_CLASS_ID, 0);
            mExamId = getArguments().getInt(EXTRA_EXAM_ID, 0);
        }

        ViewGroup.LayoutParams layoutParams = getTopBgView().getLayoutParams();
        // Sets the header background to a fixed 110dp height for this page.
        layoutParams.height = Dimens.dpToPx(110);
        getTopBgView().setLayoutParams(layoutParams);

        mClassStatus = MyLocalUserRepository.getInstance().getUserInfo().isSelfBuildClass(mClassId);
        // Self-built classes have no subject, so the subject row is hidden and its divider above
        // is dropped.
        if (mClassStatus != 0) {
            cvClassName.setShowDivider(false);
            cvSubjectName.setVisibility(View.GONE);
        } else {
            cvClassName.setShowDivider(true);
            cvSubjectName.setVisibility(View.VISIBLE);
        }
        cvStartTime = mCacheView.findViewById(R.id.cv_task_start_time);
        cvEndTime = mCacheView.findViewById(R.id.cv_task_end_time);
        cvReleaseTime = mCacheView.findViewById(R.id.cv_exam_release_time);
        cvTotalScore = mCacheView.findViewById(R.id.cv_exam_total_score);
        etScore = cvTotalScore.getRightEditText();
        cvEndTime.getMenuNameTextView().setTypeface(null, Typeface.BOLD);
        cvStartTime.getMenuNameTextView().setTypeface(null, Typeface.BOLD);
        cvReleaseTime.getMenuNameTextView().setTypeface(null, Typeface.BOLD);
        cvTotalScore.getMenuNameTextView().setTypeface(null, Typeface.BOLD);
        ViewUtils.setInputType(etScore, 1, 3);
        // The score defaults to 100 until the user edits it or an edited exam's score is loaded.
        cvTotalScore.setRightText("100"); //得分默认100分
        cvReleaseTime.setRightText(getString(R.string.study_once_post));
        // The release row starts on immediate publish, which matches mReleaseTime being 0.
        cvReleaseTime.setTag("0");
        cvEndTime.setOnClickListener(mOnIntervalClickListener);
        cvStartTime.setOnClickListener(mOnIntervalClickListener);
        cvReleaseTime.setOnClickListener(mOnIntervalClickListener);
        ctRecipient.getRightText().setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View view) {
                // The recipient row is disabled by onLoadGroupSize when the group has no members.
                if (!ctRecipient.isEnabled()) return;
                // When editing, the picker is opened on the exam's saved members; a new exam
                // passes true and no preselection instead.
                if (mExamId != 0) {
                    launcher.launch(SelectClassMembersFragment.buildIntent(ExamSendFragment.this, mGroupId,
                            Constants.SELECT_CLASS_MEMBERS_MULTIPLE_TYPE, false, mSelectedChoiceList));
                } else {
                    launcher.launch(SelectClassMembersFragment.buildIntent(ExamSendFragment.this, mGroupId,
                            Constants.SELECT_CLASS_MEMBERS_MULTIPLE_TYPE, true, null));
                }
            }
        });

        etScore.addTextChangedListener(new TextWatcher() {
            String old;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Re-checks the send button on every edit, so clearing the score disables it.
                changeSureButtonStatus();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable.toString())) {
                    // Strips leading zeros: "007" parses to 7, and the field is rewritten as "7".
                    // Rewriting the field fires this watcher again, but the text then matches and
                    // the loop stops.
                    old = String.valueOf(Integer.parseInt(editable.toString()));
                    if (!TextUtils.equals(old, editable.toString())) {
                        etScore.setText(old);
                    }
                }
            }
        });
    }

    public void showReleaseTime() {
        DeviceUtils.hideKeyboard(etTaskTitle);
        mTimeChoiceType = 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        Calendar endCalender = Calendar.getInstance();
        // The upper limit is one month ahead at the current time of day. Calendar is lenient, so a
        // December month index plus one rolls into January of the next year.
        endCalender.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
        // Picker mode 0 is the code onTimeChange treats as a release time; modes 1 and 2 below are
        // start and end.
        mPvTimeChoice.setTitleText("发布时间");
        mPvTimeChoice.setRangDate(calendar.getTimeInMillis(), endCalender.getTimeInMillis());
        mPvTimeChoice.show();
    }

    public void showStartTime() {
        DeviceUtils.hideKeyboard(etTaskTitle);
        mTimeChoiceType = 1;
        mPvTimeChoice.setTitleText("考试开始时间");
        mPvTimeChoice.show();
    }

    public void showEndTime() {
        DeviceUtils.hideKeyboard(etTaskTitle);
        mTimeChoiceType = 2;
        mPvTimeChoice.setTitleText("考试结束时间");
        mPvTimeChoice.show();
    }

    @Override
    public void onResponseExamInfo(ExamInfoModel examInfoModel) {
        if (examInfoModel != null) {
            //班级信息
            ExamSubject examSubject = examInfoModel.getSubjectList().get(0);
            if (examInfoModel.getClassId() != 0) {
                // A status of 1 shows the plain class name; any other status shows the name from
                // getTotalClassName(true).
                if (mClassStatus == 1) {
                    cvClassName.setRightText(examInfoModel.getClassName());
                } else {
                    cvClassName.setRightText(examInfoModel.getTotalClassName(true));
                }
                cvClassName.setTag(examInfoModel.getClassId());
            }
            //科目
            if (examSubject.getSubjectId() != 0) {
                cvSubjectName.setRightText(examSubject.getSubjectName());
                cvSubjectName.setTag(examSubject.getSubjectId());
            }

            //考试开始时间
            cvStartTime.setRightText(DateUtil.parseTimeToWorkStr(examSubject.getStartTime()));
            cvStartTime.setTag(examSubject.getStartTime());
            // Times are copied into the fields as well as the row tags, because validation reads
            // only the fields.
            mStartTime = examSubject.getStartTime();

            //考试结束时间
            cvEndTime.setRightText(DateUtil.parseTimeToWorkStr(examSubject.getEndTime()));
            cvEndTime.setTag(examSubject.getEndTime());
            mEndTime = examSubject.getEndTime();

            //考试发布时间
            cvReleaseTime.setRightText(DateUtil.parseTimeToWorkStr(examInfoModel.getReleaseTime()));
            cvReleaseTime.setTag(examInfoModel.getReleaseTime());
            // A saved release time that has already passed is turned back into immediate publish
            // by sendExam.
            mReleaseTime = examInfoModel.getReleaseTime();

            //考试内容
            if (examInfoModel.getContent() != null && !"".equals(examInfoModel.getContent())) {
                etTaskContent.setText(examInfoModel.getContent());
                etTaskContent.setSelection(examInfoModel.getContent().length());
            }

            //考试标题
            etTaskTitle.setText(examInfoModel.getTitle());

            //得分
            etScore.setText(String.valueOf(examInfoModel.getSubjectList().get(0).getScore()));

            //发送对象
            mSelectedMembers = examInfoModel.getFriendIds();
            if (mSelectedMembers != null && !TextUtils.isEmpty(mSelectedMembers)) {
                // For example, "12,40" becomes ["12","40"]. This list becomes the current choice
                // and its size becomes the count, and onLoadGroupSize leaves that count alone
                // because the list is non-null.
                mSelectedChoiceList = new ArrayList<>(Arrays.asList(mSelectedMembers.split(",")));
                mChoiceManId = mSelectedChoiceList;
                mChoiceStudentSize = mSelectedChoiceList.size();
                upDateChoiceView();
            }
            changeSureButtonStatus();
        }

    }

    @Override
    public void backPage() {
        requireActivity().finish();
    }

    @Override
    public void goToExamPage() {
        backPage();
        // Opens the exam list for the class whose id is held in the class row's tag.
        ExamListFragment.redirectTo(requireActivity(), Integer.parseInt(cvClassName.getTag().toString()));
    }

    public void initClassInfo(ClassModel currentClassInfo) {
        // The class row keeps the display name as text and the class id as its tag; sendExam and
        // goToExamPage parse the id back from the tag.
        cvClassName.setRightText(currentClassInfo.getName());
        cvClassName.setTag(currentClassInfo.getId());
        mGroupId = currentClassInfo.getGroupId();
        ctRecipient.setMenuNameText(currentClassInfo.getName());

        List<SubjectModel> subjectList = TaskSendInfoModel.getInstance().getSubjectList(currentClassInfo.getId());
        // The first subject of the class is the default. Without one the tag is null, which keeps
        // the send button disabled for ordinary classes, and "-" is used in the title.
        if (subjectList != null && subjectList.size() > 0) {
            cvSubjectName.setRightText(subjectList.get(0).getName());
            cvSubjectName.setTag(subjectList.get(0).getId());
            mSubJetTitle = subjectList.get(0).getName();
        } else {
            cvSubjectName.setTag(null);
            mSubJetTitle = "-";
        }
        // Default title: month.day, the weekday in brackets, then the subject name, then 考试.
        etTaskTitle.setText(String.format("%s%s考试", DateUtil.date2Str(new Date(), "MM.dd (E)"), mSubJetTitle));

        // The answer arrives asynchronously in onLoadGroupSize.
        mPresenter.doSearchGroupSize(currentClassInfo.getGroupId());
    }

    @Override
    public void onLoadGroupSize(int size) {
        mGroupStudentSize = size;
        // Members chosen for the exam being edited keep their count, whichever load ends first.
        if (mSelectedChoiceList == null) {
            // A new exam defaults to sending to the whole group, so the chosen count starts at the
            // group size.
            mChoiceStudentSize = size;
        }
        upDateChoiceView();
        // An empty group clears select-all and disables the recipient picker.
        if (size == 0) {
            ivSelectAllClass.setSelected(false);
            ctRecipient.setEnabled(false);
        } else {
            ctRecipient.setEnabled(true);
        }
    }

    @Override
    protected void doClickAction(View v) {
        super.doClickAction(v);
        // Routes clicks on the three time rows to their pickers; the base class handles the shared
        // rows first.
        if (v.getId() == R.id.cv_task_end_time) {
            showEndTime();
        } else if (v.getId() == R.id.cv_exam_release_time) {
            showReleaseTime();
        } else if (v.getId() == R.id.cv_task_start_time) {
            showStartTime();
        }
    }

    public void sendExam() {
        String taskTitle = etTaskTitle.getText().toString();
        String taskContent = etTaskContent.getText().toString();
        // The send button is enabled only with a non-empty score, so this parse normally receives
        // digits.
        int score = Integer.parseInt(etScore.getText().toString());
        String examId = this.mExamId != 0 ? String.valueOf(this.mExamId) : "";
        int classId = cvClassName.getTag() != null ? Integer.parseInt(cvClassName.getTag().toString()) : 0;
        int subjectId = cvSubjectName.getTag() != null ? Integer.parseInt(cvSubjectName.getTag().toString()) : 0;
        String receiverIds = "";
        int isCheckAll = 0;
        // Select-all sends flag 1 and an empty id list. Otherwise the ids are joined with commas,
        // e.g. ["3","8"] becomes "3,8".
        if (ivSelectAllClass.isSelected()) {
            isCheckAll = 1;
        } else {
            for (String id : mChoiceManId) {
                if (TextUtils.isEmpty(receiverIds)) {
                    receiverIds = String.valueOf(id);
                } else {
                    receiverIds += "," + id;
                }
            }
        }
        //是否立即发送
        if (compareCurrentTime(mReleaseTime / 60000)) {
            mReleaseTime = 0;
        }
        //判断开始时间和发送时间
        if (mReleaseTime > 0 && mStartTime < mReleaseTime) {
            TipHelper.showToast("开始时间不能小于发布时间");
            return;
        }
        //判断开始时间和当前时间
        if (compareCurrentTime(mStartTime / 60000)) {
            TipHelper.showToast("开始时间不能小于当前时间");
            return;
        }
        //判断开始时间和结束时间
        if (mStartTime > mEndTime) {
            TipHelper.showToast("结束时间不能小于开始时间");
            return;
        }

        getPresenter().doRequestSendExam(examId, subjectId, classId, taskTitle, taskContent,
                score, mReleaseTime, mStartTime, mEndTime, isCheckAll, receiverIds);
    }


    /**
     * 比较时间（以分钟计），不晚于当前时间时返回true
     */
    private boolean compareCurrentTime(long targetTime) {
        // Both sides are cut to whole minutes, so any time within the current minute counts as not
        // later than now.
        long currentTime = System.currentTimeMillis() / 60000;
        return targetTime <= currentTime;
    }

    private void changeSureButtonStatus() {
        String classId = "";
        String subJetId = "";
        String tittle = etTaskTitle.getText().toString();
        String score=etScore.getText().toString();
        // The class status is re-derived from the class row's tag each time, so it follows class
        // changes.
        mClassStatus = MyLocalUserRepository.getInstance().getUserInfo().isSelfBuildClass(Integer.parseInt(cvClassName.getTag().toString()));
        // An ordinary class needs both a class and a subject. A self-built class needs only the
        // class, and "0" stands in as its subject id. Returning early leaves the button in its
        // previous state.
        if (mClassStatus == 0) {
            if (cvClassName.getTag() == null || cvSubjectName.getTag() == null) {
                return;
            }
            classId = cvClassName.getTag().toString();
            subJetId = cvSubjectName.getTag().toString();
        } else {
            if (cvClassName.getTag() == null) {
                return;
            }
            classId = cvClassName.getTag().toString();
            subJetId = "0";
        }
        // Sending needs a class, a subject, a title, a score, a start and an end time, plus either
        // select-all or at least one chosen member.
        boolean enable = !TextUtils.isEmpty(classId)
                && !TextUtils.isEmpty(subJetId)
                && !TextUtils.isEmpty(tittle)
                && (ivSelectAllClass.isSelected() || mChoiceStudentSize > 0)
                && !TextUtils.isEmpty(score)
                && mStartTime > 0 && mEndTime > 0;
        btnSendTask.setEnabled(enable);
    }

    @Override
    protected int getTopBgResId() {
        return R.drawable.sp_bg_homework_top;
    }

    @Override
    protected int getSkinType() {
        return 2;
    }

    @Override
    protected void doSendTask() {
        sendExam();
    }

    @Override
    protected void taskContentChangeListener() {
        super.taskContentChangeListener();
        changeSureButtonStatus();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_exam_send;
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
    protected void taskTitleChangeListener() {
        super.taskTitleChangeListener();
        changeSureButtonStatus();
    }

    @Override
    protected void onClassChange(ClassModel classModel) {
        // Drops the edited exam's member list so the coming onLoadGroupSize resets the count to
        // the whole group.
        mSelectedChoiceList = null;
        mPresenter.doSearchGroupSize(mGroupId);
        changeSureButtonStatus();
    }

    protected void updateShowTime() {
        // A release time of 0 shows as immediate publish; an unset start or end shows as empty.
        cvReleaseTime.setRightText(mReleaseTime > 0 ? DateUtil.parseTimeToWorkStr(mReleaseTime) : "立即发布");
        cvStartTime.setRightText(mStartTime > 0 ? DateUtil.parseTimeToWorkStr(mStartTime) : "");
        cvEndTime.setRightText(mEndTime > 0 ? DateUtil.parseTimeToWorkStr(mEndTime) : "");
    }

    @Override
    protected void onRecipientChange(Boolean isAll, List<String> choiceManId) {
        changeSureButtonStatus();
    }

    @Override
    protected void onSubjectChange(SubjectModel subjectModel) {

        changeSureButtonStatus();

    }

    @Override
    protected void onTimeChange(int type, Date date) {
        if (type == 0) {   //发布时间
            // A release time that is not later than the current minute becomes 0, which means
            // publish now.
            if (compareCurrentTime(date.getTime() / 60000)) {
                //选择的时间不晚于当前时间则立即发布
                mReleaseTime = 0;
            } else {
                mReleaseTime = date.getTime();
            }
            //当选择的时间大于开始时间时
            if (mReleaseTime > mStartTime) {
                mStartTime = 0;
                mEndTime = 0;
            }
            updateShowTime();
        } else if (type == 1) {   //开始时间
            // Rejected picks return before the fields or the send button change.
            if (mReleaseTime > 0 && date.getTime() < mReleaseTime) {
                TipHelper.showToast("开始时间不能小于发布时间");
                return;
            }
            if (compareCurrentTime(date.getTime() / 60000)) {
                TipHelper.showToast("开始时间不能小于当前时间");
                return;
            } else {
                mStartTime = date.getTime();
                //当开始时间大于结束时间时清空结束时间
                if (mEndTime <= date.getTime()) {
                    mEndTime = 0;
                }
                updateShowTime();
            }
        } else {//结束时间
            if (compareCurrentTime(date.getTime() / 60000)) {
                TipHelper.showToast("结束时间不能小于当前时间");
                return;
            }
            // An end equal to the start is accepted.
            if (date.getTime() < mStartTime) {
                TipHelper.showToast("结束时间不能小于开始时间");
                return;
            } else {
                mEndTime = date.getTime();
                updateShowTime();
            }
        }
        // Reached only when a pick was accepted.
        changeSureButtonStatus();
    }

     @Override
    public void onLoadData() {
    }
}
