package com.obvetec.school.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.obvetec.school.MyLocalUserRepository;
import com.obvetec.school.common.Constants;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.login.activity.LoginActivity;
import com.obvetec.school.module.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A scheme://school/... link opens the main screen, or the login when no one is logged in. */
@RunWith(AppTestRunner.class)
public class DeepLinkTest {

    @Test
    public void linkWithoutAStoredUserOpensTheLogin() {
        TestServer.get();
        Device device = new Device();
        Intent link = link(device);
        assertEquals(MainActivity.class.getName(), link.getComponent().getClassName());

        // MainActivity finishes in onCreate. Android then destroys it unseen (the host's
        // Device.start would still show it), so it is only created here.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, link).create();
        assertTrue(main.get().isFinishing());
        main.destroy();
        assertTrue(device.runUntil(() -> device.current() instanceof LoginActivity, 10000));
        assertNull(MyLocalUserRepository.getInstance().loadUserInfo());

        // Once logged in, the same link stays on the main screen.
        Flows.passwordLogin(device, Flows.TEACHER, Flows.TEACHER_PASSWORD);
        assertTrue(device.runUntil(() -> device.current() instanceof MainActivity, 20000));
        Activity again = device.start(link(device));
        device.run(2000);
        assertTrue(device.current() == again && !again.isFinishing());
    }

    /** The link as another app sends it, resolved to this app's activity by the system. */
    private static Intent link(Device device) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.EXTRA_STRING_CLASS_COMMAND + "ABC123"));
        ResolveInfo target = device.app().getPackageManager().resolveActivity(link, 0);
        link.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        return link;
    }
}
