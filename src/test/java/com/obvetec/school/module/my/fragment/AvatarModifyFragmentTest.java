package com.obvetec.school.module.my.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelectorActivity;
import com.obvetec.school.MyLocalUserRepository;
import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.my.DeviceMediaStore;
import com.obvetec.school.module.my.MyTab;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import stubserver.Model;
import stubserver.Store;

/**
 * The head on the My tab opens the avatar; "修改" picks a picture from the device's
 * gallery, which is cropped square, uploaded to the storage and set as the avatar.
 */
@RunWith(AppTestRunner.class)
public class AvatarModifyFragmentTest {

    @Test
    public void pickedPictureBecomesTheAvatar() throws Exception {
        Store store = TestServer.get().store();
        Device device = new Device();
        // a photo on the device, and the user's permission to read the pictures
        DeviceMediaStore.install();
        File photo = new File(device.app().getExternalFilesDir(null), "IMG_0001.png");
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, 300, 200);
        g.dispose();
        ImageIO.write(image, "png", photo);
        DeviceMediaStore.addImage(device.app(), photo, "image/png");
        shadowOf(device.app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);

        Flows.loginAsTeacher(device);
        MyTab.tap(device, MyTab.open(device), R.id.iv_my_head);
        AvatarModifyFragment avatar = MyTab.waitFor(device, AvatarModifyFragment.class);
        View modify = avatar.getRightMenuBtn().getView();
        assertEquals("修改", ((TextView) modify).getText().toString());
        modify.performClick();
        assertTrue(device.runUntil(() -> device.current() instanceof PictureSelectorActivity, 3000));

        // the gallery lists the photo after the camera tile; a tap picks it (single choice)
        RecyclerView grid = device.current().findViewById(com.luck.picture.lib.R.id.picture_recycler);
        assertTrue(device.runUntil(() -> grid.getChildCount() == 2, 3000));
        grid.getChildAt(1).performClick();

        MyTab.waitToast(device, "修改成功");
        assertTrue(MyTab.fragment(device, AvatarModifyFragment.class) != null);
        // the server holds the cropped picture as the account's avatar, and the app took its url
        File[] crops = new File(device.app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "crop").listFiles();
        assertEquals(1, crops.length);
        Model.Account account = store.accountByLoginName(Flows.TEACHER);
        assertNotNull(store.file(account.avatar));
        assertArrayEquals(Files.readAllBytes(crops[0].toPath()), store.file(account.avatar).data);
        assertEquals(store.fileUrl(account.avatar), MyLocalUserRepository.getInstance().getUserInfo().getAvatar());
    }
}
