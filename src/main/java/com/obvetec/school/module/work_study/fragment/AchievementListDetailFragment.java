/*
 * Shows an exam's results for one class as swipeable tabs, with one tab per subject and an
 * all-subjects tab first when the exam has more than one subject. redirectTo packs the exam,
 * class, class number and grade number into a Bundle, and initViews reads them back. initViews
 * also puts the class name into the title. onLoadData asks the presenter for the exam's subjects.
 * onResponseExamSubject fills mSubjectList and then calls initTab. initTab builds mTitles and
 * mFragments in step, so the inner PagerAdapter can index both lists with the same position.
 */
package com.obvetec.school.module.work_study.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.obvetec.school.MyLocalUserRepository;
import com.obvetec.school.R;
import com.obvetec.school.http.repository.model.MyUserModel;
import com.obvetec.school.module.work_study.contract.ExamSubjectContract;
import com.obvetec.school.module.work_study.entity.model.ExamSubjectModel;
import com.obvetec.school.module.work_study.presenter.ExamSubjectPresenter;
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment;
import com.obvetec.sdk.base.mvp.CommonFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class AchievementListDetailFragment extends BaseTitleBarFragment<ExamSubjectPresenter> implements ExamSubjectContract.MvpView {

    /**
     * Opens this fragment inside CommonFragmentActivity, which passes the Bundle on as the
     * fragment's arguments. The four keys must match the ones initViews reads, or those ids are
     * read as 0.
     */
    public static void redirectTo(Activity activity, int examId, int classId, int classNum, int gradeNum){
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_EXAMID, examId);
        bundle.putInt(EXTRA_CLASSID, classId);
        bundle.putInt(EXTRA_CLASSNUM, classNum);
        bundle.putInt(EXTRA_GRADENUM, gradeNum);
        CommonFragmentActivity.startFragment(activity, AchievementListDetailFragment.class, bundle, false);
    }

    private static String EXTRA_EXAMID="examId";
    private static String EXTRA_CLASSID="classId";
    private static String EXTRA_CLASSNUM="classNum";
    private static String EXTRA_GRADENUM="gradeNum";

    private List<ExamSubjectModel> mSubjectList = new ArrayList<>();
    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;
    private PagerAdapter mAdapter;
    private int mClassId;
    private int mClassNum;
    private int mGradeNum;
    private int mExamId;
    private ArrayList<String> mTitles = new ArrayList<>();
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private MyUserModel mMyUserModel;

    /**
     * True until the first onStop, so only the first onLoadData call made before the fragment has
     * been stopped requests the subjects. Coming back to the page later does not append the
     * subject list again.
     */
    private boolean isFirstLoad = true;

    @Override
    protected boolean isStatusBarTranslucent() {
        return true;
    }

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected String getTitleBarText() {
        return requireActivity().getString(R.string.achievement_report);
    }

    @Override
    protected int getTopBgResId() {
        return R.color.white;
    }

    @Override
    protected int getSkinType() {
        // The same skin type is used by AchievementListFragment.
        return 1;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_achievement_list_detail;
    }

    @Override
    public void onLoadData() {
        if (isFirstLoad) {
            if (getPresenter() != null) {
                getPresenter().doRequestExamSubject(mExamId);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any later onLoadData call from repeating the subject request.
        isFirstLoad = false;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // mCacheView is the fragment's inflated content view, so both views are found inside this
        // layout.
        mSlidingTabLayout = mCacheView.findViewById(R.id.tab_layout);
        mViewPager = mCacheView.findViewById(R.id.vp_achievement);
        if(getArguments()!=null){
            mExamId = getArguments().getInt(EXTRA_EXAMID);
            mClassId= getArguments().getInt(EXTRA_CLASSID);
            mClassNum = getArguments().getInt(EXTRA_CLASSNUM);
            mGradeNum = getArguments().getInt(EXTRA_GRADENUM);
        }
        // Without arguments, mClassId stays 0 and the class name is looked up for id 0.
        mMyUserModel = MyLocalUserRepository.getInstance().getUserInfo();
        String className = mMyUserModel.getClassNameById(mClassId);
        // An empty name leaves the plain title from getTitleBarText. Otherwise the title is
        // rebuilt as HTML, with the class name in small blue text in brackets.
        if(!TextUtils.isEmpty(className)){
            getTitleBar().setTitleText(Html.fromHtml(String.format("成绩报告<font color='#3D7EFF'><small>(%s)</small></font>", className)));
        }
    }

    /**
     * Precondition: mSubjectList is non-empty, because index 0 is read in both branches, and
     * onResponseExamSubject only calls this after adding at least one entry. Each entry adds one
     * title and one fragment, so the two lists stay the same size. For example, a response of
     * [Math, English] gives mSubjectList [全科(0), Math, English]. That produces three titles, an
     * all-subjects fragment and two single-subject fragments.
     */
    private void initTab(){
        int subjectSize = mSubjectList.size();
        for(int i =0; i < subjectSize; i++){
            mTitles.add(mSubjectList.get(i).getSubject_name());
        }
        // More than one entry only happens when the synthetic all-subjects entry was added at
        // index 0. Its id (0) and the whole list go to the all-subjects fragment.
        if(mSubjectList.size() > 1){
            mFragments.add(AchievementAllDetailFragment.Companion.getInstance(mExamId, mClassId, mSubjectList.get(0).getSubject_id(), (ArrayList<ExamSubjectModel>) mSubjectList));

            for(int i = 0; i < subjectSize;i++){
                // Index 0 is skipped because the all-subjects fragment above already covers it.
                if(i!=0){
                    mFragments.add(AchievementSingleDetailFragment.Companion.getInstance(mExamId, mClassId, mSubjectList.get(i).getSubject_id(), mSubjectList.get(i).getSubject_name()));
                }
            }
        }else{
            mFragments.add(AchievementSingleDetailFragment.Companion.getInstance(mExamId, mClassId, mSubjectList.get(0).getSubject_id(), mSubjectList.get(0).getSubject_name()));
        }

        mAdapter = new PagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // Keeps one page on each side of the current tab alive, so neighbouring subject fragments
        // are not rebuilt on every swipe.
        mViewPager.setOffscreenPageLimit(1);
        // Must come after setAdapter, because the tab layout reads its tabs and titles from the
        // pager's adapter.
        mSlidingTabLayout.setViewPager(mViewPager);
    }

    @Override
    public void onResponseExamSubject(List<ExamSubjectModel> beanList, boolean isSuccess) {
        hideLoading();
        // On failure or an empty list, nothing is built and the pager stays without an adapter.
        if(isSuccess&&beanList.size()!=0){
            int subjectSize = beanList.size();
            // With several subjects, a synthetic entry with id 0 is prepended ahead of copies of
            // every returned subject. A single subject is copied alone, with no all-subjects tab.
            if(beanList.size()>1){
                mSubjectList.add(new ExamSubjectModel(0, "全科"));
                for(int i = 0; i < subjectSize; i++){
                    mSubjectList.add(new ExamSubjectModel(beanList.get(i).getSubject_id(), beanList.get(i).getSubject_name()));
                }
            }else{
                mSubjectList.add(new ExamSubjectModel(beanList.get(0).getSubject_id(), beanList.get(0).getSubject_name()));
            }
            initTab();
        }
    }
    /**
     * Reads the outer lists, so it must only be created after initTab has filled mTitles and
     * mFragments.
     */
    private class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
        //ViewPager与TabLayout绑定后，这里获取到PageTitle就是Tab的Text
        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }
        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        /**
         * Worked example: position 2 with a title hash of -1 gives (2 << 32) | 0xFFFFFFFF. The
         * mask drops the sign extension of a negative hash, which would otherwise set all the high
         * bits and wipe out the position.
         */
        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter tags pages by this id; the position keeps two subjects with the
            // same name on separate pages.
            return ((long) position << 32) | (mTitles.get(position).hashCode() & 0xffffffffL);
        }
    }
}
