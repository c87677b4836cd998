/*
 * Base screen that pairs a CommonTabLayout strip with a ViewPager of fragments, both driven by the
 * shared public lists mTitles and mFragments. A subclass fills those lists, and initData then
 * builds one tab entity per title, gives them to the tab strip and attaches the pager adapter. It
 * also wires two listeners so that tapping a tab moves the pager and swiping a page moves the
 * highlighted tab. The lists must be filled before initData runs and must line up index by index,
 * because the adapter counts pages from mFragments but reads titles from mTitles.
 */
package com.obvetec.school.module.work_study.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.obvetec.school.R;
import com.obvetec.school.base.entity.TabEntity;
import com.obvetec.sdk.base.mvp.BaseMvpActivity;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.utils.Dimens;

import java.util.ArrayList;
import java.util.List;

public class BaseCommonTabActivity<P extends BasePresenter> extends BaseMvpActivity {

    public ViewPager mViewPager;
    public PagerAdapter mAdapter;
    /**
     * Pages shown by the pager; the adapter's page count is this list's size.
     */
    public ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Tab titles; every index needs a matching fragment in mFragments, since getPageTitle reads
     * this list by page position.
     */
    public List<String> mTitles = new ArrayList<>();
    /**
     * Filled from mTitles in initData by appending, one entry per title.
     */
    public ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

    public CommonTabLayout commonTabLayout;


    @Override
    protected int getContentViewId() {
        return R.layout.activity_common_tab;
    }

    @Override
    protected P getPresenter() {
        return (P) super.getPresenter();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Sets the top background view to a fixed 70 dp height; the params are read, changed and
        // set back so the view lays out again.
        ViewGroup.LayoutParams layoutParams = getTopBgView().getLayoutParams();
        layoutParams.height=Dimens.dpToPx(70);
        getTopBgView().setLayoutParams(layoutParams);
        commonTabLayout = findViewById(R.id.tl_common_base);
        mViewPager = (ViewPager) findViewById(R.id.fl_common_vp);
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // One tab entity per title, in the same order as the pages.
        for (int i = 0; i < mTitles.size(); i++) {
            mTabEntities.add(new TabEntity(mTitles.get(i), 0, 0));
        }
        commonTabLayout.setTabData(mTabEntities);

        // The adapter reads mFragments and mTitles on each call, so it sees whatever the subclass
        // placed in them.
        mAdapter = new PagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // A tap on a tab moves the pager, and the page listener below moves the tab when the user
        // swipes, which keeps the two in step; reselecting the current tab does nothing.
        commonTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                commonTabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    /**
     * Fixed-page adapter over the shared lists; FragmentPagerAdapter keeps each created fragment
     * in the FragmentManager and reuses it by item id.
     */
    private class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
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

    }


}
