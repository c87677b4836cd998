/*
 * Hosts any Fragment class picked at launch time. The static starters store the fragment's class
 * name and a status-bar flag in the intent extras, and createFragment later reads that name back
 * and creates the class by reflection. isStatusBarDark returns the stored flag, and
 * onActivityResult passes results on to the current fragment, a field this class inherits.
 */
package com.obvetec.sdk.base.mvp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class CommonFragmentActivity extends BaseFragmentActivity {

    public static final String EXTRA_FRAGMENT_NAME = "EXTRA_FRAGMENT_NAME";

    public static final String EXTRA_STATUS_COLOR_IS_WHITE = "EXTRA_STATUS_COLOR_IS_WHITE";

    /**
     * @param isWhite  true:status dark color
     *                 false：status light color
     */
    public static void startFragment(Activity activity, @NonNull Class fragmentClass, Bundle args, boolean isWhite) {
        Intent intent = new Intent(activity, CommonFragmentActivity.class);
        Bundle bundle = args;
        if (bundle == null) {
            bundle = new Bundle();
        }
        // When the caller passes a bundle, these two keys are written into that same object, and
        // they replace any caller entries with the same names.
        bundle.putString(EXTRA_FRAGMENT_NAME, fragmentClass.getName());
        bundle.putBoolean(EXTRA_STATUS_COLOR_IS_WHITE, isWhite);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void startFragmentForResult(Activity activity, @NonNull Class fragmentClass, Bundle args, boolean isWhite, int requestCode) {
        Intent intent = new Intent(activity, CommonFragmentActivity.class);
        Bundle bundle = args;
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString(EXTRA_FRAGMENT_NAME, fragmentClass.getName());
        bundle.putBoolean(EXTRA_STATUS_COLOR_IS_WHITE, isWhite);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Builds the same intent as the starters but does not launch it, and takes its context from
     * the fragment; the caller starts it, for example to get a result back in the fragment.
     */
    public static Intent buildStartIntent(Fragment fragment, Class fragmentClass, Bundle args, boolean isWhite) {
        Intent intent = new Intent(fragment.getContext(), CommonFragmentActivity.class);
        Bundle bundle = args;
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString(EXTRA_FRAGMENT_NAME, fragmentClass.getName());
        bundle.putBoolean(EXTRA_STATUS_COLOR_IS_WHITE, isWhite);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected boolean isStatusBarDark() {
        // Returns false when the extra is absent, for example when the activity is launched
        // without these helpers.
        return getIntent().getBooleanExtra(EXTRA_STATUS_COLOR_IS_WHITE, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, a fragment hosted here would never receive results for requests
        // it started through the activity.
        if(mCurrentFragment != null){
            mCurrentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected Fragment createFragment() {
        String fragmentName = getIntent().getStringExtra(EXTRA_FRAGMENT_NAME);
        try {
            // The class needs a public no-argument constructor. Any failure returns null: a
            // missing name (forName throws on null), an unknown class, or a class that is not a
            // Fragment (ClassCastException).
            return (Fragment) Class.forName(fragmentName).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
