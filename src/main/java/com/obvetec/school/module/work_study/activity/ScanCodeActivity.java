/*
 * Shows a camera preview on a SurfaceView and decodes its frames with ZXing on one background
 * thread, or decodes a picture picked from the gallery on the main thread. The camera opens in
 * onResume once permission is held and is released in onPause. The preview starts when both the
 * camera is open and the surface exists, started by whichever of openCamera and surfaceCreated
 * comes second. Every decoded text goes through onCodeFound, which either refuses it or sets
 * mDone, releases the camera and finishes with the result. mDone then stops further opens, frames
 * and results. scanFrame and scanBitmap run the same decode-and-check path at once on the caller's
 * thread.
 */
package com.obvetec.school.module.work_study.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.obvetec.school.R;
import com.obvetec.school.common.Constants;
import com.obvetec.sdk.base.mvp.BaseTitleBarActivity;
import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.base.widget.utils.TipHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Scans a class QR code, from the camera or from a picture of the album ("相册" in the title
 * bar). The first code that holds a class command (Constants.EXTRA_STRING_CLASS_COMMAND followed
 * by the class id) is returned as the result text under Constants.EXTRA_STR_CLASS_COMMAND; other
 * codes are refused with a toast and scanning goes on.
 */
public class ScanCodeActivity extends BaseTitleBarActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /** Longest side a picture is scaled down to before decoding. */
    private static final int MAX_PICTURE_SIDE = 1024;
    /**
     * choosePreviewSize looks for the supported size whose pixel count is nearest 1280x720 =
     * 921,600. It compares only area, not aspect ratio.
     */
    private static final int PREFERRED_PREVIEW_WIDTH = 1280;
    private static final int PREFERRED_PREVIEW_HEIGHT = 720;

    /**
     * Shared by every decode on any thread. It asks for QR codes only, reads their text as UTF-8
     * and sets TRY_HARDER for a slower, more thorough search. It is filled once in the static
     * block below and only read afterwards.
     */
    private static final Map<DecodeHintType, Object> HINTS = new EnumMap<>(DecodeHintType.class);

    static {
        HINTS.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        HINTS.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    /**
     * Camera state below is touched from the lifecycle and surface callbacks. The two volatile
     * flags are also read around the decoder thread.
     */
    private SurfaceView mPreviewView;
    private TextView mTvScanDes;
    private Camera mCamera;
    /**
     * The preview size the camera reports after setParameters, used to wrap each NV21 frame. It is
     * 0 until openCamera succeeds, and onPreviewFrame skips frames while it is 0.
     */
    private int mPreviewWidth, mPreviewHeight;
    /**
     * True between surfaceCreated and surfaceDestroyed. It lets openCamera start the preview at
     * once when the surface already exists.
     */
    private boolean mSurfaceReady;
    /**
     * A single worker, so at most one frame is decoded at a time. onDestroy shuts it down with
     * shutdownNow, which also tries to interrupt a running decode.
     */
    private final ExecutorService mDecoder = Executors.newSingleThreadExecutor();
    /** A frame is being decoded; frames that arrive meanwhile are dropped. */
    private volatile boolean mDecoding;
    /**
     * Set only in onCodeFound once a class command is accepted, and never cleared. After that
     * openCamera returns early, frames are dropped and onCodeFound returns false.
     */
    private volatile boolean mDone;
    /** The last refused code, so the toast is not repeated for every frame that shows it. */
    private String mLastRefused;
    /**
     * The permission is requested at most once per activity instance. After a denial, later
     * onResume calls do not ask again, and the album stays the way to scan.
     */
    private boolean mPermissionRequested;

    /**
     * Must be registered as a field initializer, before the activity is started. On a grant it
     * opens the camera; on a denial it points the user to the album menu.
     */
    private final ActivityResultLauncher<String> mCameraPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
                if (granted) {
                    openCamera();
                } else {
                    mTvScanDes.setText("未获得相机权限，可点击右上角从相册选择二维码图片");
                }
            });

    /**
     * GetContent hands back the chosen Uri, or null when the picker is cancelled.
     */
    private final ActivityResultLauncher<String> mPickPictureLauncher =
            registerForActivityResult(new ActivityResultContracts.GetContent(), this::onPicturePicked);

    /**
     * @param scanDes hint shown under the finder
     */
    public static Intent redirectTo(Context context, String scanDes) {
        // initData reads this hint; a missing or empty hint falls back to the default text.
        Intent intent = new Intent(context, ScanCodeActivity.class);
        intent.putExtra(Constants.EXTRA_STR_SCANDES, scanDes);
        return intent;
    }

    /**
     * The cast selects the Context overload, so this call does not recurse into itself.
     */
    public static Intent redirectTo(FragmentActivity activity, String scanDes) {
        return redirectTo((Context) activity, scanDes);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_scan_code;
    }

    @Override
    protected String getTitleBarText() {
        return "扫一扫";
    }

    @Override
    protected String getRightMenuTitle() {
        return "相册";
    }

    @Override
    protected void onClickRightMenuAction() {
        // Opens the system picker for any image MIME type; the result arrives in onPicturePicked.
        mPickPictureLauncher.launch("image/*");
    }

    @Override
    protected void initViews() {
        super.initViews();
        mPreviewView = findViewById(R.id.sv_scan_preview);
        mTvScanDes = findViewById(R.id.tv_scan_des);
        View frame = findViewById(R.id.v_scan_frame);
        // The finder frame gets a transparent fill and a 2dp outline in the primary colour, so the
        // preview stays visible inside it.
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.TRANSPARENT);
        border.setStroke(Dimens.dpToPx(this, 2), ContextCompat.getColor(this, R.color.colorPrimary));
        frame.setBackground(border);
        // The surface callbacks drive when the preview starts and stops.
        mPreviewView.getHolder().addCallback(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        String des = getIntent().getStringExtra(Constants.EXTRA_STR_SCANDES);
        mTvScanDes.setText(TextUtils.isEmpty(des) ? "将二维码放入框内，即可自动扫描" : des);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The permission is checked on every resume, because onPause released the camera.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else if (!mPermissionRequested) {
            mPermissionRequested = true;
            mCameraPermissionLauncher.launch(Manifest.permission.CAMERA);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released on every pause and reopened by onResume.
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDecoder.shutdownNow();
    }

    private void openCamera() {
        // Returns when a camera is already open or a result has already been returned.
        if (mCamera != null || mDone) {
            return;
        }
        try {
            // Camera.open() opens the first back-facing camera and returns null on a device
            // without one.
            mCamera = Camera.open();
            if (mCamera == null) {
                mTvScanDes.setText("没有可用的相机，可点击右上角从相册选择二维码图片");
                return;
            }
            Camera.Parameters parameters = mCamera.getParameters();
            // For example, with supported sizes 1920x1080 (2,073,600 pixels, off by 1,152,000) and
            // 1280x960 (1,228,800 pixels, off by 307,200), 1280x960 is chosen. A null result keeps
            // the camera's default size.
            Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous picture focus is set only when the camera lists it; otherwise the default
            // focus mode stays.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            mCamera.setParameters(parameters);
            // The size is read back from the camera after setParameters, so the frame dimensions
            // match what the camera will actually deliver.
            Camera.Size previewSize = mCamera.getParameters().getPreviewSize();
            mPreviewWidth = previewSize.width;
            mPreviewHeight = previewSize.height;
            // The back camera's sensor is landscape; the screen is portrait.
            mCamera.setDisplayOrientation(90);
            // Every preview frame is delivered to onPreviewFrame.
            mCamera.setPreviewCallback(this);
            // If the surface does not exist yet, surfaceCreated starts the preview later.
            if (mSurfaceReady) {
                startPreview(mPreviewView.getHolder());
            }
        } catch (RuntimeException e) {
            releaseCamera();
            mTvScanDes.setText("相机打开失败，可点击右上角从相册选择二维码图片");
        }
    }

    /** The supported size nearest to 1280x720 in area. */
    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        // A null list yields null, so openCamera leaves the preview size unset.
        if (sizes == null) {
            return null;
        }
        Camera.Size best = null;
        long target = (long) PREFERRED_PREVIEW_WIDTH * PREFERRED_PREVIEW_HEIGHT;
        for (Camera.Size s : sizes) {
            // The strict less-than keeps the first of two equally distant sizes. The long
            // arithmetic keeps width times height from overflowing.
            if (best == null || Math.abs((long) s.width * s.height - target)
                    < Math.abs((long) best.width * best.height - target)) {
                best = s;
            }
        }
        return best;
    }

    /**
     * Callers call this only while mCamera is non-null.
     */
    private void startPreview(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            mTvScanDes.setText("相机预览失败，可点击右上角从相册选择二维码图片");
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is cleared before stopping, so no frame reaches onPreviewFrame after
            // the release.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Covers the case where the camera opened before the surface existed.
        mSurfaceReady = true;
        if (mCamera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the preview stops here; the camera stays open until onPause.
        mSurfaceReady = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    /**
     * Decodes camera frames one at a time off the main thread.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The frame is dropped when a result is done, a decode is still running, data is missing
        // or the preview size is not known.
        if (mDone || mDecoding || data == null || mPreviewWidth == 0) {
            return;
        }
        mDecoding = true;
        final int width = mPreviewWidth;
        final int height = mPreviewHeight;
        // The bytes and the dimensions are captured now, so the worker decodes its own copy
        // whatever the camera does next.
        final byte[] frame = data.clone();
        mDecoder.execute(() -> {
            String text = decodeFrame(frame, width, height);
            // Back on the UI thread, mDecoding is cleared so the next frame can be taken.
            // onCodeFound runs here because it shows toasts and finishes the activity.
            runOnUiThread(() -> {
                mDecoding = false;
                if (text != null) {
                    onCodeFound(text);
                }
            });
        });
    }

    /**
     * Scans a camera frame at once.
     *
     * @param nv21 the frame in the camera's default NV21 format
     * @return true when it held a class command, which is then returned as the result
     */
    public boolean scanFrame(byte[] nv21, int width, int height) {
        // Decodes on the calling thread without the mDecoding or mDone gate, although onCodeFound
        // still refuses once mDone is set.
        String text = decodeFrame(nv21, width, height);
        return text != null && onCodeFound(text);
    }

    /**
     * Scans a picture at once.
     *
     * @return true when it held a class command, which is then returned as the result
     */
    public boolean scanBitmap(Bitmap bitmap) {
        String text = decodeBitmap(bitmap);
        return text != null && onCodeFound(text);
    }

    private void onPicturePicked(Uri uri) {
        // A null Uri means the user cancelled the picker.
        if (uri == null) {
            return;
        }
        Bitmap bitmap = loadPicture(uri);
        if (bitmap == null) {
            TipHelper.showToast("图片读取失败");
            return;
        }
        String text = decodeBitmap(bitmap);
        if (text == null) {
            TipHelper.showToast("未识别到二维码");
        } else {
            // Clearing mLastRefused makes a refused code in a picked picture always show its
            // toast, even when the camera just refused the same text.
            mLastRefused = null;
            onCodeFound(text);
        }
    }

    /**
     * Works in two passes. The first reads only the picture bounds; the second decodes with a
     * power-of-two sample size. Any IO or runtime failure gives null, which the caller turns into
     * a toast.
     */
    private Bitmap loadPicture(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // The sample size doubles while halving again would still leave the longest side at
            // 1024 or more. For example, a 4000x3000 picture gives 4000/2 = 2000, so the size
            // becomes 2, then 4000/4 = 1000 < 1024 stops the loop. It decodes at about 2000x1500,
            // and decodeBitmap scales it further.
            while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_PICTURE_SIDE) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Returns a class command as the result and closes; refuses any other code.
     *
     * @return true when the text was a class command
     */
    private boolean onCodeFound(String text) {
        // Guards against results that arrive after acceptance, such as a decode that was already
        // queued when a picture was picked.
        if (mDone) {
            return false;
        }
        // Accepts only text that starts with the class command prefix and has at least one more
        // character, the class id. Text equal to the bare prefix is refused.
        if (!text.startsWith(Constants.EXTRA_STRING_CLASS_COMMAND)
                || text.length() == Constants.EXTRA_STRING_CLASS_COMMAND.length()) {
            // Shows the toast once per distinct refused text, because a code held in view is
            // decoded again on frame after frame.
            if (!text.equals(mLastRefused)) {
                mLastRefused = text;
                TipHelper.showToast("不是有效的班级二维码");
            }
            return false;
        }
        // mDone is set before the release, so any later frame or queued result is ignored.
        mDone = true;
        releaseCamera();
        Intent data = new Intent();
        data.putExtra(Constants.EXTRA_STR_CLASS_COMMAND, text);
        setResult(Activity.RESULT_OK, data);
        finish();
        return true;
    }

    /**
     * @return the text of the QR code in an NV21 frame, or null when none is found
     */
    public static String decodeFrame(byte[] nv21, int width, int height) {
        // The Y plane of an NV21 frame takes the first width*height bytes. For 1280x720 the array
        // needs at least 921,600 bytes; a full frame has 1,382,400.
        if (nv21 == null || width <= 0 || height <= 0 || nv21.length < width * height) {
            return null;
        }
        // Only the luminance plane is read, over the whole frame and without a horizontal flip, in
        // the camera's landscape orientation.
        return decode(new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false));
    }

    /**
     * @return the text of the QR code in the picture, or null when none is found
     */
    public static String decodeBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return null;
        }
        Bitmap source = bitmap;
        // Scales the longest side down to 1024. For example, 3000x2000 gives scale 1024/3000 ≈
        // 0.3413, so the result is 1024x683. The Math.max(1, …) calls keep a very thin picture at
        // least 1 pixel wide.
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > MAX_PICTURE_SIDE) {
            float scale = (float) MAX_PICTURE_SIDE / longest;
            source = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        int width = source.getWidth();
        int height = source.getHeight();
        // Reads ARGB pixels in rows of width; RGBLuminanceSource turns them into luminance.
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        return decode(new RGBLuminanceSource(width, height, pixels));
    }

    /** Tries the local-contrast binarizer first, then the global one. */
    private static String decode(LuminanceSource source) {
        // One reader serves both attempts, and reset clears it between them and at the end.
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(HINTS);
        try {
            // HybridBinarizer thresholds local blocks, which copes with uneven lighting. Any
            // ReaderException, whether the code is not found or fails its checksum or format,
            // falls through to the global-histogram attempt.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            reader.reset();
        }
        try {
            // GlobalHistogramBinarizer uses one threshold for the whole image. Any failure here
            // ends with null.
            Result result = reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
