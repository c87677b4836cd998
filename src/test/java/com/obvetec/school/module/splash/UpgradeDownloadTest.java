package com.obvetec.school.module.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.obvetec.school.R;
import com.obvetec.school.base.utils.Md5Utils;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.Model.StoredFile;
import stubserver.Store;

/**
 * A forced update downloads the new version's file from the server, checks its MD5 and
 * only then asks the system to install it; a file that fails the check is thrown away.
 */
@RunWith(AppTestRunner.class)
public class UpgradeDownloadTest {

    @Test
    public void downloadedPackageIsCheckedBeforeTheInstallRequest() throws Exception {
        Store store = TestServer.get().store();
        store.publishVersion(4030, "1.4.030", "必须更新的版本", 2);
        StoredFile published = store.versionFile();
        String md5 = Md5Utils.md5String(published.data);
        Device device = new Device();
        shadowOf(device.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity splash = device.launch();
        assertTrue(device.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.sdk_btn_ok) != null, 15000));
        Dialog update = ShadowDialog.getLatestDialog();
        // A forced update can't be put off.
        assertEquals(View.GONE, update.findViewById(R.id.sdk_btn_cancel).getVisibility());
        View upgrade = update.findViewById(R.id.sdk_btn_ok);
        File apk = new File(splash.getCacheDir(), md5 + ".apk");

        // The server hands out a damaged file: it fails the check and is deleted.
        store.putFile(published.key, "not the package".getBytes(), published.mimeType);
        upgrade.performClick();
        assertTrue(device.runUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()), 15000));
        device.run(300);
        assertFalse(apk.exists());
        assertEquals(View.VISIBLE, update.findViewById(R.id.sdk_ll_btn).getVisibility());
        assertNull(shadowOf(splash).peekNextStartedActivityForResult());

        // The right file: this app may not install packages yet, so the system setting opens.
        store.putFile(published.key, published.data, published.mimeType);
        upgrade.performClick();
        assertTrue(device.runUntil(() -> ShadowDialog.getLatestDialog() != update, 15000));
        assertEquals(md5, Md5Utils.md5String(Files.readAllBytes(apk.toPath())));
        Flows.tapDialog(device, R.id.btn_pos);
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());

        // The user allows it; the app asks the system to install the checked file.
        shadowOf(splash.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_OK, null);
        device.run(300);
        ShadowActivity.IntentForResult install = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(5601, install.requestCode);
        assertEquals(Intent.ACTION_VIEW, install.intent.getAction());
        assertEquals("application/vnd.android.package-archive", install.intent.getType());
        assertEquals("content://com.obvetec.school.provider/cache/" + md5 + ".apk", install.intent.getData().toString());
    }
}
