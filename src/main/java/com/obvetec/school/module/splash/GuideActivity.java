/*
 * Shows the first-launch guide as four swipeable pages, each a GuideFragment built from a layout
 * resource, with a dot indicator beneath them. redirectTo starts this screen in a fresh task.
 * initViews builds the fragments, wires them into a ViewPager through the inner adapter, forwards
 * scroll offsets to the indicator, and sizes the indicator from the same layout list.
 */
package com.obvetec.school.module.splash;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obvetec.school.R;
import com.obvetec.sdk.base.mvp.BaseActivity;
import com.quatatec.pagerindicator.PagerIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的引导页
 */
public class GuideActivity extends BaseActivity {

    private PagerIndicatorView pagerIndicatorView;

    public static void redirectTo(Context context) {
        Intent intent = new Intent(context, GuideActivity.class);
        // NEW_TASK together with CLEAR_TASK clears any existing task, so the guide becomes the
        // only screen; EXCLUDE_FROM_RECENTS keeps it out of the recents list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {
        ViewPager guideViewPager = findViewById(R.id.guide_viewPager);
        pagerIndicatorView = findViewById(R.id.guide_indicator);
        // Adding or removing a layout here changes both the page count and the dot count, but the
        // check in onPageSelected uses a fixed index.
        List<Integer> layoutsId = new ArrayList<>(4);
        layoutsId.add(R.layout.guide_one);
        layoutsId.add(R.layout.guide_two);
        layoutsId.add(R.layout.guide_three);
        layoutsId.add(R.layout.guide_four);
        List<Fragment> fragments = new ArrayList<>(layoutsId.size());
        for (int id : layoutsId) {
            fragments.add(GuideFragment.getInstance(id));
        }
        GuidePagerAdapter adapter = new GuidePagerAdapter(fragments, getSupportFragmentManager());
        guideViewPager.setAdapter(adapter);
        //设置页面滑动监听事件
        guideViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Forwarding the fractional offset lets the active dot slide between positions
                // during a drag: halfway from page 0 to page 1 gives position 0 and offset 0.5.
                pagerIndicatorView.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Index 3 is the fourth and last page, so the indicator disappears there and
                // reappears when the user swipes back.
                pagerIndicatorView.setVisibility(position == 3 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The dot count comes from layoutsId.size(), which is 4 here.
        pagerIndicatorView.setCount(layoutsId.size())
                .setMargin(9)
                .setNormalDotSize(6, 6)
                .setNormalDotColor(Color.parseColor("#D8E5FF"))
                .setScrollDotWidth(19, 5)
                .setScrollDotColor(Color.parseColor("#3D7EFF"))
                .show();
    }

    @Override
    protected boolean isStatusBarTranslucent() {
        return true;
    }

    /**
     * Keeps every guide fragment in its list and returns them by position; a null list reports
     * zero pages.
     */
    public class GuidePagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public GuidePagerAdapter(List<Fragment> fragments, FragmentManager fm) {
            super(fm);
            this.fragments = fragments;

        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            if (fragments == null) {
                return 0;
            } else {
                return fragments.size();
            }
        }
    }


}
