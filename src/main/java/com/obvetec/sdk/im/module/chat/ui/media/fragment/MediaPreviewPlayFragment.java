/*
 * Shows one chat video in a preview page. It loads a thumbnail over an IjkVideoView, plays a local
 * file when one exists and the remote URL otherwise, and passes player events to a media
 * controller and bottom menu that the host may supply. Visibility signals from setUserVisibleHint,
 * onStart and onPause go to a FragmentUserVisible helper, whose callback pauses or starts
 * playback. Saving starts in onSaveVideoToLocalAction. A local file is copied straight to the
 * gallery. A remote one first waits, polling on a Timer, for the cache file named by an MD5
 * generator to be complete. The isDownloading flag and the two Disposable fields are shared by
 * these steps and are reset when a save attempt ends.
 */
package com.obvetec.sdk.im.module.chat.ui.media.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.danikula.videocache.file.FileNameGenerator;
import com.danikula.videocache.file.Md5FileNameGenerator;
import com.obvetec.sdk.base.utils.LogUtils;
import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.core.client.RealIMClient;
import com.obvetec.sdk.im.core.utils.EmptySingleObserver;
import com.obvetec.sdk.im.module.chat.FileSaver;
import com.obvetec.sdk.im.module.chat.message.resource.LocalFileManager;
import com.obvetec.sdk.im.module.chat.ui.media.FragmentUserVisible;
import com.obvetec.sdk.im.module.chat.ui.media.entity.IMediaInfo;
import com.obvetec.sdk.im.module.chat.ui.media.media.AndroidMediaController;
import com.obvetec.sdk.im.module.chat.ui.media.media.IjkVideoView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class MediaPreviewPlayFragment extends Fragment implements IMediaPreviewFragment {

    private static final String TAG = "MediaPreviewPlayFragment";
    /**
     * Stores the media info in the fragment arguments under "media_info", which keeps it across
     * fragment recreation; initView reads it back with the same key.
     */
    public static MediaPreviewPlayFragment createInstance(IMediaInfo mediaInfo) {
        MediaPreviewPlayFragment fragment = new MediaPreviewPlayFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("media_info", mediaInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Acts only when the helper reports the page visible. With isPause set, it pauses the view and
     * puts the controller into its paused state; otherwise it starts playback. Reports of the page
     * being invisible are ignored.
     */
    private final FragmentUserVisible fragmentUserVisible = new FragmentUserVisible() {
        @Override
        public void onUserVisibleChanged(boolean isFirst, boolean isVisible, boolean isPause) {
            if (isVisible) {
                if (isPause) {
                    if(mVideoView != null){
                        mVideoView.pause();
                    }
                    if(mAndroidMediaController != null){
                        mAndroidMediaController.playPause();
                    }
                } else {
                    if(mVideoView != null){
                        mVideoView.start();
                    }
                }
            }
        }
    };
    /**
     * Set to null by releaseData, which is why later callers check it before use.
     */
    IjkVideoView mVideoView;
    ImageView previewImg;
    /**
     * Supplied by the host through the setters below and possibly never set, so the player
     * callbacks check both for null before touching them.
     */
    protected AndroidMediaController mAndroidMediaController;
    protected View bottomMenuLayout;
    /**
     * Set by stopVideoPlay and cleared by resetView, so each of those runs at most once per
     * stop/reset cycle.
     */
    protected boolean isStop;
    protected IMediaInfo mMediaInfo;

    protected Disposable mWaitCacheDisposable;
    protected  Disposable mSaveDisposable;

    /**
     * Created lazily on the first remote save and reused afterwards, so the cache name is derived
     * the same way each time.
     */
    private FileNameGenerator fileNameGenerator;
    /**
     * Blocks a second save request until the current one reaches success or failure.
     */
    private boolean isDownloading;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.im_sdk_fragment_video_player, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both views must be looked up before initView, which uses them at once.
        mVideoView = view.findViewById(R.id.video_view);
        previewImg = view.findViewById(R.id.imgPreview);
        initView();
    }

    void initView() {
        mMediaInfo = getArguments() != null ? (IMediaInfo) getArguments().getSerializable("media_info") : null;

        // Prefers the thumbnail URL for the still preview and falls back to the media URL when no
        // thumbnail is set.
        if (!TextUtils.isEmpty(mMediaInfo.getMediaThumbUrl())) {
            Glide.with(IMSdkManager.getApp()).load(mMediaInfo.getMediaThumbUrl()).into(previewImg);
        } else {
            Glide.with(IMSdkManager.getApp()).load(mMediaInfo.getMediaUrl()).into(previewImg);
        }

        // The play source comes from getVideoUri, so a downloaded local copy wins over the network
        // URL.
        mVideoView.setVideoURI(getVideoUri());
        mVideoView.setIjkVideoViewListener(new IjkVideoView.IjkVideoViewListener() {
            @Override
            public void onPrepared() {

            }

            @Override
            public void onTouchEvent() {
                // A tap toggles the controller and the bottom menu, each based on its own current
                // state.
                if (mAndroidMediaController != null) {
                    if (mAndroidMediaController.isShowing()) {
                        mAndroidMediaController.hide();
                    } else {
                        mAndroidMediaController.show();
                    }
                }
                if (bottomMenuLayout != null) {
                    if (bottomMenuLayout.getVisibility() == View.VISIBLE) {
                        bottomMenuLayout.setVisibility(View.GONE);
                    } else {
                        bottomMenuLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPlayComplete() {
                if (mAndroidMediaController != null) {
                    mAndroidMediaController.playComplete();
                }
                // When playback ends, the bottom menu is forced visible again whatever its state
                // was.
                if (bottomMenuLayout != null) {
                    bottomMenuLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPlayLoading() {
                if (mAndroidMediaController != null) {
                    mAndroidMediaController.playLoading();
                }
            }

            @Override
            public void onPlayError() {
                if (mAndroidMediaController != null) {
                    mAndroidMediaController.playComplete();
                }
                // The toast appears only while the fragment is resumed, so pages in the background
                // report no errors.
                if (isResumed()) {
                    TipHelper.showToast(getString(R.string.im_sdk_toast_play_error));
                }
            }

            @Override
            public void onPlayStart() {
                if (mAndroidMediaController != null) {
                    mAndroidMediaController.playing();
                }
                // The thumbnail stays over the video for 500 ms after playback starts before it is
                // hidden.
                previewImg.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        previewImg.setVisibility(View.GONE);
                    }
                }, 500);

            }

            @Override
            public void onPlayPause() {
                if (mAndroidMediaController != null) {
                    mAndroidMediaController.playPause();
                }
            }

            @Override
            public void onBufferingUpdate(int process) {
                if (mAndroidMediaController != null) {
                    mAndroidMediaController.updateProgress(process);
                }
            }

        });

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Passes the pager's visibility hint on to the helper, which combines it with the
        // lifecycle calls below.
        fragmentUserVisible.setVisibleToUser(isVisibleToUser);
    }

    @Override
    public void onStart() {
        super.onStart();
        fragmentUserVisible.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        fragmentUserVisible.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Player and pending save work are released together with the view.
        releaseData();
    }

    /**
     * Releases the player and drops the reference. It also disposes the cache wait and the gallery
     * save, so their callbacks no longer run against a destroyed view.
     */
    public void releaseData() {
        if (mVideoView != null) {
            mVideoView.releasePlay();
            mVideoView.release(true);
            mVideoView = null;
        }
        if (mWaitCacheDisposable != null) {
            mWaitCacheDisposable.dispose();
            mWaitCacheDisposable = null;
        }
        if (mSaveDisposable != null) {
            mSaveDisposable.dispose();
            mSaveDisposable = null;
        }
    }


    public IjkVideoView getVideoView() {
        return mVideoView;
    }

    public void setVideoView(IjkVideoView videoView) {
        mVideoView = videoView;
    }

    public void setAndroidMediaController(AndroidMediaController androidMediaController) {
        mAndroidMediaController = androidMediaController;
    }

    public void setBottomMenuLayout(View bottomMenuLayout) {
        this.bottomMenuLayout = bottomMenuLayout;
    }

    public void pauseVideoPlay() {
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    /**
     * Unlike releaseData, it keeps the view reference. This lets resetView give the same view a
     * new source later. The thumbnail is shown again to cover the released player.
     */
    public void stopVideoPlay() {
        if (isStop) {
            return;
        }
        isStop = true;
        previewImg.setVisibility(View.VISIBLE);
        if (mVideoView != null) {
            mVideoView.releasePlay();
            mVideoView.release(true);
        }
    }

    /**
     * Does nothing unless stopVideoPlay ran first. It then reloads the source from getVideoUri,
     * which may now pick a local file downloaded in the meantime.
     */
    public void resetView() {
        if (!isStop) {
            return;
        }
        isStop = false;
        previewImg.setVisibility(View.VISIBLE);
        mVideoView.setVideoURI(getVideoUri());//播放地址
    }

    protected Uri getVideoUri(){
        if(!TextUtils.isEmpty(mMediaInfo.getMediaLocalPath()) && new File(mMediaInfo.getMediaLocalPath()).exists()){
            return Uri.fromFile(new File(mMediaInfo.getMediaLocalPath()));
        }
        return Uri.parse(mMediaInfo.getMediaUrl());
    }


    /**
     * The synchronized modifier plus the flag make repeated taps start only one save.
     */
    public synchronized void onSaveVideoToLocalAction() {
        if (isDownloading) {
            return;
        }
        // The URI scheme picks the branch. The "http" prefix also matches https URLs, and file
        // URIs come from the local-path case of getVideoUri.
        String urlPath = getVideoUri().toString();

        isDownloading = true;
        pauseVideoPlay();
        if (urlPath.startsWith("http")) {
            mAndroidMediaController.showDownloading();
            waitVideoDownload(urlPath);
        } else if (urlPath.startsWith("file")) {
            File sourceFile = null;
            try {
                // Turns the file URI back into a path. A malformed URI lands in the catch block,
                // which clears the flag.
                sourceFile = new File(new URI(urlPath));

                if (!sourceFile.exists()) {
                    TipHelper.showToast(getString(R.string.im_sdk_toast_video_file_no_exists));
                    isDownloading = false;
                    return;
                }

                saveVideoToDCIM(sourceFile);
            } catch (URISyntaxException e) {
                e.printStackTrace();
                isDownloading = false;
            }
        }
    }

    private void waitVideoDownload(String urlPath) {
        // Only one cache wait may be pending; a non-null disposable means one is already polling.
        if (mWaitCacheDisposable != null) {
            return;
        }
        if (fileNameGenerator == null) {
            fileNameGenerator = new Md5FileNameGenerator();
        }
        // Polling runs on the io scheduler and the result is handled on the main thread, where the
        // toasts and views are touched.
        mWaitCacheDisposable = waitCache(fileNameGenerator, urlPath)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((file, throwable) -> {
                    // With this two-argument subscriber an error arrives as a null file, so the
                    // null check selects the failure path.
                    if (file != null) {
                        saveVideoToDCIM(file);
                    } else {
                        TipHelper.showToast(getString(R.string.im_sdk_toast_save_fail));
                        TipHelper.dismissProgressDialog();
                        if (mAndroidMediaController != null) {
                            mAndroidMediaController.downloadComplete();
                        }
                        isDownloading = false;
                    }
                    // Clearing the field lets a later save start a new wait.
                    mWaitCacheDisposable.dispose();
                    mWaitCacheDisposable = null;
                });

    }


    /**
     * Polls the video cache directory every 2000 ms, starting immediately, until the cached file
     * can be judged complete or the wait times out.
     */
    private Single<File> waitCache(FileNameGenerator fileNameGenerator, String url) {
        return Single.create(new SingleOnSubscribe<File>() {
            // Each subscription gets its own timer, cancel flag and poll counter.
            final Timer timer = new Timer();
            private AtomicBoolean cancel = new AtomicBoolean(false);
            private int count = 0;

            @Override
            public void subscribe(@NonNull SingleEmitter<File> emitter) throws Throwable {
                // compareAndSet cancels the timer once even if dispose is called repeatedly, and
                // isDisposed reflects that flag.
                emitter.setDisposable(new Disposable() {
                    @Override
                    public void dispose() {
                        if (cancel.compareAndSet(false, true)) {
                            timer.cancel();
                        }
                    }

                    @Override
                    public boolean isDisposed() {
                        return cancel.get();
                    }
                });
                int i = url.lastIndexOf("/");
                String etag = url.substring(i + 1);
                // The same generator names the finished file, and the ".download" suffix marks a
                // file still being written.
                String fileName = fileNameGenerator.generate(url);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        File downloadFile = new File(LocalFileManager.getCacheDir("video"), fileName + ".download");
                        if(downloadFile.exists()){
                            LogUtils.d(TAG, "缓存下载中，等待...");
                            // Each poll that finds the partial file counts once. The error fires
                            // on the 61st such poll, about 120 s after the first.
                            count++;
                            if(count > 60){
                                timer.cancel();
                                if(!emitter.isDisposed()){
                                    emitter.onError(new Throwable(getString(R.string.im_sdk_toast_save_fail)));
                                }
                            }
                            return;
                        }
                        boolean success = false;
                        File file = new File(LocalFileManager.getCacheDir("video"), fileName);
                        if (file.exists()) {
                            LogUtils.d(TAG, "存在缓存文件");
                            try {
                                // The cached file counts as complete only if its computed etag
                                // equals the one taken from the URL.
                                String lodTagEtag = RealIMClient.getMediaManager().getEtag(file);
                                if (etag.equals(lodTagEtag)) {
                                    LogUtils.d(TAG, "存在缓存是完整文件");
                                    success = true;
                                } else {
                                    LogUtils.d(TAG, "文件不完整");
                                    success = file.createNewFile();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                LogUtils.e(TAG, "文件错误");
                                try {
                                    success = file.createNewFile();
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } else {
                            LogUtils.d(TAG, "缓存文件不存在");
                        }
                        // Emits only if nobody disposed the wait. The timer is cancelled after the
                        // first poll that finds no partial download, so the check is not repeated.
                        if (!emitter.isDisposed()) {
                            if (success) {
                                emitter.onSuccess(file);
                            } else {
                                emitter.onError(new Throwable(getString(R.string.im_sdk_toast_video_create_fail)));
                            }
                            emitter.onSuccess(file);
                        }
                        timer.cancel();
                    }
                }, 0, 2000);
            }
        });

    }

    /**
     * Shows a progress dialog while FileSaver copies the file on the io scheduler. The gallery
     * name is the current time in milliseconds plus ".mp4".
     */
    protected void saveVideoToDCIM(File videoFile) {
        TipHelper.showProgressDialog(getActivity(), getString(R.string.im_sdk_toast_video_saving), false);
        String videoName = System.currentTimeMillis() + ".mp4";
        FileSaver.saveVideoToDCIM(videoFile, videoName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                        new EmptySingleObserver<Uri>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                // Keeps the subscription so releaseData can cancel a save still in
                                // progress.
                                mSaveDisposable = d;
                            }

                            @Override
                            public void onSuccess(@NonNull Uri uri) {
                                // Clears the flag so a new save can start, and tells the user the
                                // saved file name.
                                isDownloading = false;
                                TipHelper.showToast(getString(R.string.im_sdk_toast_save_video_to_local) + videoName);
                                TipHelper.dismissProgressDialog();
                                if(mAndroidMediaController != null){
                                    mAndroidMediaController.downloadComplete();
                                }
                                mSaveDisposable = null;
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                e.printStackTrace();
                                TipHelper.showToast(getString(R.string.im_sdk_toast_save_fail));
                                TipHelper.dismissProgressDialog();
                                if(mAndroidMediaController != null){
                                    mAndroidMediaController.downloadComplete();
                                }
                                isDownloading = false;
                                mSaveDisposable = null;
                            }
                        });
    }

    @Override
    public IMediaInfo getMediaInfo() {
        return mMediaInfo;
    }


}
