package com.obvetec.school.module.information;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.obvetec.mudule.module_video.fragment.HomeFragment;
import com.obvetec.school.R;
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment;

import java.util.ArrayList;

public class InformationFragment extends BaseTitleBarFragment {
    private final String[] mTitles = {
            "推荐", "红色记忆", "安全知识", "名师交流", "热门讲师"
    };
    private MyPagerAdapter mAdapter;
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void initViews() {
        super.initViews();
        mFragments.add(HomeFragment.Companion.getInstance("推荐"));


        ViewPager mViewPager = mCacheView.findViewById(R.id.vp_information);
        mViewPager.setAdapter(mAdapter = new MyPagerAdapter(getFragmentManager()));

        SlidingTabLayout mSlidingTabLayout = mCacheView.findViewById(R.id.tl_content);
        mSlidingTabLayout.setVisibility(View.GONE);
        mSlidingTabLayout.setViewPager(mViewPager);
    }

    @Override
    protected void afterViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_information;
    }

    @Override
    public void onLoadData() {
    }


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
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }


    @Override
    protected int getTopBgResId() {
        return R.drawable.bg_common_top_im;
    }

    @Override
    protected boolean isShowSearchView() {
        return true;
    }

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }
}
