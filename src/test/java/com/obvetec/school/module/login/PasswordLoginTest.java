package com.obvetec.school.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obvetec.school.MyLocalUserRepository;
import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.login.activity.LoginActivity;
import com.obvetec.school.module.main.activity.MainActivity;
import com.obvetec.sdk.base.widget.tab.BottomTabButton;
import com.obvetec.sdk.base.widget.tab.BottomTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Log in with account and password; the main screen opens with its four tabs and the
 * IM client connects to the broker and binds (action 1000).
 */
@RunWith(AppTestRunner.class)
public class PasswordLoginTest {

    @Test
    public void accountAndPasswordOpenTheMainScreen() {
        StubServer server = TestServer.get();
        String imid = server.store().accountByLoginName(Flows.TEACHER).imid;
        Device device = new Device();
        Flows.toLogin(device);

        // A wrong password: the server's message shows, nothing is stored.
        Flows.passwordLogin(device, Flows.TEACHER, "654321");
        assertTrue(device.runUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(device.current() instanceof LoginActivity);
        assertNull(MyLocalUserRepository.getInstance().loadUserInfo());

        LoginScreen.pause(device);
        Flows.passwordLogin(device, Flows.TEACHER, Flows.TEACHER_PASSWORD);
        assertTrue(device.runUntil(() -> device.current() instanceof MainActivity, 20000));
        assertNotNull(MyLocalUserRepository.getInstance().loadUserInfo());

        MainActivity main = (MainActivity) device.current();
        BottomTabLayout tabs = main.findViewById(R.id.bottom_layout);
        ViewPager pager = main.findViewById(R.id.fl_vp);
        String[] titles = {"工作", "消息", "资讯", "我的"};
        assertEquals(titles.length, tabs.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            BottomTabButton tab = (BottomTabButton) tabs.getChildAt(i);
            assertEquals(titles[i], ((TextView) tab.findViewById(R.id.sdk_tv_menu_title)).getText().toString());
            tab.performClick();
            device.run(300);
            assertEquals(i, pager.getCurrentItem());
            assertTrue(tab.isNavSelect());
        }
        assertTrue(device.describe(), device.describe().endsWith("/ WorkFragment / IMFragment / InformationWebFragment / MyFragment"));

        assertTrue(device.runUntil(() -> server.im().boundPlatform(imid) != null, 10000));
        assertEquals(Integer.valueOf(1), server.im().boundPlatform(imid));
    }
}
