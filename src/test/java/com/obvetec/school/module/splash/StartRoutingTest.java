package com.obvetec.school.module.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvetec.school.MyLocalUserRepository;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.login.activity.LoginActivity;
import com.obvetec.school.module.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/**
 * A start after a login goes to the main screen, renewing the session's tokens
 * on the way; a session the server no longer renews ends at the login screen, and the next start
 * goes there directly.
 */
@RunWith(AppTestRunner.class)
public class StartRoutingTest {

    @Test
    public void startRoutesByTheStoredSessionAndRenewsIt() {
        Store store = TestServer.get().store();
        int teacherId = store.accountByLoginName(Flows.TEACHER).userId;
        Device device = new Device();
        Flows.loginAsTeacher(device);
        MyLocalUserRepository local = MyLocalUserRepository.getInstance();
        String firstToken = local.getToken();
        assertEquals(store.activeLogin(teacherId).accessToken(), firstToken);

        // Leave and start again: splash, update check, token refresh, then the main screen.
        leave(device);
        device.launch();
        assertTrue(device.current() instanceof SplashActivity);
        assertTrue(device.runUntil(() -> device.current() instanceof MainActivity, 20000));
        Store.Login login = store.activeLogin(teacherId);
        assertNotEquals(firstToken, local.getToken());
        assertEquals(login.accessToken(), local.getToken());
        assertEquals(login.refreshToken(), local.getRefreshToken());
        assertEquals(login.mqttToken(), local.getMqttInfo().getToken());

        // A month later the refresh token has run out: the start ends at the login screen.
        leave(device);
        store.advanceClock(31L * 24 * 3600 * 1000);
        device.launch();
        assertTrue(device.runUntil(() -> device.current() instanceof LoginActivity, 20000));
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(local.loadUserInfo());

        // With no stored user the next start goes straight to the login screen.
        leave(device);
        device.launch();
        assertTrue(device.runUntil(() -> !(device.current() instanceof SplashActivity), 20000));
        assertTrue(device.describe(), device.current() instanceof LoginActivity);
    }

    /** The user backs out of the app's only screen. */
    private static void leave(Device device) {
        device.back();
        assertTrue(device.runUntil(() -> device.current() == null, 5000));
    }
}
