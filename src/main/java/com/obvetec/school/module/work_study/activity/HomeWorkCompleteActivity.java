/*
 * Three-tab completion screen for one homework, with tabs for all, not finished and finished. Each
 * tab is paired by index with a list fragment built from 0, 1 or 2 and the homework id from the
 * launching intent. The other overrides set the primary-colour top background, show the title bar
 * and set the status bar flags and skin type 2.
 */
package com.obvetec.school.module.work_study.activity;

import com.obvetec.school.R;
import com.obvetec.school.module.work_study.fragment.HomeWorkCompleteListFragment;

/**
 * 完成情况
 */
public class HomeWorkCompleteActivity extends BaseCommonTabActivity {
    /**
     * Intent extra key for the homework id; when the extra is missing, the id read in initViews is
     * 0.
     */
    public static String HOME_WORK_ID="HOME_WORK_ID";

    @Override
    protected int getTopBgResId() {
        return R.color.colorPrimary;
    }

    @Override
    public boolean isStatusBarDark() {
        return true;
    }

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected String getTitleBarText() {
        return getString(R.string.task_finish_title);
    }

    @Override
    protected boolean isStatusBarTranslucent() {
        return true;
    }

    @Override
    protected int getSkinType() {
        return 2;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Titles and fragments are added in the same order, so index i in each list describes the
        // same tab.
        mTitles.add(getString(R.string.task_all));
        mTitles.add(getString(R.string.task_not_finish));
        mTitles.add(getString(R.string.task_finish));

        int homeWorkId = getIntent().getIntExtra(HOME_WORK_ID, 0);
        mFragments.add(HomeWorkCompleteListFragment.getInstance(0,homeWorkId));
        mFragments.add(HomeWorkCompleteListFragment.getInstance(1,homeWorkId));
        mFragments.add(HomeWorkCompleteListFragment.getInstance(2,homeWorkId));
    }
}
