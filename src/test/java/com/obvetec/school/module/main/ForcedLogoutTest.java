package com.obvetec.school.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.obvetec.school.MyLocalUserRepository;
import com.obvetec.school.R;
import com.obvetec.school.base.utils.Md5Utils;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.login.activity.LoginActivity;
import com.obvetec.school.module.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/**
 * When the same account logs in on another phone, the server answers this phone's next
 * request with 104 and the app goes back to the login screen.
 */
@RunWith(AppTestRunner.class)
public class ForcedLogoutTest {

    @Test
    public void loginElsewhereSendsThisPhoneBackToLogin() throws Exception {
        StubServer server = TestServer.get();
        Device device = new Device();
        MainActivity main = Flows.loginAsTeacher(device);
        String oldToken = MyLocalUserRepository.getInstance().getToken();

        assertEquals(200, loginOnAnotherPhone(server, Flows.TEACHER, Flows.TEACHER_PASSWORD));
        device.run(1000);
        assertTrue(device.current() == main);

        // The user looks at the settings and comes back: the My tab reloads the profile.
        ViewGroup tabs = main.findViewById(R.id.bottom_layout);
        tabs.getChildAt(3).performClick();
        device.run(300);
        main.findViewById(R.id.linear_setting).performClick();
        assertTrue(device.runUntil(() -> device.describe().endsWith("/ SettingFragment"), 5000));
        device.back();

        assertTrue(device.runUntil(() -> device.current() instanceof LoginActivity, 15000));
        assertEquals("已在其他地方登录，请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(MyLocalUserRepository.getInstance().loadUserInfo());
        assertTrue(!oldToken.equals(server.store().activeLogin(server.store().accountByLoginName(Flows.TEACHER).userId).accessToken()));
    }

    /** The other phone: a plain password login against the server. */
    private static int loginOnAnotherPhone(StubServer server, String account, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "api_school/login/accountLogin").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("account=" + account + "&password=" + Md5Utils.md5String(password)).getBytes(StandardCharsets.UTF_8));
        }
        return c.getResponseCode();
    }
}
