/*
 * Work-bench screen for one class. It shows a grid of feature tiles with badge counts above a
 * paged list of to-do tasks. When there is no class, it shows cards for job-number binding, class
 * creation and class joining instead. createInstance packs the class id, name, status and
 * head-teacher name into arguments; initViews reads them, binds the views, then calls
 * setClassLayout, which picks the visible section from mClassId and mStatus. The presenter answers
 * through the onResponse callbacks, which fill the list, set tile badges, drop read tasks and mark
 * released ones. Custom chat broadcasts and the user LiveData can change mStatus or bump the to-do
 * tip, and badge state is announced to other screens with an ACTION_CLASS_NEW_NOTICE_TIP
 * broadcast.
 */
package com.obvetec.school.module.work_study.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.obvetec.school.MyLocalUserRepository;
import com.obvetec.school.R;
import com.obvetec.school.base.utils.ActivityUtils;
import com.obvetec.school.common.Constants;
import com.obvetec.school.http.repository.model.MyUserModel;
import com.obvetec.school.module.my.activity.BindJobNumberActivity;
import com.obvetec.school.module.work_study.adapter.WorkStudioAdapter;
import com.obvetec.school.module.work_study.contract.OnWorkStudioAdapterListener;
import com.obvetec.school.module.work_study.contract.WorkBenchContract;
import com.obvetec.school.module.work_study.entity.ExamInfo;
import com.obvetec.school.module.work_study.entity.HomeworkInfo;
import com.obvetec.school.module.work_study.entity.IWorkTask;
import com.obvetec.school.module.work_study.entity.model.NavTipModel;
import com.obvetec.school.module.work_study.entity.model.SelfClassEventModel;
import com.obvetec.school.module.work_study.entity.model.SelfClassModel;
import com.obvetec.school.module.work_study.presenter.WorkStudioPresenter;
import com.obvetec.school.module.work_study.widget.CommonWorkStudioDefaultCardView;
import com.obvetec.school.module.work_study.widget.NewNotifyTipsView;
import com.obvetec.sdk.base.BaseSdkManager;
import com.obvetec.sdk.base.fragment.BaseListFragment;
import com.obvetec.sdk.base.mvp.CommonFragmentActivity;
import com.obvetec.sdk.base.utils.ConvertGson;
import com.obvetec.sdk.base.widget.CommonTaskNoticeView;
import com.obvetec.sdk.base.widget.EmptyLayout;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.ThemeButton;
import com.obvetec.sdk.base.widget.ThemeNegativeButton;
import com.obvetec.sdk.base.widget.ThemeStrokeButton;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.base.widget.dialog.CustomerDialog;
import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.obvetec.sdk.im.common.im.broadcast.AppBroadcastManager;
import com.obvetec.sdk.im.core.entity.model.BroadcastCustomContent;
import com.obvetec.sdk.im.core.entity.model.BroadcastCustomerType;
import com.obvetec.sdk.im.module.chat.message.ChatMessageManager;

import java.util.ArrayList;
import java.util.List;

/***
 * 工作台
 */

public class WorkStudioFragment extends BaseListFragment<IWorkTask, WorkStudioPresenter> implements WorkBenchContract.MvpView {

    /**
     * Argument keys shared by createInstance, which writes them, and initViews, which reads them
     * back; the two must use the same keys or the fields fall back to 0 or null.
     */
    private static String EXTRA_CLASSID = "CLASSID";
    private static String EXTRA_CLASSNAME = "CLASSNAME";
    private static String EXTRA_STATUS = "STATUS";
    private static String EXTRA_HEADMASTER_NAME = "HEADMASTER_NAME";

    /**
     * Class type sent with the notice-tip broadcast: set to 2 when a publish message for this
     * class arrives, set to 1 when any tile badge is non-zero, and reset to 0 after
     * onResponseSetTip broadcasts it.
     */
    private int mReadNoticeType = 0;

    /**
     * Kept in a field so that startListener and release remove the same instance they registered.
     */
    private ChatMessageManager.OnMessageListener onMessageListener = new ChatMessageManager.OnMessageListener() {
        @Override
        public void onReceiveCustomerBroadcastMessage(BroadcastCustomContent message) {
            handleContactChanged(message);
        }
    };


    /**
     * Feature tiles; six of them receive badge counts by NavTipModel type in onResponseSetTip,
     * while ctAttend only toggles visibility.
     */
    private CommonTaskNoticeView ctHomework;
    private CommonTaskNoticeView ctNotice;
    private CommonTaskNoticeView ctSchedule;
    private CommonTaskNoticeView ctTest;
    private CommonTaskNoticeView ctAchievement;
    private CommonTaskNoticeView ctEmotion;
    private CommonTaskNoticeView ctAttend;

    private TextView tvStudentNum, tvTeacherNum;
    private TextView tvHeadMasterName;

    private NewNotifyTipsView mNewsNotifyTipView;
    /**
     * An empty array used only as a monitor object for the to-do tip updates in addNewNotice and
     * its click handler.
     */
    protected byte[] mMakeNewsTipsLock = new byte[0];


    /**
     * Positive means a real class, negative selects the default cards, and 0 shows the work-bench
     * without loading tasks; read from arguments, so it is 0 if none were set.
     */
    protected int mClassId;
    /**
     * Handled in setClassLayout as 1, 2 (under review) and 3 (rejected), with any other value
     * giving the full work-bench; updated by broadcasts and the user LiveData.
     */
    private int mStatus;
    private String mClassName;

    private String mHeadMasterName;
    private MyUserModel mMyUserModel;

    /**
     * Status frame for the review-pending and rejected states, with its icon, texts and the
     * apply/cancel button row.
     */
    View mFlClassStatus;
    ImageView mIvClassStatus;
    TextView mTvStatus;
    TextView mTvStatusTip;
    View mLlClassButton;

    /**
     * Default cards shown only when mClassId is negative; the other container holds the tiles and
     * task list.
     */
    NestedScrollView mLlDefaultContent;
    LinearLayout mLlWorkBenchAllContent;

    LinearLayout mLlClassInfoContent;
    NewNotifyTipsView mLlToDoTip;
    /**
     * Non-null while the cancel-application dialog is open, which stops cancelApplyDialog from
     * opening a second one.
     */
    CustomerDialog mCustomerDialog;

    /**
     * Builds the fragment with its class data in the argument Bundle so the values survive
     * re-creation; initViews reads them back.
     */
    public static WorkStudioFragment createInstance(int classId,
                                                    String className,
                                                    int status,
                                                    String headMasterName) {
        WorkStudioFragment workStudioFragment = new WorkStudioFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_CLASSID, classId);
        args.putString(EXTRA_CLASSNAME, className);
        args.putInt(EXTRA_STATUS, status);
        args.putString(EXTRA_HEADMASTER_NAME, headMasterName);
        workStudioFragment.setArguments(args);
        return workStudioFragment;
    }


    /**
     * Routes clicks from the views registered with mOnIntervalClickListener. Homework, schedule,
     * test, achievement and manage require mClassId > 0 and otherwise show a no-permission toast.
     * Attendance opens without that check. The manage page receives mStatus < 1 as its flag, so a
     * status of 0 passes true and 1 passes false.
     */
    @Override
    protected void doClickAction(View view) {
        super.doClickAction(view);
        if (view.getId() == R.id.ct_homework) {
            if (mClassId > 0) {
                HomeWorkListFragment.redirectTo(getActivity(), mClassId);
            } else {
                TipHelper.showToast("暂无权限，需要加入班级");
            }
        } else if (view.getId() == R.id.ct_notice) {
            TipHelper.showToast("该功能暂未开放!");
        } else if (view.getId() == R.id.ct_schedule) {
            if (mClassId > 0) {
                ScheduleFragment.redirectTo(getActivity(), mClassId);
            } else {
                TipHelper.showToast("暂无权限，需要加入班级");
            }
        } else if (view.getId() == R.id.ct_test) {
            if (mClassId > 0) {
                ExamListFragment.redirectTo(requireActivity(), mClassId);
            } else {
                TipHelper.showToast("暂无权限，需要加入班级");
            }
        } else if (view.getId() == R.id.ct_achievement) {
            if (mClassId > 0) {
                AchievementListFragment.redirectTo(requireActivity(), mClassId);
            } else {
                TipHelper.showToast("暂无权限，需要加入班级");
            }
        } else if (view.getId() == R.id.ct_emotion) {
            TipHelper.showToast("该功能暂未开放!");
        } else if (view.getId() == R.id.btn_manage) {
            if (mClassId > 0) {
                ClassDetailFragment.redirectTo(getActivity(), mClassId, mStatus < 1);
            } else {
                TipHelper.showToast("暂无权限，需要加入班级");
            }

        } else if (view.getId() == R.id.cw_bind_school) {
            ActivityUtils.goToNextPage(getActivity(), BindJobNumberActivity.class);
        } else if (view.getId() == R.id.cw_create_class) {
            CommonFragmentActivity.startFragment(getActivity(), ClassCreateFragment.class, null, false);
        } else if (view.getId() == R.id.cw_join_class) {
            CommonFragmentActivity.startFragment(getActivity(), CommandJoinClassFragment.class, null, false);
        } else if (view.getId() == R.id.ct_attend) {
            AttendSettingFragment.redirectTo(getActivity(), mClassId);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void showEmptyLayout() {
        super.showEmptyLayout();
    }

    @Override
    protected int getRootBgResId() {
        return R.color.transparent;
    }

    @Override
    protected int getTitleBarBgResId() {
        return -1;
    }

    @Override
    protected int getTopBgResId() {
        return -1;
    }


    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    @Override
    protected boolean isStatusBarTranslucent() {
        return false;
    }

    /**
     * Order matters here: arguments are read first, then every view field is bound, because
     * setClassLayout, called near the end, dereferences those fields and mEmptyLayout.
     */
    @Override
    protected void initViews() {
        super.initViews();
        if (getArguments() != null) {
            mClassId = getArguments().getInt(EXTRA_CLASSID);
            mStatus = getArguments().getInt(EXTRA_STATUS);
            mClassName = getArguments().getString(EXTRA_CLASSNAME);
            mHeadMasterName = getArguments().getString(EXTRA_HEADMASTER_NAME);
        }
        ThemeStrokeButton btnManage = mCacheView.findViewById(R.id.btn_manage);
        btnManage.setOnClickListener(mOnIntervalClickListener);

        ctHomework = mCacheView.findViewById(R.id.ct_homework);
        ctHomework.setOnClickListener(mOnIntervalClickListener);

        ctNotice = mCacheView.findViewById(R.id.ct_notice);
        ctNotice.setOnClickListener(mOnIntervalClickListener);

        ctSchedule = mCacheView.findViewById(R.id.ct_schedule);
        ctSchedule.setOnClickListener(mOnIntervalClickListener);

        ctTest = mCacheView.findViewById(R.id.ct_test);
        ctTest.setOnClickListener(mOnIntervalClickListener);

        ctAchievement = mCacheView.findViewById(R.id.ct_achievement);
        ctAchievement.setOnClickListener(mOnIntervalClickListener);

        ctEmotion = mCacheView.findViewById(R.id.ct_emotion);
        ctEmotion.setOnClickListener(mOnIntervalClickListener);
        ctAttend = mCacheView.findViewById(R.id.ct_attend);
        ctAttend.setOnClickListener(mOnIntervalClickListener);
        mLlDefaultContent = (NestedScrollView) mCacheView.findViewById(R.id.sc_default_content);
        CommonWorkStudioDefaultCardView cwBindSchool = mCacheView.findViewById(R.id.cw_bind_school);
        cwBindSchool.setOnClickListener(mOnIntervalClickListener);
        CommonWorkStudioDefaultCardView cwCreateClass = mCacheView.findViewById(R.id.cw_create_class);
        cwCreateClass.setOnClickListener(mOnIntervalClickListener);
        CommonWorkStudioDefaultCardView cwJoinClass = mCacheView.findViewById(R.id.cw_join_class);
        cwJoinClass.setOnClickListener(mOnIntervalClickListener);

        mLlWorkBenchAllContent = (LinearLayout) mCacheView.findViewById(R.id.ll_work_studio_all_content);
        LinearLayout llExpand = mCacheView.findViewById(R.id.ll_look_more);
        final LinearLayout llWorkbenchTaskContent = mCacheView.findViewById(R.id.ll_work_studio_task_content);
        final ImageView ivLookMore = (ImageView) mCacheView.findViewById(R.id.iv_look_more);
        mLlToDoTip = (NewNotifyTipsView) mCacheView.findViewById(R.id.ll_to_do_tip);

        mFlClassStatus = mCacheView.findViewById(R.id.fl_class_status);
        mIvClassStatus = mCacheView.findViewById(R.id.iv_class_status);
        mTvStatus = mCacheView.findViewById(R.id.tv_status);
        mTvStatusTip = mCacheView.findViewById(R.id.tv_status_tip);
        mLlClassButton = mCacheView.findViewById(R.id.ll_class_button);

        ThemeButton btnApply = mCacheView.findViewById(R.id.btn_apply);
        // The apply button lives in the status frame shown for status 3; it reuses the class id,
        // name and head-teacher name from the arguments.
        btnApply.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {

                JoinClassFragment.redirectTo(getActivity(), mClassId, mClassName, mHeadMasterName);
            }
        });
        ThemeNegativeButton btnCancel = mCacheView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                cancelApplyDialog(mClassId);
            }
        });

        // Toggles the task section between GONE and VISIBLE and swaps the arrow icon to match the
        // new state.
        llExpand.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                if (llWorkbenchTaskContent.getVisibility() == View.GONE) {
                    llWorkbenchTaskContent.setVisibility(View.VISIBLE);
                    ivLookMore.setImageResource(R.mipmap.ic_work_studio_up);
                } else {
                    llWorkbenchTaskContent.setVisibility(View.GONE);
                    ivLookMore.setImageResource(R.mipmap.ic_work_studio_down);

                }
            }
        });

        ((WorkStudioAdapter) mRecyclerAdapter).setWorkStudioAdapterListener(new OnWorkStudioAdapterListener() {
            @Override
            public void onClickPublish(IWorkTask iWorkTask) {
                getPresenter().doRequestSendNow(iWorkTask);
            }

            @Override
            public void onClickDelete(IWorkTask iWorkTask) {
                getPresenter().readTask(iWorkTask.getTaskType(), iWorkTask.getTaskId());
            }
        });
        ((WorkStudioAdapter) mRecyclerAdapter).setClassId(this.mClassId);
        setClassLayout();
        startListener();

        // The attendance tile is visible only when isSelfBuildClass returns 0 for this class; any
        // other return value hides it.
        if(MyLocalUserRepository.getInstance().getUserInfo().isSelfBuildClass(this.mClassId) == 0){
            this.ctAttend.setVisibility(View.VISIBLE);
        }else{
            this.ctAttend.setVisibility(View.GONE);
        }

    }

    /**
     * Removing before adding keeps one registration even if this is called more than once, so each
     * broadcast is handled once.
     */
    public void startListener() {
        ChatMessageManager.getInstance().removeOnMessageListener(onMessageListener);
        ChatMessageManager.getInstance().addOnMessageListener(onMessageListener);
    }

    /**
     * Unregisters the listener; onDestroy calls it so no broadcasts reach this fragment after it
     * is destroyed.
     */
    public void release() {
        ChatMessageManager.getInstance().removeOnMessageListener(onMessageListener);
    }

    /**
     * 处理通讯录切换
     */
    private void handleContactChanged(BroadcastCustomContent content) {
        // Messages without data are ignored because every branch below parses the data as JSON.
        if (content.getData() == null)
            return;
        switch (content.getSubType()) {
            case BroadcastCustomerType.STUDY_PUBLISH_HOMEWORK:
            case BroadcastCustomerType.STUDY_PUBLISH_EXAM:
            case BroadcastCustomerType.STUDY_PUBLISH_ACHIEVEMENT:
            case BroadcastCustomerType.STUDY_SCHEDULE:
                // Publish and schedule events only count for the class on screen. A match bumps
                // the to-do tip by one and broadcasts class type 2; mReadNoticeType stays 2 until
                // onResponseSetTip next sends and resets it.
                SelfClassModel selfClassModel = ConvertGson.fromJson(content.getData(), SelfClassModel.class);
                if (selfClassModel.getClassId() == mClassId) {
                    addNewNotice();
                    mReadNoticeType = 2;
                    AppBroadcastManager.sendBroadcast(BaseSdkManager.getApp(), new Intent(Constants.ACTION_CLASS_NEW_NOTICE_TIP)
                            .putExtra(Constants.EXTRA_STRING_READ_NOTICE_CLASSID, mClassId)
                            .putExtra(Constants.EXTRA_STRING_READ_NOTICE_CLASSTYPE, mReadNoticeType));
                }
                break;
            case BroadcastCustomerType.CLASS_MANAGE_APPLY_REJECT:
            case BroadcastCustomerType.CLASS_MANAGE_APPLY_AGREE:
                SelfClassEventModel eventModel = ConvertGson.fromJson(content.getData(), SelfClassEventModel.class);
                // The repository is updated for any class id. Only a match with the current class
                // changes mStatus and redraws, for example status 3 after a rejection, which
                // brings up the apply/cancel buttons.
                MyLocalUserRepository.getInstance().updateClassStatus(eventModel.getClass_id(), eventModel.getStatus());
                if (eventModel.getClass_id() == mClassId) {
                    mStatus = eventModel.getStatus();
                    setClassLayout();
                }
                break;
            case BroadcastCustomerType.CLASS_MANAGE_DISBAND:
                SelfClassEventModel eventModel1 = ConvertGson.fromJson(content.getData(), SelfClassEventModel.class);
                // A disband only updates the repository here; the layout is not changed by this
                // branch.
                MyLocalUserRepository.getInstance().dissolveClass(eventModel1.getClass_id());
                break;
            default:
                break;
        }
    }

    /**
     * Both the method monitor and mMakeNewsTipsLock are held while the tip is shown and its click
     * listener installed. Each call adds 1 to the tip count. Clicking the tip reloads the list and
     * broadcasts class type 1.
     */
    private synchronized void addNewNotice() {
        synchronized (mMakeNewsTipsLock) {
            if (mNewsNotifyTipView == null) {
                mLlToDoTip.setVisibility(View.VISIBLE);
                mLlToDoTip.setOnClickListener(new OnIntervalClickListener() {
                    @Override
                    public void doClick(View v) {
                        synchronized (mMakeNewsTipsLock) {
                            onLoadData();
                            AppBroadcastManager.sendBroadcast(BaseSdkManager.getApp(), new Intent(Constants.ACTION_CLASS_NEW_NOTICE_TIP)
                                    .putExtra(Constants.EXTRA_STRING_READ_NOTICE_CLASSID, mClassId)
                                    .putExtra(Constants.EXTRA_STRING_READ_NOTICE_CLASSTYPE, 1));
                        }
                    }
                });
            }
            mLlToDoTip.addTipsNum(1);
        }
    }


    /**
     * Picks which of the three sections is visible. For status 1 the schedule and achievement
     * tiles become INVISIBLE rather than GONE, so they keep their space and the other tiles stay
     * in place. Status 2 shows the frame without buttons, and status 3 shows it with the
     * apply/cancel row. A zero class id shows the work-bench but no status frame.
     */
    protected void setClassLayout() {
        if (mClassId > 0) {
            //判断班级状态
            switch (mStatus) {
                case 1:
                    mLlWorkBenchAllContent.setVisibility(View.VISIBLE);
                    ctSchedule.setVisibility(View.INVISIBLE);
                    ctAchievement.setVisibility(View.INVISIBLE);
                    mFlClassStatus.setVisibility(View.GONE);
                    mEmptyLayout.setBackgroundColor(getResources().getColor(R.color.common_bg));
                    ((EmptyLayout) mEmptyLayout).setNoDataContent("暂无待办任务");
                    mLlDefaultContent.setVisibility(View.GONE);
                    break;
                case 2://审核中
                    mIvClassStatus.setImageResource(R.mipmap.ic_work_studio_wait_verify);
                    mTvStatus.setText("审核中...");
                    mTvStatusTip.setText("请等待管理员处理你的加入申请");
                    mLlWorkBenchAllContent.setVisibility(View.GONE);
                    mFlClassStatus.setVisibility(View.VISIBLE);
                    mLlClassButton.setVisibility(View.GONE);
                    mLlDefaultContent.setVisibility(View.GONE);
                    break;
                case 3://审核失败
                    mIvClassStatus.setImageResource(R.mipmap.ic_work_studio_verify_fail);
                    mTvStatus.setText("申请失败");
                    mTvStatusTip.setText("管理员拒绝你加入班级的申请");
                    mLlWorkBenchAllContent.setVisibility(View.GONE);
                    mFlClassStatus.setVisibility(View.VISIBLE);
                    mLlClassButton.setVisibility(View.VISIBLE);
                    mLlDefaultContent.setVisibility(View.GONE);
                    break;
                default:
                    mLlWorkBenchAllContent.setVisibility(View.VISIBLE);
                    ctSchedule.setVisibility(View.VISIBLE);
                    ctAchievement.setVisibility(View.VISIBLE);
                    mFlClassStatus.setVisibility(View.GONE);
                    mEmptyLayout.setBackgroundColor(getResources().getColor(R.color.common_bg));
                    ((EmptyLayout) mEmptyLayout).setNoDataContent("暂无待办任务");
                    mLlDefaultContent.setVisibility(View.GONE);
                    break;
            }
        } else if (mClassId < 0) {
            mLlDefaultContent.setVisibility(View.VISIBLE);
            mLlWorkBenchAllContent.setVisibility(View.GONE);
            mFlClassStatus.setVisibility(View.GONE);


        } else {
            mLlDefaultContent.setVisibility(View.GONE);
            mLlWorkBenchAllContent.setVisibility(View.VISIBLE);
            mFlClassStatus.setVisibility(View.GONE);
            mEmptyLayout.setBackgroundColor(getResources().getColor(R.color.common_bg));
            ((EmptyLayout) mEmptyLayout).setNoDataContent("暂无待办任务");

        }
    }

    /**
     * Suppresses the empty view while the class is under review (2) or rejected (3), when the
     * status frame is the content being shown.
     */
    @Override
    protected void showEmpty() {
        if (mStatus != 2 && mStatus != 3) {
            super.showEmpty();
        }

    }

    /**
     * The observer is tied to the view lifecycle, so it stops with the view. For each position
     * whose class id matches, a differing self-build status replaces mStatus and redraws the
     * layout; an equal status causes no redraw.
     */
    @Override
    protected void afterViewCreated(View view, Bundle savedInstanceState) {
        MyLocalUserRepository.getInstance().getUserModelLiveData().observe(getViewLifecycleOwner(), myUserModel -> {
            mMyUserModel = myUserModel;
            for (MyUserModel.PositionModel positionModel : mMyUserModel.getPositionList()) {
                if (positionModel.getClassId() == mClassId && mStatus != positionModel.getSelfBuildStatus()) {
                    mStatus = positionModel.getSelfBuildStatus();
                    setClassLayout();
                }
            }
        });
    }

    /**
     * Refresh restarts at page 1 and only requests data for a real class; for 0 or negative ids it
     * reports a successful load with a null list.
     */
    @Override
    public void onLoadData() {
        if (mClassId > 0) {
            mPageIndex = 1;
            getPresenter().doRequestData(mClassId, mPageIndex);
        } else {
            onLoadFinish(true, null);
        }
    }

    /**
     * Requests the page held in mPageIndex after the base class's own handling; unlike onLoadData
     * it does not check mClassId.
     */
    @Override
    public void onLoadMoreData() {
        super.onLoadMoreData();
        if (getPresenter() != null) {
            getPresenter().doRequestData(mClassId, mPageIndex);
        }
    }

    /**
     * A successful load hides the to-do tip and calls setTipNum with no argument, so new items
     * announced by addNewNotice are covered by the fresh list.
     */
    @Override
    protected void onLoadFinish(boolean isSuccess, List<IWorkTask> result) {
        super.onLoadFinish(isSuccess, result);
        if (isSuccess) {
            mLlToDoTip.setVisibility(View.GONE);
            mLlToDoTip.setTipNum();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    /**
     * The adapter must be a WorkStudioAdapter, because initViews and the response callbacks cast
     * mRecyclerAdapter to that type.
     */
    @Override
    protected BaseRecyclerAdapter getRecyclerAdapter() {
        return new WorkStudioAdapter(new ArrayList<>());
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_work_studio_task;
    }

    /**
     * The presenter's isRefresh flag decides whether the rows replace the list (refresh) or are
     * appended (load more).
     */
    @Override
    public void onResponseList(boolean isSuccess, List<IWorkTask> workNoticeModelList, boolean
            isRefresh) {
        if (isRefresh) {
            onLoadFinish(isSuccess, workNoticeModelList);
        } else {
            onLoadMoreFinish(isSuccess, workNoticeModelList);
        }
    }

    /**
     * Badge counts arrive by type: 1 homework, 2 notice, 3 schedule, 4 test, 5 achievement, 6
     * emotion; other types are skipped, and tiles absent from the list keep their old count.
     */
    @Override
    public void onResponseSetTip(boolean isSuccess, List<NavTipModel> navTipModels) {
        if (isSuccess) {
            for (NavTipModel navTipModel : navTipModels) {
                switch (navTipModel.getType()) {
                    case 1:
                        ctHomework.setTipsNum(navTipModel.getNum());
                        break;
                    case 2:
                        ctNotice.setTipsNum(navTipModel.getNum());
                        break;
                    case 3:
                        ctSchedule.setTipsNum(navTipModel.getNum());
                        break;
                    case 4:
                        ctTest.setTipsNum(navTipModel.getNum());
                        break;
                    case 5:
                        ctAchievement.setTipsNum(navTipModel.getNum());
                        break;
                    case 6:
                        ctEmotion.setTipsNum(navTipModel.getNum());
                        break;
                    default:
                        break;
                }

            }

            // Any non-zero badge forces class type 1. For example, homework 3 with the rest 0
            // broadcasts 1. If all badges are 0, the current value is sent, which is 2 after a
            // matching publish message and 0 otherwise.
            if (ctHomework.getTipsNumber() != 0 || ctNotice.getTipsNumber() != 0 || ctSchedule.getTipsNumber() != 0 || ctTest.getTipsNumber() != 0 || ctAchievement.getTipsNumber() != 0 || ctEmotion.getTipsNumber() != 0) {
                mReadNoticeType = 1;
            }

            AppBroadcastManager.sendBroadcast(BaseSdkManager.getApp(), new Intent(Constants.ACTION_CLASS_NEW_NOTICE_TIP)
                    .putExtra(Constants.EXTRA_STRING_READ_NOTICE_CLASSID, mClassId)
                    .putExtra(Constants.EXTRA_STRING_READ_NOTICE_CLASSTYPE, mReadNoticeType));
            // Reset after each broadcast, so the next answer starts from 0 unless a publish
            // message sets 2 first.
            mReadNoticeType = 0;
        }
    }

    /**
     * On success the read task leaves the list, and the matching tile's badge drops by one, for
     * example homework 2 becomes 1. Types 2 and 6 have no case, so their badges are not changed
     * here.
     */
    @Override
    public void onResponseReadTask(boolean isSuccess, int type, int taskId) {
        if (isSuccess) {
            mRecyclerAdapter.remove(((WorkStudioAdapter) mRecyclerAdapter).getItemById(taskId));
            switch (type) {
                case 1:
                    ctHomework.setTipsNum(ctHomework.getTipsNumber() - 1);
                    break;
                case 3:
                    ctSchedule.setTipsNum(ctSchedule.getTipsNumber() - 1);
                    break;
                case 4:
                    ctTest.setTipsNum(ctTest.getTipsNumber() - 1);
                    break;
                case 5:
                    ctAchievement.setTipsNum(ctAchievement.getTipsNumber() - 1);
                    break;
                default:
                    break;
            }
            // Once the last task is gone, the list is reloaded and class type 0 is broadcast, so
            // other screens clear their tip for this class.
            if (mRecyclerAdapter.getList().size() == 0) {
                onLoadData();
                AppBroadcastManager.sendBroadcast(BaseSdkManager.getApp(), new Intent(Constants.ACTION_CLASS_NEW_NOTICE_TIP)
                        .putExtra(Constants.EXTRA_STRING_READ_NOTICE_CLASSID, mClassId)
                        .putExtra(Constants.EXTRA_STRING_READ_NOTICE_CLASSTYPE, 0));
            }

        }
    }

    /**
     * Marks the released task with status 1 and, for homework and exams, a release time of the
     * current epoch millis; replaceItem then redraws that row in place.
     */
    @Override
    public void onResponseReleaseResult(boolean isSuccess, int taskId) {
        if (isSuccess) {
            IWorkTask item = ((WorkStudioAdapter) mRecyclerAdapter).getItemById(taskId);
            item.setTaskStatus(1);
            if (item instanceof HomeworkInfo) {
                ((HomeworkInfo) item).setReleaseTime(System.currentTimeMillis());
            } else if (item instanceof ExamInfo) {
                ((ExamInfo) item).setReleaseTime(System.currentTimeMillis());
            }
            mRecyclerAdapter.replaceItem(item);
        }
    }

    /**
     * Builds a non-cancelable confirm dialog for withdrawing the join request. The guard at the
     * top returns while one is open.
     */
    private void cancelApplyDialog(final int classId) {

        if (mCustomerDialog != null) {
            return;
        }
        mCustomerDialog = new CustomerDialog(getContext());
        mCustomerDialog.setCancelable(false);
        mCustomerDialog.setTitle("提示");
        mCustomerDialog.setMessage("您确定取消申请该班级吗?");

        mCustomerDialog.setPositiveButton("确定", new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                getPresenter().doRequestCancelJoinClass(classId);
                // Both buttons clear the field; without that, the guard would block every later
                // dialog.
                mCustomerDialog = null;
            }
        });
        mCustomerDialog.setNegativeButton("取消", new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                mCustomerDialog = null;
            }
        });
        mCustomerDialog.show();
    }
}
