/*
 * Publishes version 1.4.029 with release notes on the stub server before launch, then walks the
 * splash through the update path. The first stop is the storage-permission dialog; the test
 * accepts it and delivers a grant by hand. It then checks the update dialog's title, notes and
 * visible later button, and that the same splash stays current while the dialog waits. Tapping
 * later must lead on to the guide.
 */
package com.obvetec.school.module.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start checks the server for a newer version; while the update dialog shows, the
 * way to the login waits, and "later" lets it go on.
 */
@RunWith(AppTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void newerVersionShowsTheUpdateDialogAndHoldsTheLogin() throws Exception {
        // The version is published before the device launches, so the start's update check finds
        // it.
        TestServer.get().store().publishVersion(4029, "1.4.029", "修复了作业列表的显示问题", 1);
        Device device = new Device();
        Activity splash = device.launch();

        // Storage access is asked for first; the user agrees and the system grants it.
        assertTrue(device.runUntil(() -> dialogShows("更新app，需要手机存储读写权限"), 15000));
        Flows.tapDialog(device, R.id.btn_pos);
        // This takes the last permission request the splash made; the test expects its request
        // code to be 5501.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(5501, request.requestCode);
        // Robolectric does not answer permission requests on its own. The test grants the
        // permissions to the app and then passes the result to the activity itself.
        shadowOf(device.app()).grantPermissions(request.requestedPermissions);
        // The results array has two grants, one for each permission the test expects the request
        // to hold.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        device.run(300);

        // After the grant, the newest dialog is the update dialog rather than the permission
        // dialog.
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals("版本更新", ((TextView) update.findViewById(R.id.sdk_tv_title)).getText().toString());
        String info = ((TextView) update.findViewById(R.id.sdk_tv_update_info)).getText().toString();
        assertTrue(info, info.contains("1.4.029") && info.contains("修复了作业列表的显示问题"));
        View later = update.findViewById(R.id.sdk_btn_cancel);
        assertEquals(View.VISIBLE, later.getVisibility());

        // The way on waits for the user's answer.
        device.run(5000);
        // Five seconds with the dialog open and the same splash instance still current show that
        // navigation waits for an answer.
        assertTrue(device.current() == splash);

        later.performClick();
        assertTrue(device.runUntil(() -> device.current() instanceof GuideActivity, 15000));
    }

    /**
     * Returns true only when the newest dialog is showing and its sdk_tv_msg view holds exactly
     * this text. It returns false when there is no dialog, when the dialog is hidden or when the
     * dialog has no such view, which suits repeated polling by runUntil.
     */
    private static boolean dialogShows(String message) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            return false;
        }
        TextView msg = d.findViewById(R.id.sdk_tv_msg);
        return msg != null && message.contentEquals(msg.getText());
    }
}
