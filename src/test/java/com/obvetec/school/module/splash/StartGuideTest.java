/*
 * Launches an install with nothing stored and expects SplashActivity first. It waits up to 15
 * seconds for GuideActivity, pages to the last guide page and taps its login button. It then
 * checks that LoginActivity shows and that the IS_GUIDE flag is saved as true in MMKV.
 */
package com.obvetec.school.module.splash;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.obvetec.school.AppConfig;
import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.module.login.activity.LoginActivity;
import com.obvetec.sdk.base.common.MMKVUtils;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A fresh install starts at the splash, reaches the guide, then login. */
@RunWith(AppTestRunner.class)
public class StartGuideTest {

    @Test
    public void freshInstallGoesFromSplashThroughTheGuideToLogin() {
        TestServer.get();
        Device device = new Device();
        device.launch();
        assertTrue(device.current() instanceof SplashActivity);

        assertTrue(device.runUntil(() -> device.current() instanceof GuideActivity, 15000));
        ViewPager pager = device.current().findViewById(R.id.guide_viewPager);
        // The last page's index is count − 1, so three pages give item 2, the page that carries
        // tv_go_login.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        // Half a second of app time lets the page change finish before the button is looked up.
        device.run(500);
        View go = device.current().findViewById(R.id.tv_go_login);
        go.performClick();

        assertTrue(device.runUntil(() -> device.current() instanceof LoginActivity, 5000));
        // The flag is checked only after the guide has been finished through its button.
        assertTrue(MMKVUtils.instance().getBooleanValue(AppConfig.IS_GUIDE));
    }
}
