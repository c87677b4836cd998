/*
 * Base screen that pairs a SlidingTabLayout with a ViewPager whose pages come from the shared
 * mFragments and mTitles lists, and it lets a subclass replace the whole page set at runtime.
 * initViews builds the adapter and links the tab strip to the pager. After the lists change,
 * refreshAdapter re-reads them and returns to the first tab. clearListViewPage empties both lists
 * and removes every fragment held by the activity's fragment manager before attaching the adapter
 * again. The adapter's item ids and its POSITION_NONE counter together make the pager drop old
 * pages and build new ones after each refresh.
 */
package com.obvetec.school.module.work_study.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.obvetec.school.R;
import com.obvetec.sdk.base.mvp.BaseMvpActivity;
import com.obvetec.sdk.base.mvp.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class BaseSlidingTabActivity<P extends BasePresenter> extends BaseMvpActivity<P> {

    /**
     * Cached once in initViews from getPresenter, so it is null until initViews has run.
     */
    protected P mPresenter;
    public ViewPager mViewPager;
    public PagerAdapter mAdapter;
    public SlidingTabLayout slidingTabLayout;
    public ArrayList<Fragment> mFragments = new ArrayList<>();
    public List<String> mTitles = new ArrayList<>();


    public P getBasePresenter() {
        return mPresenter;
    }

    @Override
    protected void initViews() {
        super.initViews();
        mPresenter = getPresenter();
        slidingTabLayout = findViewById(R.id.sl_common_base);
        mViewPager = (ViewPager) findViewById(R.id.fl_common_vp);
        mAdapter = new PagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // After this call the tab strip takes its titles from the adapter, so any later change to
        // the lists must go through refreshAdapter to rebuild the tabs.
        slidingTabLayout.setViewPager(mViewPager);
        slidingTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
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
                slidingTabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Call after changing mTitles and mFragments: the adapter notify marks the pages for
     * re-creation, the strip rebuilds its tabs, and the selection and bold text always go back to
     * tab 0, whichever tab was current.
     */
    public void refreshAdapter() {
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
        if (null != slidingTabLayout) {
            slidingTabLayout.notifyDataSetChanged();
        }
        slidingTabLayout.setCurrentTab(0);
        slidingTabLayout.setTextBold(0);
    }

    /**
     * The lists are emptied first so the adapter reports zero pages. The transaction then removes
     * every fragment the manager holds, not only the pager's pages. commitNow applies this at
     * once, so the adapter that is set again finds no old fragments under its tags.
     */
    public void clearListViewPage() {
        mTitles.clear();
        mFragments.clear();
        if (mViewPager.getAdapter() != null) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = supportFragmentManager.beginTransaction();
            List<Fragment> fragments = supportFragmentManager.getFragments();
            if (fragments.size() > 0) {
                for (int i = 0; i < fragments.size(); i++) {
                    ft.remove(fragments.get(i));
                }
            }
            ft.commitNow();
        }

        mAdapter.notifyDataSetChanged();
        // Setting the adapter again makes the pager drop its cached page records and start over
        // with the current lists.
        mViewPager.setAdapter(mAdapter);
    }

    private class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Number of getItemPosition calls still to answer with POSITION_NONE after the latest
         * notifyDataSetChanged.
         */
        private int mChildCount = 0;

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

        /**
         * Worked example: at position 1, a title whose hashCode is -1 gives the id 0x1FFFFFFFF,
         * because the mask keeps the hash as the low 32 bits without sign-extending it into the
         * position bits.
         */
        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter tags and reuses fragments by this id, so a page with a new
            // title gets a new fragment; the position keeps equal titles on separate ids.
            return ((long) position << 32) | (mTitles.get(position).hashCode() & 0xffffffffL);
        }

        @Override
        public int getItemPosition(Object object) {
            // 刷新后让所有页面重新创建
            if (mChildCount > 0) {
                // With three pages, the next three calls after a notify each return POSITION_NONE,
                // so the pager destroys and requests every page again; calls after that fall back
                // to the default of keeping the page.
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public void notifyDataSetChanged() {
            // The count is taken before the base notify, because that notify triggers the
            // getItemPosition calls that use it up.
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }
    }


}
