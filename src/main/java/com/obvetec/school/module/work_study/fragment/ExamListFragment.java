/*
 * Shows exam notices for one class as two tabbed pages, plus a button for publishing a new exam. A
 * caller starts it through redirectTo, which stores the class id in the arguments. initViews reads
 * the id back, puts the class name in the title, builds the tabs and pages, and adds the button to
 * the root view. Each page is an ExamChildListFragment for that class id, served by an inner
 * adapter that reads the shared title and fragment lists. Page swipes and tab clicks both reach
 * onTabSelect, which enlarges the selected tab title.
 */
package com.obvetec.school.module.work_study.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.obvetec.school.MyLocalUserRepository;
import com.obvetec.school.R;
import com.obvetec.school.http.repository.model.MyUserModel;
import com.obvetec.school.module.work_study.widget.DragFloatActionButton;
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment;
import com.obvetec.sdk.base.mvp.CommonFragmentActivity;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.utils.TipHelper;

import java.util.ArrayList;
import java.util.List;

public class ExamListFragment extends BaseTitleBarFragment implements OnTabSelectListener {
    private SlidingTabLayout stlHomeWorkTab;
    private ViewPager vpHomeWork;
    private List<String> mTitles = new ArrayList<>();
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private PagerAdapter mAdapter;
    private MyUserModel mMyUserModel;
    private int mClassId;
    private DragFloatActionButton DragPostButton;
    /**
     * Key under which redirectTo stores the class id and initViews reads it back.
     */
    private static String EXTRA_CLASSID = "EXTRA_CLASSID";

    public static void redirectTo(Activity activity, int classId) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_CLASSID, classId);
        CommonFragmentActivity.startFragment(activity, ExamListFragment.class, args, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mMyUserModel = MyLocalUserRepository.getInstance().getUserInfo();
        stlHomeWorkTab = mCacheView.findViewById(R.id.sl_homeworktab);
        vpHomeWork = mCacheView.findViewById(R.id.vp_homework);
        // Without arguments mClassId stays 0, and that 0 is what getClassNameById and both child
        // fragments receive.
        if (getArguments() != null) {
            mClassId = getArguments().getInt(EXTRA_CLASSID);
        }
        String className = mMyUserModel.getClassNameById(mClassId);
        // If no class name is found the default title text stays; otherwise the name follows in
        // smaller blue text, rendered from HTML.
        if (!TextUtils.isEmpty(className))
            getTitleBar().setTitleText(Html.fromHtml(String.format("考试通知<font color='#3D7EFF'><small>(%s)</small></font>", className)));
        // initTab must run after mClassId is set, since it passes the id to each child fragment;
        // the button must be created before the addView below, or a null view would be added.
        initTab();
        initDragPostButton();
        ((ViewGroup) mCacheView).addView(DragPostButton);
    }

    private void initDragPostButton() {
        // The list is captured when the button is built and is read again on every click.
        final List<MyUserModel.PositionModel> classList = MyLocalUserRepository.getInstance().getUserInfo().getClassList();
        DragPostButton = new DragFloatActionButton(getContext());
        DragPostButton.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View view) {
                // Publishing is only allowed when one of the user's positions has type 3
                boolean schoolMaster = false;
                // The loop keeps going after a match, but the result is the same: any type 3
                // position allows publishing.
                for (MyUserModel.PositionModel positionModel : classList) {
                    if (positionModel.getType() == 3) {
                        schoolMaster = true;
                    }
                }
                if (schoolMaster) {
                    // The current class id is handed on so the new exam targets this class.
                    ExamSendFragment.redirectTo(ExamListFragment.this.requireActivity(), 0, 2, mClassId);
                } else {
                    TipHelper.showToast("您暂无发布考试权限,请先添加任职班级和科目!");
                }
            }
        });

    }

    private void initTab() {
        mTitles.add("全部");
        mTitles.add("未发布");
        vpHomeWork.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int pos) {
                // Swiping does not go through the tab layout's select listener, so this call keeps
                // the title sizes in step with the visible page.
                onTabSelect(pos);
            }

            @Override
            public void onPageScrollStateChanged(int i) {


            }
        });
        // Page order must match mTitles, index 0 "全部" and index 1 "未发布", because the adapter reads
        // both lists by the same position.
        mFragments.add(ExamChildListFragment.getInstance(0, mClassId));
        mFragments.add(ExamChildListFragment.getInstance(1, mClassId));
        mAdapter = new PagerAdapter(getChildFragmentManager());
        vpHomeWork.setAdapter(mAdapter);
        stlHomeWorkTab.setViewPager(vpHomeWork);
        stlHomeWorkTab.setOnTabSelectListener(this);
        // A limit of 4 is above the two pages, so both stay loaded.
        vpHomeWork.setOffscreenPageLimit(4);


    }

    @Override
    protected void afterViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_exam;
    }

    @Override
    protected int getSkinType() {
        return 1;
    }

    @Override
    protected String getTitleBarText() {
        return "考试通知";
    }

    @Override
    protected int getTopBgResId() {
        return R.color.white;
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
    public void onLoadData() {

    }


    @Override
    public void onTabSelect(int i) {
        // For example, i = 1 sets tab 0 to size 14 and tab 1 to size 16.
        for (int x = 0; x < mTitles.size(); x++) {
            if (i == x) {
                stlHomeWorkTab.getTitleView(x).setTextSize(16);
            } else {
                stlHomeWorkTab.getTitleView(x).setTextSize(14);
            }
        }
    }

    @Override
    public void onTabReselect(int i) {

    }

    private class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The count comes from mFragments while titles come from mTitles, so the two lists
            // must stay the same length.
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
            // FragmentPagerAdapter tags each fragment it creates with this id, so the title's hash
            // decides which stored fragment is reused; renaming a tab changes its id.
            return mTitles.get(position).hashCode();
        }
    }
}
