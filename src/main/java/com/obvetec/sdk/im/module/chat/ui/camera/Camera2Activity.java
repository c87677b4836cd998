/*
 * Runs a camera screen that previews the device's first camera on a SurfaceView and returns either
 * a still image or a video clip. Opening the surface opens the camera, and opening the camera
 * starts a preview-only capture session. A picture is a pixel copy of what the SurfaceView shows,
 * written as JPEG. Recording prepares a MediaRecorder and then rebuilds the session with the
 * recorder's surface as a second target. Stopping the recording and taking a picture both end the
 * activity with an OK result.
 */
package com.obvetec.sdk.im.module.chat.ui.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.obvetec.sdk.im.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera screen: a preview of the first camera, a picture (the preview's frame, saved as JPEG)
 * or a video (MediaRecorder), returned under "result" as a PictureResult or a VideoResult. Back
 * returns nothing.
 */
public class Camera2Activity extends AppCompatActivity implements SurfaceHolder.Callback {

    /**
     * Bound to the main looper, so camera, session and PixelCopy callbacks all run on the UI
     * thread and can touch the fields and views without locking.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SurfaceView mPreview;
    private Button mRecordButton;
    private CameraDevice mCamera;
    private CameraCaptureSession mSession;
    private MediaRecorder mRecorder;
    private File mVideoFile;
    /**
     * Zero while no recording is running. It is set only after the recording session is configured
     * and the recorder has started.
     */
    private long mRecordStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_sdk_activity_camera2);
        mPreview = findViewById(R.id.sv_camera_preview);
        mPreview.getHolder().addCallback(this);
        findViewById(R.id.btn_camera_take).setOnClickListener(v -> takePicture());
        mRecordButton = findViewById(R.id.btn_camera_record);
        // The first tap starts recording. A tap made after the recorder exists but before
        // mRecordStart is set is ignored, so stop() is never called on a recorder that has not
        // started.
        mRecordButton.setOnClickListener(v -> {
            if (mRecorder == null) {
                startRecord();
            } else if (mRecordStart > 0) {
                stopRecord();
            }
        });
    }

    @SuppressLint("MissingPermission")
    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            // Uses the first camera id. If the list is empty, the index throws
            // ArrayIndexOutOfBoundsException, which is caught below and closes the screen.
            manager.openCamera(manager.getCameraIdList()[0], new CameraDevice.StateCallback() {
                @Override
                public void onOpened(@NonNull CameraDevice camera) {
                    mCamera = camera;
                    // Begins with a preview-only session. startRecord later replaces it with one
                    // that also feeds the recorder.
                    startSession(null);
                }

                @Override
                public void onDisconnected(@NonNull CameraDevice camera) {
                    camera.close();
                    mCamera = null;
                }

                @Override
                public void onError(@NonNull CameraDevice camera, int error) {
                    camera.close();
                    mCamera = null;
                    finish();
                }
            }, mHandler);
        } catch (CameraAccessException | ArrayIndexOutOfBoundsException e) {
            finish();
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        if (mCamera != null) {
            mCamera.close();
            mCamera = null;
        }
    }

    /** Shows the preview, and with a recorder's surface also records into it. */
    private void startSession(Surface recordSurface) {
        List<Surface> targets = new ArrayList<>();
        targets.add(mPreview.getHolder().getSurface());
        if (recordSurface != null) {
            targets.add(recordSurface);
        }
        try {
            // Creating a new session on the same device replaces the one made earlier, which is
            // how the switch from preview to recording works.
            mCamera.createCaptureSession(targets, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    mSession = session;
                    try {
                        // TEMPLATE_RECORD is used only when a recorder surface is present. The
                        // same request targets every surface, so the preview keeps showing while
                        // recording.
                        CaptureRequest.Builder request = mCamera.createCaptureRequest(recordSurface == null
                                ? CameraDevice.TEMPLATE_PREVIEW : CameraDevice.TEMPLATE_RECORD);
                        for (Surface target : targets) {
                            request.addTarget(target);
                        }
                        session.setRepeatingRequest(request.build(), null, mHandler);
                    } catch (CameraAccessException e) {
                        finish();
                        return;
                    }
                    // The recorder starts only after the repeating request is running, so frames
                    // are already flowing into its surface. Setting the start time here is what
                    // enables the stop tap.
                    if (recordSurface != null) {
                        mRecorder.start();
                        mRecordStart = SystemClock.elapsedRealtime();
                        mRecordButton.setText(R.string.im_sdk_camera_stop);
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    finish();
                }
            }, mHandler);
        } catch (CameraAccessException e) {
            finish();
        }
    }

    private void takePicture() {
        // Captures the SurfaceView's current contents at the view's own pixel size, not a
        // full-resolution camera capture.
        Bitmap frame = Bitmap.createBitmap(mPreview.getWidth(), mPreview.getHeight(), Bitmap.Config.ARGB_8888);
        PixelCopy.request(mPreview, frame, result -> {
            // If the copy or the file write fails, the method returns and the activity stays open,
            // so the user can try again.
            if (result != PixelCopy.SUCCESS) {
                return;
            }
            // The name is built from epoch milliseconds, and the file goes in the app-specific
            // pictures directory.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                return;
            }
            finishWith(new PictureResult(Uri.fromFile(file)));
        }, mHandler);
    }

    private void startRecord() {
        mVideoFile = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), "VID_" + System.currentTimeMillis() + ".mp4");
        mRecorder = new MediaRecorder();
        // MediaRecorder requires this order: sources first, then output format, then file, size,
        // rate and encoders, and finally prepare. Moving setOutputFormat after the encoder calls
        // would make them throw.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(mVideoFile.getAbsolutePath());
        // Records 1280x720 H.264 at 30 fps and 4,000,000 bit/s, with AAC audio from the
        // microphone.
        mRecorder.setVideoEncodingBitRate(4_000_000);
        mRecorder.setVideoFrameRate(30);
        mRecorder.setVideoSize(1280, 720);
        mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            // On failure the recorder is released and nulled, so the next tap on the record button
            // tries again from scratch.
            releaseRecorder();
            return;
        }
        startSession(mRecorder.getSurface());
    }

    private void stopRecord() {
        // Gives the elapsed milliseconds since the recorder started. For example, a start at 10000
        // and a stop at 25500 gives 15500.
        int totalTime = (int) (SystemClock.elapsedRealtime() - mRecordStart);
        // The session is closed before stop(), so the camera no longer pushes frames into the
        // recorder's surface as it finalizes the file.
        mSession.close();
        mRecorder.stop();
        releaseRecorder();
        finishWith(new VideoResult(Uri.fromFile(mVideoFile), totalTime, null));
    }

    private void releaseRecorder() {
        mRecorder.release();
        mRecorder = null;
        // Resetting the start time and the recorder field returns the button logic to the state
        // where a tap starts a new recording.
        mRecordStart = 0;
    }

    private void finishWith(Parcelable result) {
        // Callers read the PictureResult or VideoResult back under the "result" extra.
        setResult(RESULT_OK, new Intent().putExtra("result", result));
        finish();
    }

    @Override
    protected void onDestroy() {
        // A recording still held when the activity is destroyed is released here and nothing is
        // returned for it.
        if (mRecorder != null) {
            releaseRecorder();
        }
        super.onDestroy();
    }
}
