/*
 * Hosts a single fragment in a fixed container layout. Creation still follows BaseActivity's
 * order, but createContentView either reuses a fragment the FragmentManager has already restored
 * into the container, or creates one through createFragment, gives it the Intent extras and adds
 * it. onCreate, getContentViewId and createContentView are final, so subclasses supply only the
 * fragment and, if needed, different arguments.
 */
package com.obvetec.sdk.base.mvp;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.obvetec.sdk.base.R;
import com.obvetec.sdk.base.utils.LogUtils;

/**
 * 非Mvp，fragment架构
 *
 */
public abstract class BaseFragmentActivity<F extends Fragment> extends BaseActivity {

    private static final String TAG = BaseFragmentActivity.class.getSimpleName();
    /**
     * Holds either the restored fragment or the new one, and is set before initViews runs.
     */
    protected F mCurrentFragment;

    @Override
    protected final int getContentViewId() {
        return R.layout.sdk_activity_common_fragment;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final void createContentView() {
        super.createContentView();
        // After recreation the FragmentManager has already put the old fragment back into the
        // container; creating and adding another here would stack a second copy.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.sdk_llContent);
        if (restored != null) {
            //noinspection unchecked
            mCurrentFragment = (F) restored;
            return;
        }
        mCurrentFragment = createFragment();
        // Arguments are set before the fragment is added. They are null when the Intent carries no
        // extras.
        mCurrentFragment.setArguments(getExtraBundle());
        replaceFragment(mCurrentFragment);
    }


    protected Bundle getExtraBundle() {
        return getIntent().getExtras();
    }

    protected abstract F createFragment();

    protected void replaceFragment(F contentFragment) {

        if (contentFragment != null) {
            // Uses add rather than replace, so any fragment already in the container stays there;
            // commitAllowingStateLoss still commits after the activity's state has been saved.
            getSupportFragmentManager().beginTransaction().add(R.id.sdk_llContent, contentFragment).show(contentFragment).commitAllowingStateLoss();
        } else {
            LogUtils.e(TAG, "replaceFragment fail,contentFragment==null");
        }
    }


    @Override
    protected boolean isStatusBarTranslucent() {
        return true;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }



}
