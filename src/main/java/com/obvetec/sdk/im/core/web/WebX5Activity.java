/*
 * Hosts web fragments in their own activity and lets a hosted page change the screen orientation.
 * redirectTo puts the URL and title under WebX5Fragment's keys, and startFragment adds the
 * fragment class name and the status-colour flag to the same bundle, then launches this activity
 * with it as extras.
 */
package com.obvetec.sdk.im.core.web;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.obvetec.sdk.base.mvp.CommonFragmentActivity;

public class WebX5Activity extends CommonFragmentActivity {

    /**
     * Always asks for a non-white status colour.
     */
    public static void redirectTo(Activity context, String url, String webTitle) {
        Bundle mBundle = new Bundle();
        mBundle.putString(WebX5Fragment.EXTRA_OPEN_URL, url);
        mBundle.putString(WebX5Fragment.EXTRA_WEB_TITLE, webTitle);
        startFragment(context, WebX5Fragment.class, mBundle,false);
    }

    /**
     * A null bundle is replaced with a new one, so the extras always carry the fragment name and
     * colour flag; a bundle passed in is written to.
     */
    public static void startFragment(Activity context, Class fragment, Bundle bundle, boolean isStatusColorWhite) {
        Intent intent = new Intent(context, WebX5Activity.class);
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("EXTRA_FRAGMENT_NAME", fragment.getName());
        bundle.putBoolean("EXTRA_STATUS_COLOR_IS_WHITE", isStatusColorWhite);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 设置屏幕是否竖屏
     */
    public void setScreenOrientationPortrait(boolean portrait) {
        // Only two fixed orientations are offered: true gives portrait, false gives landscape.
        setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    //解锁旋转
    public void unLockScreenOrientation() {
        // UNSPECIFIED lets the system choose again, undoing either locked orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

}
