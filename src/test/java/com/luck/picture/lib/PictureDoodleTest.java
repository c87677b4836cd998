/*
 * Drives the picture selector end to end in one test. It stores a single generated picture in a
 * fake media store and opens the album. From there it goes to the preview and then the doodle
 * editor. In the editor it draws a stroke with a chosen colour and size, takes it back, draws
 * again and adds a text item. Robolectric does not pass the editor's result between activities, so
 * the test relays it to the preview by hand. Finally it confirms the preview returns one selected
 * item marked as edited, whose file is a new JPEG.
 */
package com.luck.picture.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.sdk.doodle.DoodleTextDialog;
import com.obvetec.sdk.doodle.DoodleView;
import com.obvetec.sdk.doodle.PickerColorPlaneView;
import com.obvetec.sdk.im.module.chat.mediapicker.GlideEngine;
import com.obvetec.sdk.im.steps.FakeMediaStore;
import com.obvetec.sdk.im.steps.ImSteps;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import cn.hzw.doodle.DoodleItemBase;
import cn.hzw.doodle.DoodleText;
import cn.hzw.doodle.core.IDoodleItem;

/**
 * In the picture selector's preview, edit a picked picture with the doodle
 * editor (brush, colour, size, undo, text) and get the edited file back in the selection.
 */
@RunWith(AppTestRunner.class)
public class PictureDoodleTest {

    @Test
    public void doodleAndTextOnAPickedPictureComeBackAsItsEditedFile() throws Exception {
        TestServer.get();
        Device device = new Device();
        File photo = new File(device.app().getFilesDir(), "photo.png");
        // A 300 by 400 solid blue PNG in the app's files dir is the only picture the album will
        // offer.
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FakeMediaStore.install().addMedia(photo, "image/png", 0);
        // Grants both the newer per-media read permissions and the older storage permission, so
        // the selector finds access granted whichever one it checks.
        shadowOf(device.app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE);
        Flows.loginAsTeacher(device);

        // the album, opened as the chat's 相册 menu opens it (PictureMessageTest covers it)
        PictureSelector.create(device.current())
                .openGallery(PictureMimeType.ofAll())
                .isGif(true)
                .enableEdit(true)
                .isOriginalImageControl(true)
                .theme(com.obvetec.sdk.im.R.style.picture_WeChat_style)
                .maxSelectNum(9)
                .imageFormat("image/jpeg")
                .isAndroidQTransform(true)
                .isCamera(false)
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(103);
        assertTrue(device.runUntil(() -> device.current() instanceof PictureSelectorActivity, 5000));
        RecyclerView grid = device.current().findViewById(R.id.picture_recycler);
        // Exactly one cell is expected: the photo registered in the fake store.
        assertTrue(device.runUntil(() -> grid.getChildCount() == 1, 5000));
        grid.getChildAt(0).performClick();
        assertTrue(device.runUntil(() -> device.current() instanceof PicturePreviewActivity, 5000));
        PicturePreviewActivity preview = (PicturePreviewActivity) device.current();
        View edit = preview.findViewById(R.id.editTextView);
        assertEquals(View.VISIBLE, edit.getVisibility());
        ImSteps.pause(device);
        edit.performClick();
        assertTrue(device.runUntil(() -> device.current() instanceof PictureDoodleActivity, 5000));
        PictureDoodleActivity doodle = (PictureDoodleActivity) device.current();
        // doodleView returns null until a DoodleView is a direct child of the root view, which is
        // the signal that the picture has loaded.
        assertTrue("the picture loads", device.runUntil(() -> doodleView(doodle) != null, 8000));
        DoodleView canvas = doodleView(doodle);
        // stroke derives its touch points from the canvas width and height, so the canvas needs a
        // size first.
        device.run(500);

        // brush, a colour and the large size, then a stroke
        doodle.findViewById(com.obvetec.sdk.doodle.R.id.brushButtonView).performClick();
        device.run(300);
        PickerColorPlaneView picker = doodle.findViewById(com.obvetec.sdk.doodle.R.id.pickColorPanel);
        // Colour panel child 4 is clicked, then the size button, then child 10. The assertions
        // below check the colour and the 13-unit size these picks give.
        picker.getChildAt(4).performClick();
        doodle.findViewById(com.obvetec.sdk.doodle.R.id.sizeChangedButton).performClick();
        picker.getChildAt(8 + 2).performClick();
        device.run(300);
        stroke(canvas);
        assertEquals(1, canvas.getAllItem().size());
        DoodleItemBase line = (DoodleItemBase) canvas.getAllItem().get(0);
        Paint paint = new Paint();
        // The item's colour is applied to a fresh Paint so its ARGB value can be read back.
        line.getColor().config(line, paint);
        assertEquals(0xFF04B10A, paint.getColor());
        // The size is compared as a multiple of the canvas unit size, with a 0.01 tolerance.
        assertEquals(canvas.getUnitSize() * 13, line.getSize(), 0.01f);

        // undo takes the stroke away; draw another
        picker.getChildAt(7).performClick();
        device.run(300);
        assertTrue(canvas.getAllItem().isEmpty());
        // Drawing again leaves the stroke as item 0, so the text added next is expected at index
        // 1.
        stroke(canvas);
        assertEquals(1, canvas.getAllItem().size());

        // 8.2: a text on the picture
        ImSteps.pause(device);
        doodle.findViewById(com.obvetec.sdk.doodle.R.id.textButtonView).performClick();
        device.run(500);
        // The text editor is a dialog fragment, looked up on the device rather than as an
        // activity.
        DoodleTextDialog dialog = ImSteps.fragment(device, DoodleTextDialog.class);
        assertNotNull(dialog);
        ((EditText) dialog.getView().findViewById(com.obvetec.sdk.doodle.R.id.textEditText)).setText("第三题");
        dialog.getView().findViewById(com.obvetec.sdk.doodle.R.id.completeButton).performClick();
        device.run(500);
        List<IDoodleItem> items = canvas.getAllItem();
        assertEquals(2, items.size());
        // Items are kept in drawing order, so the text comes after the stroke.
        assertEquals("第三题", ((DoodleText) items.get(1)).getText());

        // done: the edited picture is written and handed back to the preview
        Intent request = doodle.getIntent();
        ImSteps.pause(device);
        doodle.findViewById(com.obvetec.sdk.doodle.R.id.completeButton).performClick();
        assertTrue(device.runUntil(doodle::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(doodle).getResultCode());
        // Hands the editor's result to the preview, as if it had come back through
        // onActivityResult.
        shadowOf(preview).receiveResult(request, Activity.RESULT_OK, shadowOf(doodle).getResultIntent());
        device.run(500);
        assertTrue(device.current() == preview);
        preview.findViewById(R.id.picture_tv_ok).performClick();
        device.run(300);
        Intent result = shadowOf(preview).getResultIntent();
        // The list returned under EXTRA_SELECT_LIST holds the selection the preview confirms.
        List<LocalMedia> selected = result.getParcelableArrayListExtra(PicturePreviewActivity.EXTRA_SELECT_LIST);
        assertEquals(1, selected.size());
        assertTrue(selected.get(0).isEdit());
        File edited = new File(selected.get(0).getEditPath());
        assertTrue(edited.isFile());
        byte[] jpeg = Files.readAllBytes(edited.toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, which matches imageFormat("image/jpeg")
        // even though the source was a PNG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        // The edit is written to its own file; the original photo path is not reused.
        assertNotEquals(photo.getPath(), edited.getPath());
    }

    /**
     * Only direct children of the root view are searched, and the first DoodleView found is
     * returned.
     */
    private static DoodleView doodleView(FragmentActivity doodle) {
        ViewGroup root = doodle.findViewById(com.obvetec.sdk.doodle.R.id.rootView);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof DoodleView) {
                return (DoodleView) root.getChildAt(i);
            }
        }
        return null;
    }

    private static void stroke(DoodleView canvas) {
        // All events share one down time t, and each event time is an offset from t.
        long t = SystemClock.uptimeMillis();
        float x = canvas.getWidth() / 3f;
        float y = canvas.getHeight() / 3f;
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves, 16 ms apart, each adding 30 px in x and 20 px in y from one third of the
            // canvas, so the stroke ends 150 px right and 100 px down, where ACTION_UP lands.
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x + i * 30, y + i * 20, 0));
        }
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + 150, y + 100, 0));
    }
}
