// Stand-in for the picture selector library's PictureBaseActivity (the customised 2.x is not
// served by any registry): camera capture and result delivery shared by the picker activities.
package com.luck.picture.lib;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.dialog.PictureCustomDialog;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.model.LocalMediaLoader;
import com.luck.picture.lib.thread.PictureThreadUtils;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.luck.picture.lib.tools.ToastUtils;

import java.util.Arrays;
import java.util.List;

public abstract class PictureBaseActivity extends AppCompatActivity {

    protected static final int REQUEST_CAMERA = 1200;
    protected static final int REQUEST_PERMISSION_CAMERA = 1300;
    private static final String STATE_CAMERA_URI = "picture_camera_uri";

    protected PictureSelectionConfig config;
    /**
     * The MediaStore row the camera app writes to; kept across recreation while the camera runs.
     */
    private Uri cameraUri;
    private boolean delivering;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        config = PictureSelectionConfig.getInstance();
        if (isConfigTheme() && config.themeStyleId != 0) {
            setTheme(config.themeStyleId);
        }
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable(STATE_CAMERA_URI);
        }
    }

    /**
     * Whether the session's theme replaces the manifest one.
     */
    protected boolean isConfigTheme() {
        return true;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_CAMERA_URI, cameraUri);
    }

    /**
     * Starts the system camera for the choose mode: a photo, a video (up to recordVideoSecond) or
     * an audio recording; the result comes to onCaptured or onCaptureCanceled.
     */
    protected void startCamera() {
        if (needsCameraPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
            return;
        }
        Intent intent;
        cameraUri = null;
        if (config.chooseMode == PictureMimeType.TYPE_AUDIO) {
            intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        } else {
            boolean video = config.chooseMode == PictureMimeType.TYPE_VIDEO;
            cameraUri = PictureFileUtils.createCameraOutput(this, video, config.imageFormat);
            if (cameraUri == null) {
                onCameraFailed();
                return;
            }
            intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (video) {
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, config.recordVideoSecond);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            }
        }
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException | SecurityException e) {
            deleteCameraOutput();
            onCameraFailed();
        }
    }

    /**
     * Only an app that declares the CAMERA permission must hold it to start the camera intents.
     */
    private boolean needsCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions != null
                    && Arrays.asList(info.requestedPermissions).contains(Manifest.permission.CAMERA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                ToastUtils.s(this, getString(R.string.picture_camera_permission));
                onCaptureCanceled();
            }
        }
    }

    private void onCameraFailed() {
        ToastUtils.s(this, getString(R.string.picture_camera_fail));
        onCaptureCanceled();
    }

    private void deleteCameraOutput() {
        if (cameraUri != null) {
            ContentResolverCompat.delete(getContentResolver(), cameraUri, null, null);
            cameraUri = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            deleteCameraOutput();
            onCaptureCanceled();
            return;
        }
        // Some camera apps ignore EXTRA_OUTPUT and return their own uri.
        Uri returned = data != null ? data.getData() : null;
        final Uri outputUri = cameraUri;
        final Uri captured;
        if (returned != null && !returned.equals(outputUri)) {
            deleteCameraOutput();
            captured = returned;
        } else {
            captured = outputUri;
        }
        cameraUri = null;
        if (captured == null) {
            onCaptureCanceled();
            return;
        }
        final boolean timed = config.chooseMode == PictureMimeType.TYPE_VIDEO || config.chooseMode == PictureMimeType.TYPE_AUDIO;
        final Context context = getApplicationContext();
        PictureThreadUtils.executeByIo(() -> {
            LocalMedia media = PictureFileUtils.readCaptured(context, captured, timed);
            if (media == null && outputUri != null && outputUri.equals(captured)) {
                // Nothing was written: drop the empty row.
                ContentResolverCompat.delete(context.getContentResolver(), outputUri, null, null);
            }
            PictureThreadUtils.runOnUiThread(() -> {
                if (isFinishing()) {
                    return;
                }
                if (media == null) {
                    onCaptureCanceled();
                } else {
                    onCaptured(media);
                }
            });
        });
    }

    /**
     * A photo, video or recording was taken.
     */
    protected abstract void onCaptured(LocalMedia media);

    /**
     * The camera was left, refused or failed.
     */
    protected abstract void onCaptureCanceled();

    /**
     * Why media can't join the selection (a prompt text), or null when it can.
     */
    static String checkSelectable(Context context, PictureSelectionConfig config, List<LocalMedia> selected, LocalMedia media) {
        if (config.selectionMode == PictureSelectionConfig.SINGLE) {
            return null;
        }
        if (selected.size() >= config.maxSelectNum) {
            return context.getString(R.string.picture_message_max_num, config.maxSelectNum);
        }
        if (config.isWithVideoImage) {
            if (PictureMimeType.isHasVideo(media.getMimeType())) {
                if (config.maxVideoSelectNum <= 0) {
                    return context.getString(R.string.picture_rule);
                }
                int videoCount = 0;
                for (LocalMedia item : selected) {
                    if (PictureMimeType.isHasVideo(item.getMimeType())) {
                        videoCount++;
                    }
                }
                if (videoCount >= config.maxVideoSelectNum) {
                    return context.getString(R.string.picture_message_video_max_num, config.maxVideoSelectNum);
                }
            }
        } else if (!selected.isEmpty() && !PictureMimeType.isSameKind(selected.get(0).getMimeType(), media.getMimeType())) {
            return context.getString(R.string.picture_rule);
        }
        return null;
    }

    protected void showPromptDialog(String content) {
        if (isFinishing()) {
            return;
        }
        final PictureCustomDialog dialog = new PictureCustomDialog(this, R.layout.picture_prompt_dialog);
        TextView btnOk = dialog.findViewById(R.id.btnOk);
        TextView contentTextView = dialog.findViewById(R.id.tv_content);
        contentTextView.setText(content);
        btnOk.setOnClickListener(v -> {
            if (!isFinishing()) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Finishes the session with these media: crops images when enableCrop, makes readable copies
     * when isAndroidQTransform and the file can't be read, marks them original as switched, then
     * gives them to the listener and as the result intent.
     */
    protected void onResult(final List<LocalMedia> result) {
        if (delivering) {
            return;
        }
        delivering = true;
        final boolean original = config.isOriginalControl && config.isCheckOriginalImage;
        final boolean crop = config.enableCrop;
        final boolean transform = config.isAndroidQTransform;
        final int aspectX = config.aspectRatioX;
        final int aspectY = config.aspectRatioY;
        final Context context = getApplicationContext();
        PictureThreadUtils.executeByIo(() -> {
            boolean cropFailed = false;
            for (LocalMedia media : result) {
                media.setOriginal(original);
                if (transform && !PictureFileUtils.canRead(media.getRealPath())
                        && !PictureFileUtils.canRead(media.getAndroidQToPath())) {
                    media.setAndroidQToPath(PictureFileUtils.copyToSandbox(context,
                            LocalMediaLoader.getReadUri(media), media.getMimeType()));
                }
                if (crop && PictureMimeType.isHasImage(media.getMimeType()) && !PictureMimeType.isGif(media.getMimeType())) {
                    String cutPath = PictureFileUtils.cropCenter(context, media, aspectX, aspectY);
                    if (cutPath == null) {
                        cropFailed = true;
                        break;
                    }
                    media.setCut(true);
                    media.setCutPath(cutPath);
                }
            }
            final boolean failed = cropFailed;
            PictureThreadUtils.runOnUiThread(() -> {
                delivering = false;
                if (isFinishing()) {
                    return;
                }
                if (failed) {
                    ToastUtils.s(this, getString(R.string.picture_crop_fail));
                    onCropFailed();
                    return;
                }
                deliver(result);
            });
        });
    }

    /**
     * An image couldn't be cropped; the session goes on.
     */
    protected void onCropFailed() {
    }

    private void deliver(List<LocalMedia> result) {
        OnResultCallbackListener<LocalMedia> listener = PictureSelectionConfig.listener;
        PictureSelectionConfig.listener = null;
        setResult(Activity.RESULT_OK, PictureSelector.putIntentResult(result));
        finish();
        if (listener != null) {
            listener.onResult(result);
        }
    }

    /**
     * Ends the session without a result.
     */
    protected void onCancel() {
        OnResultCallbackListener<LocalMedia> listener = PictureSelectionConfig.listener;
        PictureSelectionConfig.listener = null;
        setResult(Activity.RESULT_CANCELED);
        finish();
        if (listener != null) {
            listener.onCancel();
        }
    }
}
