package com.obvetec.school.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.login.activity.LoginActivity;
import com.obvetec.sdk.base.user.BaseWebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The login screen opens the bundled user agreement and privacy policy. */
@RunWith(AppTestRunner.class)
public class AgreementPagesTest {

    @Test
    public void bothDocumentsOpenFromTheLoginScreen() throws Exception {
        TestServer.get();
        Device device = new Device();
        LoginActivity login = Flows.toLogin(device);
        // The privacy dialog shows after toLogin; tapDialog fails the test if it is missing.
        Flows.tapDialog(device, R.id.btn_pos);

        open(device, login.findViewById(R.id.tv_login_user_agreement), "用户协议", "UserAgreement.html");
        device.back();
        // Compares with the same instance, so a freshly created login screen would not count as
        // being back.
        assertTrue(device.runUntil(() -> device.current() == login, 5000));
        open(device, login.findViewById(R.id.tv_login_privacy), "隐私政策", "PrivacyPolicy.html");
    }

    private static void open(Device device, View link, String title, String asset) throws Exception {
        LoginScreen.tap(device, link);
        // describe ends this way only while BaseWebFragment is the last visible fragment of the
        // top activity.
        assertTrue(device.runUntil(() -> device.describe().endsWith("/ BaseWebFragment"), 5000));
        Activity page = device.current();
        // Takes the first fragment, which has to be the web fragment; any other fragment there
        // fails the cast.
        BaseWebFragment web = (BaseWebFragment) ((FragmentActivity) page).getSupportFragmentManager().getFragments().get(0);
        TextView titleView = findText(page.getWindow().getDecorView(), title);
        assertTrue("title bar shows " + title, titleView != null);
        WebView webView = web.getView().findViewById(R.id.sdk_web_view);
        assertEquals("file:///android_asset/" + asset, shadowOf(webView).getLastLoadedUrl());
        try (InputStream in = page.getAssets().open(asset)) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html.contains(title));
        }
    }

    /**
     * Depth-first, returning the first TextView whose whole text equals the given string, or null;
     * contentEquals also matches styled CharSequence text.
     */
    private static TextView findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = findText(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
