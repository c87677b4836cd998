/*
 * Shows one chat image full screen and can fetch its original file, either to display it or to
 * copy it into the gallery. createInstance puts the media info into the arguments, and
 * onViewCreated reads it back and picks a local file, thumbnail URL or original URL for the
 * ImageDelegate. downImage fetches the original as a file through Glide, then stores the new local
 * path in the database, on the media object and in the host activity, and optionally hands the
 * file to FileSaver on the io scheduler. Progress reaches the screen through the statusText
 * LiveData, whose TextView comes from setStateTv. onDestroyView runs releaseData, which cancels
 * pending subscriptions and drops that TextView.
 */
package com.obvetec.sdk.im.module.chat.ui.media.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.common.utils.FileUtils;
import com.obvetec.sdk.im.core.utils.EmptySingleObserver;
import com.obvetec.sdk.im.database.LocalDBManager;
import com.obvetec.sdk.im.database.dao.FileDao;
import com.obvetec.sdk.im.database.po.MediaInfoPo;
import com.obvetec.sdk.im.module.chat.FileSaver;
import com.obvetec.sdk.im.module.chat.ui.media.FragmentUserVisible;
import com.obvetec.sdk.im.module.chat.ui.media.MediaPreviewActivity;
import com.obvetec.sdk.im.module.chat.ui.media.entity.IMediaInfo;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

public class MediaPreviewImageV2Fragment extends Fragment implements IMediaPreviewFragment {

    /**
     * 默认使用 "jpeg" 后缀。
     */
    private String ext = "jpeg";
    /**
     * Assigned in onViewCreated; the visibility callback and the download callbacks both use it,
     * so it is null until the view exists.
     */
    private ImageDelegate imageDelegate;
    /**
     * An empty string hides the status view and any other text shows it; postValue lets download
     * callbacks set it from any thread, and the observer only receives values while the view
     * lifecycle is active.
     */
    private final MutableLiveData<String> statusText = new MutableLiveData<>("");
    private boolean isDownloading;

    /**
     * Fed by setUserVisibleHint, onStart and onPause; whenever it reports the page as not visible,
     * the delegate's shown image state is reset.
     */
    private final FragmentUserVisible fragmentUserVisible = new FragmentUserVisible() {
        @Override
        public void onUserVisibleChanged(boolean isFirstVisible, boolean isVisible, boolean invokeResumeOrPause) {
            if (!isVisible) {
                imageDelegate.reset();
            }
        }
    };
    protected TextView statusTextView;
    protected IMediaInfo mIMediaInfo;
    /**
     * Cancelled and cleared in releaseData.
     */
    protected Disposable mWaitCacheDisposable;
    /**
     * Set in onSubscribe of the gallery save so releaseData can cancel a save still running when
     * the view goes away.
     */
    protected Disposable mSaveDisposable;

    /**
     * The key "media_info" must match the one onViewCreated reads; putSerializable accepts the
     * info object because IMediaInfo is Serializable.
     */
    public static MediaPreviewImageV2Fragment createInstance(IMediaInfo mediaInfoJson) {
        MediaPreviewImageV2Fragment fragment = new MediaPreviewImageV2Fragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("media_info", mediaInfoJson);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.obvetec.sdk.im.R.layout.im_sdk_fragment_preview_image, container, false);
    }


    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 初始化视图并设置LiveData观察
        ImageDelegate imageDelegate = new ImageDelegate(getActivity(),
                getViewLifecycleOwner(),
                view.findViewById(com.obvetec.sdk.im.R.id.largeImageView),
                view.findViewById(com.obvetec.sdk.im.R.id.gifImageView)
        );
        this.imageDelegate = imageDelegate;
        // A long press opens the host activity's more-actions handler; returning false leaves the
        // event unconsumed.
        imageDelegate.setOnLongClickListener(v -> {
            if (getContext() instanceof MediaPreviewActivity) {
                ((MediaPreviewActivity) getContext()).onMoreActionClick(v);
            }
            return false;
        });

        // A tap on the image closes the whole preview activity, not just this page.
        imageDelegate.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View view) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        // Reads back the object stored by createInstance.
        mIMediaInfo = getArguments() != null ? (IMediaInfo) getArguments().getSerializable("media_info") : null;

        statusText.observe(getViewLifecycleOwner(), s -> {
            if (TextUtils.isEmpty(s)) {
                if (statusTextView != null) {
                    statusTextView.setVisibility(View.GONE);
                }
            } else {
                statusTextView.setText(s);
                statusTextView.setVisibility(View.VISIBLE);
            }
        });
        //判断本地文件是否存在
        File file = FileUtils.checkFile(mIMediaInfo.getMediaLocalPath());
        if (file != null) {
            imageDelegate.loadSource(Uri.fromFile(file).toString());
        } else if (!TextUtils.isEmpty(mIMediaInfo.getMediaThumbUrl())) {
            imageDelegate.loadSource(mIMediaInfo.getMediaThumbUrl());
        } else {
            imageDelegate.loadSource(mIMediaInfo.getMediaUrl());
        }

    }


    /**
     * True only when media info exists and FileUtils.checkFile finds a file at its local path.
     */
    public boolean localFileExit() {
        return mIMediaInfo != null && FileUtils.checkFile(mIMediaInfo.getMediaLocalPath()) != null;
    }

    /**
     * Runs from onDestroyView; disposing stops a pending save from firing its callbacks after the
     * view is gone, and nulling statusTextView keeps the fragment from holding a view that was
     * removed.
     */
    void releaseData() {
        if (mWaitCacheDisposable != null) {
            mWaitCacheDisposable.dispose();
            mWaitCacheDisposable = null;
        }
        if (mSaveDisposable != null) {
            mSaveDisposable.dispose();
            mSaveDisposable = null;
        }
        isDownloading = false;
        statusTextView = null;
    }

    /**
     * Visibility for pager pages is reported here, as well as through onStart and onPause.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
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
        releaseData();
    }


    /**
     * Downloads the original with isSaveLocal false, so on success the image view switches to the
     * original URL instead of saving a copy.
     */
    public void showFullImageAction() {
        TipHelper.showProgressDialog(getActivity(), com.obvetec.sdk.im.R.string.im_sdk_tip_loading, false);
        statusText.postValue(getString(com.obvetec.sdk.im.R.string.im_sdk_message_status_downloading));
        downImage(mIMediaInfo.getMediaUrl(), false);
    }

    /**
     * 下载原图并保存图片
     */
    public synchronized void onSaveImgToLocalAction() {
        TipHelper.showProgressDialog(getActivity(), com.obvetec.sdk.im.R.string.im_sdk_tip_loading, false);
        statusText.postValue(getString(com.obvetec.sdk.im.R.string.im_sdk_message_status_downloading));
        downImage(mIMediaInfo.getMediaUrl(), true);
    }

    /**
     * Glide.with on the application context ties the request to the application lifecycle rather
     * than this fragment's, so callbacks can arrive after the fragment is detached; that is why
     * onResourceReady checks isAdded before touching the delegate.
     */
    protected void downImage(String url, boolean isSaveLocal) {
        Glide.with(IMSdkManager.getApp())
                .asFile()
                .load(url)
                .into(new CustomTarget<File>() {
                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                        TipHelper.dismissProgressDialog();
                        if (!isSaveLocal && isAdded()) {
                            imageDelegate.loadSource(url);
                        }

                        // Only MediaInfoPo carries a message id and a settable local path, so
                        // other IMediaInfo types skip the database and activity updates.
                        if (mIMediaInfo instanceof MediaInfoPo) {
                            // The database write runs on its own thread so it does not block the
                            // Glide callback thread.
                            new Thread(() -> {
                                FileDao fileDao = LocalDBManager.getInstance().fileDao();
                                // With the default "jpeg" extension the two-argument update is
                                // used; only "gif" also stores the extension.
                                if ("gif".equals(ext)) {
                                    fileDao.updateLocalPathByMsgId(((MediaInfoPo) mIMediaInfo).getMsgId(), resource.getAbsolutePath(), ext);
                                } else {
                                    fileDao.updateLocalPathByMsgId(((MediaInfoPo) mIMediaInfo).getMsgId(), resource.getAbsolutePath());
                                }
                            }).start();

                            ((MediaInfoPo) mIMediaInfo).setLocalPath(resource.getAbsolutePath());
                            // Hands the updated object to the activity so it holds the new local
                            // path too.
                            FragmentActivity activity = getActivity();
                            if (activity instanceof MediaPreviewActivity) {
                                ((MediaPreviewActivity) activity).updateMediaInfo(((MediaInfoPo) mIMediaInfo));
                            }
                        }
                        // Both branches clear the status text; only the save branch also copies
                        // the file to the gallery.
                        if (isSaveLocal) {
                            saveImgToLocal(resource);
                            statusText.postValue("");
                        } else {
                            statusText.postValue("");
                        }

                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        TipHelper.dismissProgressDialog();
                        // When the target is cleared the status shows the full-image label again
                        // and the progress dialog is closed.
                        statusText.postValue(IMSdkManager.getApp().getString(com.obvetec.sdk.im.R.string.im_sdk_button_full_image));
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // After a failure the status shows the full-image label again, next to the
                        // download-failed toast.
                        statusText.postValue(IMSdkManager.getApp().getString(com.obvetec.sdk.im.R.string.im_sdk_button_full_image));
                        TipHelper.showToast(IMSdkManager.getApp().getString(com.obvetec.sdk.im.R.string.im_sdk_toast_download_fail));
                        TipHelper.dismissProgressDialog();
                    }


                });
    }

    /**
     * 保存到本地
     */
    protected void saveImgToLocal(File resource) {
        // The name is the current time in milliseconds plus the extension, so a clock reading of
        // 1000 gives "1000.jpeg".
        String fileName = System.currentTimeMillis() + "." + ext;
        // The copy runs on the io scheduler and its result is handled on the main thread, where
        // the toasts and dialog are touched.
        FileSaver.saveImageToDCIM(resource, fileName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptySingleObserver<Uri>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        mSaveDisposable = d;
                    }

                    @Override
                    public void onSuccess(@NonNull Uri s) {
                        isDownloading = false;
                        // The saved file name is appended to the success message so the user can
                        // find the image.
                        TipHelper.showToast(IMSdkManager.getApp().getString(com.obvetec.sdk.im.R.string.im_sdk_toast_save_image_to_local) + fileName);
                        TipHelper.dismissProgressDialog();
                        mSaveDisposable = null;
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        isDownloading = false;
                        TipHelper.showToast(IMSdkManager.getApp().getString(com.obvetec.sdk.im.R.string.im_sdk_toast_save_fail));
                        TipHelper.dismissProgressDialog();
                        // Clearing the field after completion leaves releaseData nothing to
                        // cancel.
                        mSaveDisposable = null;
                    }
                });
    }

    /**
     * Gives the statusText observer its target view; releaseData sets it back to null.
     */
    public void setStateTv(TextView statusTextView) {
        this.statusTextView = statusTextView;

    }

    @Override
    public IMediaInfo getMediaInfo() {
        return mIMediaInfo;
    }


}
