package com.obvetec.school.module.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obvetec.school.R;
import com.obvetec.school.common.Constants;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.main.activity.MainActivity;
import com.obvetec.school.module.work_study.WorkSteps;
import com.obvetec.sdk.base.common.MMKVUtils;
import com.obvetec.sdk.im.core.web.WebX5Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/**
 * The information tab shows the school's site named at login in the X5 web view, and
 * the page's script bridge hands out the token and passes page messages on.
 */
@RunWith(AppTestRunner.class)
public class InformationWebTest {

    @Test
    public void informationTabShowsTheSchoolSiteWithItsBridge() throws Exception {
        StubServer server = TestServer.get();
        Device device = new Device();
        MainActivity main = Flows.loginAsTeacher(device);
        String site = server.baseUrl() + "site/information?school_id=1";
        assertEquals(site, MMKVUtils.instance().getStringValue(Constants.SP_INFORMATION_WEB_SITE));

        // what the tab bar's third button does
        ((ViewPager) main.findViewById(R.id.fl_vp)).setCurrentItem(2, false);
        device.run(300);
        InformationWebFragment info = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof InformationWebFragment) {
                info = (InformationWebFragment) f;
            }
        }
        assertTrue(info.isVisible());
        // X5 runs on the system web view here (no X5 core is installed)
        WebView page = WorkSteps.first(info.getView(), WebView.class, w -> true);
        assertEquals(site, shadowOf(page).getLastLoadedUrl());
        try (InputStream in = new URL(site).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html.contains("晨光实验中学"));
            assertTrue(html.contains("秋季运动会通知"));
        }

        WebX5Fragment.InJavaScriptLocalObj bridge = (WebX5Fragment.InJavaScriptLocalObj) shadowOf(page).getJavascriptInterface("AndroidJs");
        // the web view starts the school's page, whose script asks for the token
        shadowOf(page).getWebViewClient().onPageStarted(page, site, null);
        assertEquals(server.store().activeLogin(1).accessToken(), bridge.getToken());
        // a page of another site that the school's page links to gets none
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://example.org/news", null);
        assertNull(bridge.getToken());
        shadowOf(page).getWebViewClient().onPageStarted(page, site, null);
        bridge.sendWebBroadcast("{\"read\":3}");
        device.run(300);
        assertEquals("javascript:receiveWebBroadcast(\"{\\\"read\\\":3}\")", shadowOf(page).getLastLoadedUrl());
    }
}
