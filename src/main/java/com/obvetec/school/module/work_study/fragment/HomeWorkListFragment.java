/*
 * Homework screen for one class, with two tabs, "All" and "In progress", each a
 * HomeWorkChildListFragment for the class with filter value 0 or 2. initViews reads the class id,
 * adds the class name to the title, builds the tabs, and lays a draggable floating button over the
 * content. The button opens the send screen only for users holding a class position of type 3.
 * Both page swipes and tab taps go through onTabSelect, which enlarges the selected tab's title.
 */
package com.obvetec.school.module.work_study.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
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

public class HomeWorkListFragment extends BaseTitleBarFragment implements OnTabSelectListener {
    private static String EXTRA_CLASSID = "EXTRA_CLASSID";
    private List<String> mTitles = new ArrayList<>();
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ViewPager vpHomeWork;
    private SlidingTabLayout stlHomeWorkTab;
    private int mClassId;
    private DragFloatActionButton DragPostButton;
    private MyUserModel mMyUserModel;
    private PagerAdapter mAdapter;

    public static void redirectTo(Activity context, int classId) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_CLASSID, classId);
        CommonFragmentActivity.startFragment(context, HomeWorkListFragment.class, bundle, false);
    }

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected int getTopBgResId() {
        return R.color.white;
    }

    @Override
    protected boolean isStatusBarTranslucent() {
        return true;
    }

    @Override
    protected int getSkinType() {
        return 1;
    }

    @Override
    protected String getTitleBarText() {
        return "作业";
    }

    @Override
    protected void initViews() {
        super.initViews();
        stlHomeWorkTab = (SlidingTabLayout) mCacheView.findViewById(R.id.sl_homeworktab);
        vpHomeWork = (ViewPager) mCacheView.findViewById(R.id.vp_homework);
        if (getArguments() != null) {
            // Falls back to 0 when the key is absent.
            mClassId = getArguments().getInt(EXTRA_CLASSID);
        }
        mMyUserModel = MyLocalUserRepository.getInstance().getUserInfo();
        String className = mMyUserModel.getClassNameById(mClassId);
        // Without a class name the plain title stays; otherwise the name is appended in
        // parentheses, in small blue text rendered by Html.fromHtml.
        if (!TextUtils.isEmpty(className)) {
            getTitleBar().setTitleText(Html.fromHtml(String.format("作业<font color='#3D7EFF'><small>(%s)</small></font>", className)));
        }
        initTab();
        // Must run before addView, because it creates the button that is added next.
        initDragPostButton();
        ((ViewGroup) mCacheView).addView(DragPostButton);
    }

    private void initDragPostButton() {
        // The class list is fetched once, when the button is built, and the click handler checks
        // that captured list.
        List<MyUserModel.PositionModel> classList = MyLocalUserRepository.getInstance().getUserInfo().getClassList();
        DragPostButton = new DragFloatActionButton(getContext());
        DragPostButton.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                boolean teacherFlag = false;
                // The user counts as a teacher if any position has type 3; scanning on after a
                // match does not change the result.
                for (MyUserModel.PositionModel positionModel : classList) {
                    if (positionModel.getType() == 3) {
                        teacherFlag = true;
                    }
                }
                if (teacherFlag) {
                    // Passes homework id 0, mode value 2 and the class id; users without a type 3
                    // position get a toast asking them to add a class and subject position first.
                    HomeWorkSendFragment.redirectTo(requireActivity(), 0, 2, mClassId);
                } else {
                    TipHelper.showToast("您暂无发布作业权限,请先添加任职班级和科目!");
                }
            }
        });
    }

    private void initTab() {
        mTitles.add("全部");
        mTitles.add("进行中");
        // Page swipes also call onTabSelect, so the title sizes follow swipes as well as tab taps.
        vpHomeWork.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                onTabSelect(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mFragments.add(HomeWorkChildListFragment.getInstance(0, mClassId));
        // Index order must match mTitles: "All" uses filter 0 and "In progress" uses filter 2.
        mFragments.add(HomeWorkChildListFragment.getInstance(2, mClassId));
        mAdapter = new PagerAdapter(getChildFragmentManager());
        vpHomeWork.setAdapter(mAdapter);
        stlHomeWorkTab.setViewPager(vpHomeWork);
        stlHomeWorkTab.setOnTabSelectListener(this);
        // A limit of 4 is above the two pages, so both child lists stay alive while the user
        // switches tabs.
        vpHomeWork.setOffscreenPageLimit(4);
    }


    @Override
    protected void afterViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_homework;
    }

    @Override
    public void onTabSelect(int position) {
        // Example: selecting position 1 sets tab 0 to size 14 and tab 1 to size 16.
        for (int i = 0; i < mTitles.size(); i++) {
            if (position == i) {
                stlHomeWorkTab.getTitleView(i).setTextSize(16);
            } else {
                stlHomeWorkTab.getTitleView(i).setTextSize(14);
            }
        }
    }

    @Override
    public void onTabReselect(int position) {
    }

    @Override
    public void onLoadData() {
    }

    private class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(@NonNull FragmentManager fm) {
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

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter puts this id into the tag of each child fragment, so fragments
            // are tied to their titles rather than to their positions.
            return mTitles.get(position).hashCode();
        }
    }
}
