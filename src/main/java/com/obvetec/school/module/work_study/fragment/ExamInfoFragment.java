/*
 * Shows one exam's details, fetched by exam id, on a page whose collapsing header fades the title
 * bar text in as it scrolls. Control runs from the doRequestInfo call in onViewCreated to
 * onResponseExamInfo. That method fills the header and, for type 1 exams, builds two student tabs
 * through initTab. Bottom buttons go through doClickAction to delete, edit or send now, and a
 * send-now reply requests the details again so the status redraws. mExamId comes from the
 * arguments in initViews, while mClassId comes from each details reply.
 */
package com.obvetec.school.module.work_study.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.obvetec.school.MyLocalUserRepository;
import com.obvetec.school.R;
import com.obvetec.school.module.work_study.contract.ExamInfoContract;
import com.obvetec.school.module.work_study.entity.ExamSubject;
import com.obvetec.school.module.work_study.entity.TaskStudentStatusModel;
import com.obvetec.school.module.work_study.entity.model.ExamInfoModel;
import com.obvetec.school.module.work_study.presenter.ExamInfoPresenter;
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment;
import com.obvetec.sdk.base.mvp.CommonFragmentActivity;
import com.obvetec.sdk.base.utils.DateUtil;
import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.base.utils.device.QMUIDisplayHelper;
import com.obvetec.sdk.base.widget.ExpandableTextView;

import java.util.ArrayList;
import java.util.List;

public class ExamInfoFragment extends BaseTitleBarFragment<ExamInfoPresenter> implements ExamInfoContract.MvpView {

    /**
     * Argument key for the exam id; getBundle writes it and initViews reads it back with a default
     * of 0.
     */
    public static String EXTRA_EXAM_ID = "EXTRA_EXAM_ID";

    private TextView tvTeacherGrade;
    private TextView tvTeacherName;
    private TextView tvSendTime;
    private TextView tvEndTime;
    private ExpandableTextView ctvContent;
    private LinearLayout llBottom;
    private Button btnModify;
    private Button btnDelete;
    private Button btnSendExam;

    private TextView tvInfoTitle;

    private SlidingTabLayout stlExamTab;
    private ViewPager vpExam;
    private List<String> mTitles = new ArrayList<>();
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private MyPagerAdapter mAdapter;

    int mExamId;
    int mClassId;
    private TextView tvExamTitle;
    private ImageView ivExamStates;
    private TextView tvTitleBarText;
    private AppBarLayout mAblAppBar;
    private LinearLayout llTaskStudentStatus;

    /**
     * Opens this fragment in a CommonFragmentActivity, with the exam id as its arguments.
     */
    public static void redirectTo(Activity activity, int examId) {
        CommonFragmentActivity.startFragment(activity, ExamInfoFragment.class, getBundle(examId), true);
    }

    public static Bundle getBundle(int examId) {
        Bundle bundle = new Bundle();
        bundle.putInt(ExamInfoFragment.EXTRA_EXAM_ID, examId);
        return bundle;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses mExamId, which only initViews sets from the arguments, so initViews must have run
        // before this point.
        getPresenter().doRequestInfo(mExamId);
    }

    @Override
    protected void initViews() {
        super.initViews();
        getTopBgView().getLayoutParams().height = Dimens.dpToPx(90);
        tvTeacherGrade = mCacheView.findViewById(R.id.tv_exam_grade);
        tvTeacherName = mCacheView.findViewById(R.id.tv_exam_teacher_name);
        tvSendTime = mCacheView.findViewById(R.id.tv_exam_post_time);
        tvEndTime = mCacheView.findViewById(R.id.tv_exam_end_time);
        ctvContent = mCacheView.findViewById(R.id.ctv_examcontent);
        llBottom = mCacheView.findViewById(R.id.ll_exam_bottom);
        btnDelete = mCacheView.findViewById(R.id.btn_exam_delete);
        btnModify = mCacheView.findViewById(R.id.btn_exam_modify);
        btnSendExam = mCacheView.findViewById(R.id.btn_send_exam);
        stlExamTab = mCacheView.findViewById(R.id.sl_examtab);
        vpExam = mCacheView.findViewById(R.id.vp_exam);
        tvExamTitle = mCacheView.findViewById(R.id.tv_exam_title);
        ivExamStates = mCacheView.findViewById(R.id.iv_exam_states);
        mAblAppBar = mCacheView.findViewById(R.id.ablAppBar);
        tvInfoTitle = mCacheView.findViewById(R.id.tv_info_title);
        llTaskStudentStatus = mCacheView.findViewById(R.id.ll_task_student_status);
        tvInfoTitle.setText("考试内容/注意事项");
        tvTitleBarText = getTitleBar().getTitleTextView();
        tvTitleBarText.setTextColor(getResources().getColor(R.color.white));
        // The title starts fully opaque; the offset listener below then drives its alpha from the
        // app bar's scroll position.
        tvTitleBarText.setAlpha(1);
        mAblAppBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            // verticalOffset is 0 when the bar is expanded and grows negative as it collapses.
            // Alpha is the part of the collapsible range already scrolled, where that range is the
            // bar's height less the title bar and status bar heights. For example, heights of 600,
            // 150 and 50 give a range of 400: an offset of -200 yields 0.5, and -500 yields 1.25,
            // which the next line clamps to 1.
            float alpha = Math.abs(verticalOffset) * 1.0f / (mAblAppBar.getHeight() - getTitleBar().getHeight() - QMUIDisplayHelper.getStatusBarHeight(requireContext()));
            tvTitleBarText.setAlpha(alpha > 1 ? 1 : alpha);
        });
        btnSendExam.setTextColor(getResources().getColor(R.color.colorPrimary));
        btnDelete.setOnClickListener(mOnIntervalClickListener);
        btnModify.setOnClickListener(mOnIntervalClickListener);
        btnSendExam.setOnClickListener(mOnIntervalClickListener);

        if (getArguments() != null) {
            // A missing bundle or key leaves mExamId at 0, and that 0 is the id doRequestInfo then
            // sends.
            mExamId = getArguments().getInt(EXTRA_EXAM_ID, 0);
        }
    }

    /**
     * Rebuilds both tabs from scratch on each type 1 details reply: it clears the lists, splits
     * students by operation status, attaches a new pager adapter and takes the tab title counts
     * from the split sizes.
     */
    private void initTab(List<TaskStudentStatusModel> list) {
        mTitles.clear();
        mFragments.clear();
        List<TaskStudentStatusModel> commitList = new ArrayList<>();
        List<TaskStudentStatusModel> notCommitList = new ArrayList<>();
        for (TaskStudentStatusModel taskInfoStudentModel : list) {
            // Status 0 goes to the second tab's list; every other value goes to the first tab's
            // list.
            if (taskInfoStudentModel.getOperationStatus() == 0) {
                notCommitList.add(taskInfoStudentModel);
            } else {
                commitList.add(taskInfoStudentModel);
            }
        }
        // A fresh adapter on each call, together with getItemId below, keeps fragments from an
        // earlier reply from being reused.
        mAdapter = new MyPagerAdapter(getChildFragmentManager());
        vpExam.setAdapter(mAdapter);
        stlExamTab.setViewPager(vpExam);
        mTitles.add(String.format("签收(%s)", commitList.size()));
        mTitles.add(String.format("未签收(%s)", notCommitList.size()));

        // Types 2 and 3 tell ExamInfoStudentListFragment which empty-state text to show in each
        // tab.
        mFragments.add(ExamInfoStudentListFragment.newInstance(2,commitList));
        mFragments.add(ExamInfoStudentListFragment.newInstance(3,notCommitList));
        // Both notifications come after the lists are filled, because the adapter and tab strip
        // were attached while the lists were still empty.
        mAdapter.notifyDataSetChanged();
        stlExamTab.notifyDataSetChanged();
    }

    @Override
    public void onLoadData() {

    }

    @Override
    public void onResponseExamInfo(ExamInfoModel data) {
        String postStr = "";
        if (data == null) {
            return;
        }
        // Kept for the edit button, which passes it to ExamSendFragment.
        mClassId = data.getClassId();
        tvTeacherName.setText(data.getCreatorName());
        switch (data.getType()) {
            case 1:
                // A result of 1 from isSelfBuildClass shows the class name; any other result shows
                // the grade name.
                if (MyLocalUserRepository.getInstance().getUserInfo().isSelfBuildClass(data.getClassId()) == 1) {
                    tvTeacherGrade.setText(data.getClassName());
                } else {
                    tvTeacherGrade.setText(data.getGradeName());
                }
                tvEndTime.setVisibility(View.VISIBLE);
                // For type 1 exams, only the first subject's start and end times are shown.
                tvEndTime.setText(String.format("时间（时长）: %s", DateUtil.parseTimeToExamStr(data.getSubjectList().get(0).getStartTime(), data.getSubjectList().get(0).getEndTime())));
                ctvContent.setText(data.getContent());
                initTab(data.getList());
                break;
            case 2:
                tvTeacherGrade.setText(data.getGradeName());
                tvEndTime.setVisibility(View.GONE);
                tvTeacherName.setText(String.format("%s老师", data.getCreatorName()));
                llTaskStudentStatus.setVisibility(View.GONE);
                StringBuilder examTime = new StringBuilder();
                tvInfoTitle.setText("考试内容");
                // Writes one line per subject, giving its name and then its time range, and adds
                // the notes at the end, all in the single content view.
                for (int i = 0; i < data.getSubjectList().size(); i++) {
                    ExamSubject examSubject = data.getSubjectList().get(i);
                    examTime.append(String.format("%s: %s\n",examSubject.getSubjectName(),DateUtil.parseTimeToExamStr(examSubject.getStartTime(), examSubject.getEndTime())));
                }
                examTime.append(String.format("注意事项：%s", data.getContent()));
                ctvContent.setText(examTime);
                break;
        }
        tvExamTitle.setText(data.getTitle());
        tvTitleBarText.setText(data.getTitle());
        // Statuses 1 and 2 share a prefix and differ only in icon. Any other status keeps the
        // empty prefix and leaves the icon unchanged.
        switch (data.getStatus()) {
            case 0:
                ivExamStates.setImageResource(R.mipmap.ic_examnotsend);
                postStr = "预约发布于";
                break;
            case 1:
                ivExamStates.setImageResource(R.mipmap.ic_examing);
                postStr = "发布于";
                break;
            case 2:
                ivExamStates.setImageResource(R.mipmap.ic_examdone);
                postStr = "发布于";
                break;
        }

        // The bottom button bar appears only for type 1 exams that are still at status 0.
        if (data.getStatus() == 0 && data.getType() == 1) {
            llBottom.setVisibility(View.VISIBLE);
        } else {
            llBottom.setVisibility(View.GONE);
        }

        tvSendTime.setText(String.format("%s:%s", postStr, DateUtil.parseTimeToWorkStr(data.getReleaseTime())));

    }

    @Override
    protected void doClickAction(View v) {
        super.doClickAction(v);
        if (v.getId() == R.id.btn_exam_delete) {
            getPresenter().deleteExam(mExamId);
        } else if (v.getId() == R.id.btn_exam_modify) {
            // Opens the edit screen with mode 2 and this exam's class id, then finishes the
            // hosting activity through backPage.
            ExamSendFragment.redirectTo(requireActivity(), mExamId, 2, mClassId);
            this.backPage();
        } else if (v.getId() == R.id.btn_send_exam) {
            // The reply arrives in onResponseSendNow.
            this.mPresenter.doRequestSendNow(mExamId);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_exam_info;
    }

    @Override
    protected int getSkinType() {
        return 2;
    }

    @Override
    protected boolean isStatusBarTranslucent() {
        return true;
    }

    @Override
    protected String getTitleBarText() {
        return "";
    }

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected int getTopBgResId() {
        return R.mipmap.bg_homeworkinfo_top;
    }

    @Override
    public void backPage() {
        requireActivity().finish();
    }

    @Override
    public void onResponseSendNow() {
        // Fetches the details again, so the status icon, prefix, bottom bar and tabs redraw from
        // the new reply.
        getPresenter().doRequestInfo(mExamId);

    }

    /**
     * Pages come straight from mFragments and mTitles, so both lists must be filled in the same
     * order before notifyDataSetChanged runs.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The fragment instance's identity hash serves as the item id. FragmentPagerAdapter
            // therefore treats a rebuilt fragment at the same position as a new item instead of
            // restoring the old one under a position-based tag.
            return System.identityHashCode(mFragments.get(position));
        }
    }
}
