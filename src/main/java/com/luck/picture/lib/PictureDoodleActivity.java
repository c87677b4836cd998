/*
 * Opens one media item in the inherited doodle editor and saves the drawn bitmap as a JPEG in
 * app-private storage. onCreate reads the item from the "media" extra and picks its source file:
 * the edit path if the item is marked edited, else the real path, else the plain path.
 * onOutputDoodle writes the bitmap on a new thread, then posts back to the UI thread. On success
 * it returns the updated item with RESULT_OK; on an IOException it shows a toast. Both posted
 * steps do nothing once the activity is finishing.
 */
package com.luck.picture.lib;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.thread.PictureThreadUtils;
import com.luck.picture.lib.tools.ToastUtils;
import com.obvetec.sdk.doodle.DoodleActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictureDoodleActivity extends DoodleActivity {
    private LocalMedia localMedia;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // If the extra is missing, or no path is set, nothing is loaded into the editor.
        localMedia = getIntent().getParcelableExtra("media");
        if (localMedia != null) {
            String path = null;
            if (localMedia.isEdit()) {
                path = localMedia.getEditPath();
            }
            if (path == null) {
                path = localMedia.getRealPath();
            }
            if (path == null) {
                path = localMedia.getPath();
            }
            if (path != null) {
                initDoodle(Uri.fromFile(new File(path)));
            }
        }
    }

    @Override
    public void onOutputDoodle(Bitmap bitmap) {
        // Compression and disk writes run off the UI thread; onSaveComplete and onSaveError post
        // their UI work back through PictureThreadUtils.
        new Thread(() -> {
            File saveFile = getSaveFile();
            try (FileOutputStream fos = new FileOutputStream(saveFile)) {
                // Quality 100 is the JPEG maximum; the boolean result of compress is not checked,
                // so only an IOException from opening or writing the stream reaches onSaveError.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                onSaveComplete(saveFile);
            } catch (IOException e) {
                onSaveError();
            }
        }).start();
    }

    private File getSaveFile() {
        File filesDir = new File(getFilesDir(), "doodle");
        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }
        // Names the file after the current time in milliseconds under files/doodle. If that name
        // is taken, the method calls itself again until the clock gives an unused name.
        File cacheFile = new File(filesDir, System.currentTimeMillis() + ".jpeg");
        if (cacheFile.exists()) {
            return getSaveFile();
        }
        return cacheFile;
    }

    @Override
    public void onCompleteClick() {
        // isNotOp comes from the base class; when it is true the screen closes with no result set,
        // otherwise the inherited save() is called.
        if (isNotOp()) {
            finish();
        } else {
            save();
        }
    }

    private void onSaveComplete(File file) {
        PictureThreadUtils.runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }
            // The edit flag and edit path let the preview strip and preData prefer this new file
            // over the item's original path.
            localMedia.setEdit(true);
            localMedia.setEditPath(file.getPath());
            setResult(RESULT_OK, new Intent()
                    .putExtra("media", localMedia));
            finish();
        });
    }

    private void onSaveError() {
        PictureThreadUtils.runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }
            ToastUtils.s(this, "保存失败");
        });
    }
}
