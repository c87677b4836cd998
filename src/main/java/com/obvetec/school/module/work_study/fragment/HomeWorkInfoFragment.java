/*
 * Shows the details of one homework and splits its students into a completed tab and an
 * uncompleted tab. The homework id arrives in the arguments and is read in initViews, then
 * onLoadData asks the presenter for the info. The presenter answers through showHomeWorkInfo,
 * which closes the screen when the homework is missing; otherwise it fills the card, shows the
 * bottom buttons only for status 0, and rebuilds the tabs. The send-now response reloads the info,
 * which rebuilds the tabs again. mTitles and mFragments are shared with the inner pager adapter,
 * which reads both by position.
 */
package com.obvetec.school.module.work_study.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.obvetec.school.R;
import com.obvetec.school.module.work_study.contract.HomeWorkInfoContract;
import com.obvetec.school.module.work_study.entity.TaskStudentStatusModel;
import com.obvetec.school.module.work_study.entity.model.HomeworkInfoModel;
import com.obvetec.school.module.work_study.presenter.HomeWorkInfoPresenter;
import com.obvetec.school.module.work_study.widget.HomeworkInfoCardView;
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment;
import com.obvetec.sdk.base.mvp.CommonFragmentActivity;
import com.obvetec.sdk.base.widget.utils.TipHelper;

import java.util.ArrayList;
import java.util.List;

public class HomeWorkInfoFragment extends BaseTitleBarFragment<HomeWorkInfoPresenter> implements HomeWorkInfoContract.MvpView {

    /**
     * Key written by getBundle and read back in initViews.
     */
    public static String EXTRA_HOME_WORK_ID = "EXTRA_HOME_WORK_ID";
    private HomeworkInfoCardView hicvInfo;
    private LinearLayout llBottom;
    private Button btnDelete;
    private Button btnModify;
    private Button btnSendHomeWork;
    private TextView tvTitleBarText;
    private SlidingTabLayout stlHomeWorkTab;
    /**
     * mTitles and mFragments must keep the same length and order, because MyPagerAdapter indexes
     * both with one position.
     */
    private List<String> mTitles = new ArrayList<>();
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ViewPager vpHomeWork;
    private MyPagerAdapter mAdapter;
    private AppBarLayout mAblAppBar;

    /**
     * homeWorkId is stored under EXTRA_HOME_WORK_ID and read back into mHomeWorkId.
     */
    public static void redirectTo(Activity context, int homeWorkId) {
        CommonFragmentActivity.startFragment(context, HomeWorkInfoFragment.class, getBundle(homeWorkId), false);
    }

    public static Bundle getBundle(int homeWorkId) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_HOME_WORK_ID, homeWorkId);
        return bundle;
    }

    @Override
    public void onLoadData() {
        // Uses mHomeWorkId, which stays 0 until initViews has read the arguments.
        getPresenter().getHomeWorkInfo(mHomeWorkId);
    }

    @Override
    protected String getTitleBarText() {
        return getString(R.string.study_task_info_title);
    }

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    /**
     * mClassId is set only from a loaded model and stays 0 before the first successful
     * showHomeWorkInfo; the modify button forwards it.
     */
    int mHomeWorkId;
    int mClassId;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void afterViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {
        super.initViews();
        hicvInfo = (HomeworkInfoCardView) mCacheView.findViewById(R.id.hicv_info);
        llBottom = (LinearLayout) mCacheView.findViewById(R.id.ll_home_work_bottom);
        btnDelete = (Button) mCacheView.findViewById(R.id.btn_home_work_delete);
        btnModify = (Button) mCacheView.findViewById(R.id.btn_home_work_modify);
        btnSendHomeWork = (Button) mCacheView.findViewById(R.id.btn_send_homework);
        stlHomeWorkTab = (SlidingTabLayout) mCacheView.findViewById(R.id.sl_homeworktab);
        vpHomeWork = (ViewPager) mCacheView.findViewById(R.id.vp_homework);
        mAblAppBar = (AppBarLayout) mCacheView.findViewById(R.id.ablAppBar);
        btnSendHomeWork.setTextColor(getResources().getColor(R.color.colorPrimary));
        btnDelete.setOnClickListener(mOnIntervalClickListener);
        btnModify.setOnClickListener(mOnIntervalClickListener);
        btnSendHomeWork.setOnClickListener(mOnIntervalClickListener);
        if (getArguments() != null) {
            // Falls back to 0 when the key is missing, and 0 is also the id that showHomeWorkInfo
            // treats as a missing homework.
            mHomeWorkId = getArguments().getInt(EXTRA_HOME_WORK_ID, 0);
        }
    }

    @Override
    public void showHomeWorkInfo(HomeworkInfoModel homeWorkInfoModel) {
        // A null model or a homework id of 0 counts as a missing homework, so the activity
        // finishes and a toast says the homework does not exist and asks the user to refresh and
        // retry.
        if (homeWorkInfoModel == null || homeWorkInfoModel.getHomeworkId() == 0) {
            requireActivity().finish();
            TipHelper.showToast("该作业不存在，请刷新后再尝试");
            return;
        }
        //该作业存在后台返回对象
        mClassId = homeWorkInfoModel.getClassId();
        hicvInfo.refreshInfo(homeWorkInfoModel);
        // The delete, modify and send buttons sit in llBottom, so they are offered only while the
        // status is 0.
        llBottom.setVisibility(homeWorkInfoModel.getStatus() == 0 ? View.VISIBLE : View.GONE);
        initTab(homeWorkInfoModel);
    }

    private void initTab(HomeworkInfoModel homeWorkInfoModel) {
        List<TaskStudentStatusModel> homeWorkStudentStatusModels = homeWorkInfoModel.getList();
        FragmentManager fm = getChildFragmentManager();
        //清除缓存
        FragmentTransaction ft = fm.beginTransaction();
        for (Fragment fragment : mFragments) {
            ft.remove(fragment);
        }
        ft.commit();
        fm.executePendingTransactions();

        mTitles.clear();
        mFragments.clear();
        // The adapter reads the mFragments field when it is called, so replacing the list here is
        // seen by the new adapter.
        mFragments = new ArrayList<>();

        List<TaskStudentStatusModel> complete = new ArrayList<>();
        List<TaskStudentStatusModel> uncomplete = new ArrayList<>();
        List<TaskStudentStatusModel> sign = new ArrayList<>();
        List<TaskStudentStatusModel> unsign = new ArrayList<>();

        // Operation status 0 goes to uncomplete and unsign, 1 to uncomplete and sign, and 2 to
        // complete and sign; any other value is left out of every list. Example: statuses 0, 1, 2,
        // 2 give 2 completed and 2 uncompleted.
        for (TaskStudentStatusModel taskStudentStatusModel : homeWorkStudentStatusModels) {
            int signStatus = taskStudentStatusModel.getOperationStatus();
            switch (signStatus) {
                case 0:
                    uncomplete.add(taskStudentStatusModel);
                    unsign.add(taskStudentStatusModel);
                    break;
                case 1:
                    uncomplete.add(taskStudentStatusModel);
                    sign.add(taskStudentStatusModel);
                    break;
                case 2:
                    complete.add(taskStudentStatusModel);
                    sign.add(taskStudentStatusModel);
                    break;
            }
        }

        // The adapter is attached while the lists are still empty; the two notifyDataSetChanged
        // calls at the end make the pager and the tab strip pick up the new pages.
        mAdapter = new MyPagerAdapter(fm);
        vpHomeWork.setAdapter(mAdapter);
        stlHomeWorkTab.setViewPager(vpHomeWork);

        // Tab titles read "Completed(n)" and "Not completed(n)"; with the example above, both show
        // 2.
        mTitles.add(String.format("完成(%s)", complete.size()));
        mTitles.add(String.format("未完成(%s)", uncomplete.size()));
        String title = homeWorkInfoModel.getTitle();
        String creatorImId = homeWorkInfoModel.getCreatorImId();
        int submitType = homeWorkInfoModel.getSubmitType();
        // Tab type 0 is the completed list and 1 the uncompleted one;
        // HomeWorkInfoStudentListFragment picks its empty text by this type and allows evaluation
        // only on type 0.
        mFragments.add(HomeWorkInfoStudentListFragment.newInstance(0, creatorImId, complete, title, submitType));
        mFragments.add(HomeWorkInfoStudentListFragment.newInstance(1, creatorImId, uncomplete, title, submitType));
        mAdapter.notifyDataSetChanged();
        stlHomeWorkTab.notifyDataSetChanged();
    }

    @Override
    public void backPage() {
        requireActivity().finish();
    }

    @Override
    public void onResponseSendNow() {
        // Reloading after a send-now response refreshes the card, the bottom bar and the tabs.
        getPresenter().getHomeWorkInfo(mHomeWorkId);
    }

    @Override
    protected void doClickAction(View v) {
        super.doClickAction(v);
        if (v.getId() == R.id.btn_home_work_delete) {
            getPresenter().deleteHomeWork();
        } else if (v.getId() == R.id.btn_home_work_modify) {
            // Passes the homework id, mode value 1 and the class id, then finishes this screen so
            // the user does not come back to the old details.
            HomeWorkSendFragment.redirectTo(requireActivity(), mHomeWorkId, 1, mClassId);
            backPage();
        } else if (v.getId() == R.id.btn_send_homework) {
            mPresenter.doRequestSendNow(mHomeWorkId);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_home_work_info;
    }

    /**
     * Non-static so that it can read mFragments and mTitles directly.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(@NonNull FragmentManager fm) {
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

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

    }
}
