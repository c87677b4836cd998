/*
 * Handles a ZzResourceBox's add and delete callbacks. Each add button opens a two-option bottom
 * sheet: capture new media, or pick existing media. The chosen option checks runtime permissions
 * with EasyPermissions and then launches a picker or recorder through SelectorUtil or
 * SoundRecordSheetDialog. The resulting local path is handed to a ResourceSevice, which uploads it
 * and updates the box's add buttons. Deletion goes to the same service, and click and long press
 * do nothing. The box's context is cast to both Activity and FragmentActivity, so it must be a
 * FragmentActivity or the casts throw.
 */
package com.obvetec.sdk.im.common.widget.zzbox;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.obvetec.sdk.base.mvp.BaseActivity;
import com.obvetec.sdk.im.common.widget.dialog.CommonSheetDialog;
import com.obvetec.sdk.im.common.widget.dialog.SoundRecordSheetDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Listener bound to one box. The add callbacks choose which sheet to show, and the upload service
 * it owns does all changes to the box's content.
 */
public class DefaultResourceClickListener implements ZzResourceBox.OnResourceClickListener {
    private ZzResourceBox mZzbox;
    /**
     * Created in the constructor for the same box, so uploads and deletes through it act on
     * mZzbox. It also keeps the batch-upload position between calls.
     */
    private ResourceSevice mSevice;

    public DefaultResourceClickListener(ZzResourceBox zzbox) {
        mZzbox = zzbox;
        // The service is built once per listener, so its batch index is shared by every upload
        // this listener starts.
        mSevice = new ResourceSevice(mZzbox);
    }

    @Override
    public void onAddIcon() {
        showUploadIconDialog();
    }

    @Override
    public void onAddVoice() {
        // True selects the voice variant of the shared media sheet; onAddVideo passes false for
        // the video variant.
        showUploadFileDialog(true);
    }

    @Override
    public void onAddVideo() {
        showUploadFileDialog(false);
    }

    @Override
    public void onResourceClick(int index, String path, Bundle args) {

    }

    @Override
    public void onResourceLongPress(int index, String path, Bundle args) {

    }

    @Override
    public void onDeleteClick(int index, String url, Bundle args) {
        // Only the index is passed on. The service removes that item and recalculates which add
        // buttons stay enabled.
        mSevice.delete(index);
    }


    /**
     * 上传图片弹出选择框
     */
    public void showUploadIconDialog() {
        String[] arrays = {"直接拍照", "相册选择"};
        // Builds a sheet whose option positions match the arrays order: 0 is take a photo, 1 is
        // pick from the album.
        CommonSheetDialog fragment = new CommonSheetDialog.Builder((Activity) mZzbox.getContext())
                .setArrays(arrays)
                .addOnSheetSelectListener(new CommonSheetDialog.OnSheetSelectListener() {
                    @Override
                    public void onSelect(int position) {
                        switch (position) {
                            case 0:
                                // When the camera permissions are missing, the request is made and
                                // nothing else happens. The camera is not opened by this call, so
                                // the user has to choose the option again once permission is
                                // granted.
                                if (!EasyPermissions.hasPermissions(mZzbox.getContext(), BaseActivity.mPermCamera)) {
                                    EasyPermissions.requestPermissions((Activity) mZzbox.getContext(), "启用拍照需要文件读写和拍照权限", BaseActivity.PERMISSION_CAERA_AUTH, BaseActivity.mPermCamera);
                                } else {
                                    SelectorUtil.openCamera(mZzbox.getContext(), new OnResultCallbackListener<LocalMedia>() {
                                        @Override
                                        public void onResult(List<LocalMedia> result) {

                                            // Uses only the first item and relies on the camera
                                            // delivering at least one. An empty result list would
                                            // throw here.
                                            LocalMedia media = result.get(0);
                                            if (media != null) {
                                                // Path fallback order: the real path first, then the
                                                // Android Q sandbox copy, then the raw path. Each
                                                // fallback is used only when the previous one is
                                                // null or empty, as TextUtils.isEmpty treats both
                                                // the same.
                                                String path = media.getRealPath();//路径
                                                if (TextUtils.isEmpty(path)) {
                                                    path = media.getAndroidQToPath();
                                                }
                                                if (TextUtils.isEmpty(path)) {
                                                    path = media.getPath();
                                                }
                                                // A single captured photo goes through the
                                                // single-file upload, which inserts it as an image
                                                // when the upload succeeds.
                                                mSevice.uploadRes(ZzResourceBox.ZzResourceBoxType.ICON_TYPE, path);

                                            }

                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                                }
                                break;
                            case 1:
                                if (!EasyPermissions.hasPermissions(mZzbox.getContext(), BaseActivity.mPermPhoto)) {
                                    EasyPermissions.requestPermissions((Activity) mZzbox.getContext(), "查看相册需要文件读写权限", BaseActivity.PERMISSION_PHOTO_AUTH, BaseActivity.mPermPhoto);

                                } else {
                                    // The gallery limit is the remaining image room. For example,
                                    // with a max count of 9 and 3 images already in the box, up to
                                    // 6 can be picked.
                                    SelectorUtil.openPhoto(mZzbox.getContext(), mZzbox.getMaxCount() - mZzbox.getIconAmount(), new OnResultCallbackListener<LocalMedia>() {
                                        @Override
                                        public void onResult(List<LocalMedia> result) {

                                            List<String> pathArr = new ArrayList<>();
                                            // Null entries are skipped, so pathArr can be shorter
                                            // than result. An empty pathArr makes the batch upload
                                            // do nothing.
                                            for (LocalMedia media : result) {
                                                if (media != null) {
                                                    String path = media.getRealPath();//路径
                                                    if (TextUtils.isEmpty(path)) {
                                                        path = media.getAndroidQToPath();//获取Android Q沙盒路径
                                                    }
                                                    if (TextUtils.isEmpty(path)) {
                                                        path = media.getPath();//获取原生路径
                                                    }
                                                    pathArr.add(path);

                                                }


                                            }
                                            // The service keeps its batch position in a field that
                                            // a previous batch leaves at that batch's size. It
                                            // must be reset to 0 before each new batch, or the
                                            // upload would start from a stale index.
                                            mSevice.resetPathLoadIndex();
                                            mSevice.uploadArraysRes(ZzResourceBox.ZzResourceBoxType.ICON_TYPE, pathArr);

                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                                }
                                break;
                            default:
                                break;
                        }
                    }
                })
                .builder();

        // The dialog is shown through the activity's support fragment manager, tagged with its
        // method name.
        fragment.show(((FragmentActivity) mZzbox.getContext()).getSupportFragmentManager(), "showUploadIconDialog");
    }

    /**
     * 上传语音视频
     */
    public void showUploadFileDialog(boolean isVoice) {
        // Option 0 always records. Option 1's label is "file selection" for voice and "album
        // selection" for video, but in both cases it opens the gallery filtered to that media
        // type.
        String[] arrays = {"直接录制", isVoice ? "文件选择" : "相册选择"};
        CommonSheetDialog fragment = new CommonSheetDialog.Builder((Activity) mZzbox.getContext())
                .setArrays(arrays)
                .addOnSheetSelectListener(new CommonSheetDialog.OnSheetSelectListener() {
                    @Override
                    public void onSelect(int position) {
                        switch (position) {
                            case 0:
                                if (isVoice) {
                                    // Voice recording has its own permission set (mPermVoices),
                                    // separate from the video and file permission sets.
                                    if (!EasyPermissions.hasPermissions(mZzbox.getContext(), BaseActivity.mPermVoices)) {
                                        EasyPermissions.requestPermissions((Activity) mZzbox.getContext(), "录制发布语音需要文件读写和录音权限", BaseActivity.PERMISSION_VOICE_AUTH, BaseActivity.mPermVoices);
                                    } else {
                                        SoundRecordSheetDialog fragment = new SoundRecordSheetDialog();
                                        // The recording length limit comes from the box's voice
                                        // maximum, set before the dialog is shown.
                                        fragment.setRecordTime(mZzbox.getVoiceMaxSecond());
                                        fragment.show(((FragmentActivity) mZzbox.getContext()).getSupportFragmentManager(), "SoundRecordSheetDialog");
                                        fragment.addOnRecordCompListener(new SoundRecordSheetDialog.OnRecordCompListener() {
                                            @Override
                                            public void submitFile(File targetFile) {
                                                // The finished recording's file path is uploaded as
                                                // a voice item. A successful upload disables every
                                                // add button.
                                                mSevice.uploadRes(ZzResourceBox.ZzResourceBoxType.VOICE_TYPE, targetFile.getPath());
                                            }
                                        });
                                    }
                                } else {
                                    // Video capture checks mPermVideo. When permission is missing,
                                    // only the request is made and the camera is not opened.
                                    if (!EasyPermissions.hasPermissions(mZzbox.getContext(), BaseActivity.mPermVideo)) {
                                        EasyPermissions.requestPermissions((Activity) mZzbox.getContext(), "录制发布视频需要文件读写和拍照权限", BaseActivity.PERMISSION_VIDEO_AUTH, BaseActivity.mPermVideo);

                                    } else {
                                        // With isFile false, SelectorUtil opens the camera for
                                        // video and uses the fifth argument (the video maximum) as
                                        // the recording length. In this branch isVoice is false,
                                        // so the fourth argument also evaluates to the video
                                        // maximum, and the result is uploaded as VIDEO_TYPE.
                                        SelectorUtil.recordVoiceOrVideo(mZzbox.getContext(), false, isVoice,
                                                isVoice ? mZzbox.getVoiceMaxSecond() : mZzbox.getVideoMaxSecond(),
                                                mZzbox.getVideoMaxSecond(), 1, new OnResultCallbackListener<LocalMedia>() {
                                                    @Override
                                                    public void onResult(List<LocalMedia> result) {
                                                        // As with photos, only the first recorded item is
                                                        // uploaded, and at least one is assumed.
                                                        LocalMedia media = result.get(0);
                                                        if (media != null) {
                                                            String path = media.getRealPath();//路径
                                                            if (TextUtils.isEmpty(path)) {
                                                                path = media.getAndroidQToPath();
                                                            }
                                                            if (TextUtils.isEmpty(path)) {
                                                                path = media.getPath();
                                                            }
                                                            mSevice.uploadRes(isVoice ? ZzResourceBox.ZzResourceBoxType.VOICE_TYPE : ZzResourceBox.ZzResourceBoxType.VIDEO_TYPE, path);

                                                        }
                                                    }

                                                    @Override
                                                    public void onCancel() {

                                                    }
                                                });
                                    }
                                }


                                break;
                            case 1:
                                // Both sub-branches of option 1 check the file permission set and
                                // open the gallery with isFile true and a max count of 1. The
                                // media type and duration limit follow isVoice.
                                if (isVoice) {
                                    if (!EasyPermissions.hasPermissions(mZzbox.getContext(), BaseActivity.mPermFile)) {
                                        // Request codes 304 (audio) and 305 (video) distinguish
                                        // which picker asked for the permission.
                                        EasyPermissions.requestPermissions((Activity) mZzbox.getContext(), isVoice ? "打开本地音频需要文件读写权限" : "打开本地视频需要文件读写权限", isVoice ? 304 : 305, BaseActivity.mPermFile);

                                    } else {
                                        // Opens the audio gallery, limited to clips of 1 to
                                        // getVoiceMaxSecond() seconds, with a single selection.
                                        SelectorUtil.recordVoiceOrVideo(mZzbox.getContext(), true, isVoice,
                                                isVoice ? mZzbox.getVoiceMaxSecond() : mZzbox.getVideoMaxSecond(),
                                                mZzbox.getVideoMaxSecond(), 1, new OnResultCallbackListener<LocalMedia>() {
                                                    @Override
                                                    public void onResult(List<LocalMedia> result) {
                                                        LocalMedia media = result.get(0);
                                                        if (media != null) {
                                                            String path = media.getRealPath();//路径
                                                            if (TextUtils.isEmpty(path)) {
                                                                path = media.getAndroidQToPath();
                                                            }
                                                            if (TextUtils.isEmpty(path)) {
                                                                path = media.getPath();
                                                            }
                                                            // The picked clip is uploaded as VOICE_TYPE in this
                                                            // branch, since isVoice is true here.
                                                            mSevice.uploadRes(isVoice ? ZzResourceBox.ZzResourceBoxType.VOICE_TYPE : ZzResourceBox.ZzResourceBoxType.VIDEO_TYPE, path);

                                                        }
                                                    }

                                                    @Override
                                                    public void onCancel() {

                                                    }
                                                });
                                    }
                                } else {
                                    if (!EasyPermissions.hasPermissions(mZzbox.getContext(), BaseActivity.mPermFile)) {
                                        EasyPermissions.requestPermissions((Activity) mZzbox.getContext(), isVoice ? "打开本地音频需要文件读写权限" : "打开本地视频需要文件读写权限", isVoice ? 304 : 305, BaseActivity.mPermFile);

                                    } else {
                                        // Opens the video gallery, limited to clips of 1 to
                                        // getVideoMaxSecond() seconds, with a single selection.
                                        SelectorUtil.recordVoiceOrVideo(mZzbox.getContext(), true, isVoice,
                                                isVoice ? mZzbox.getVoiceMaxSecond() : mZzbox.getVideoMaxSecond(),
                                                mZzbox.getVideoMaxSecond(), 1, new OnResultCallbackListener<LocalMedia>() {
                                                    @Override
                                                    public void onResult(List<LocalMedia> result) {
                                                        LocalMedia media = result.get(0);
                                                        if (media != null) {
                                                            String path = media.getRealPath();//路径
                                                            if (TextUtils.isEmpty(path)) {
                                                                path = media.getAndroidQToPath();
                                                            }
                                                            if (TextUtils.isEmpty(path)) {
                                                                path = media.getPath();
                                                            }
                                                            // The picked clip is uploaded as VIDEO_TYPE in this
                                                            // branch, since isVoice is false here.
                                                            mSevice.uploadRes(isVoice ? ZzResourceBox.ZzResourceBoxType.VOICE_TYPE : ZzResourceBox.ZzResourceBoxType.VIDEO_TYPE, path);

                                                        }
                                                    }

                                                    @Override
                                                    public void onCancel() {

                                                    }
                                                });
                                    }
                                }

                                break;
                            default:
                                break;
                        }
                    }
                })
                .builder();

        fragment.show(((FragmentActivity) mZzbox.getContext()).getSupportFragmentManager(), "showUploadFileDialog");
    }


}
