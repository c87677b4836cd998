/*
 * Static helpers that launch PictureSelector screens from a Context that must be an Activity,
 * since each method casts it. Each helper delivers the chosen or captured media to the given
 * callback. Camera launches use request code 909 and gallery launches use request code 188.
 */
package com.obvetec.sdk.im.common.widget.zzbox;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.module.chat.mediapicker.GlideEngine;

public class SelectorUtil {
    //调用相机
    public static void openCamera(Context mContext, OnResultCallbackListener<LocalMedia> callback) {
        // Opens the camera in image mode only. The result arrives as a one-item list in the
        // callback.
        PictureSelector.create((Activity) mContext)
                .openCamera(PictureMimeType.ofImage())
                .forResult(909, callback);
    }

    //调用相册
    public static void openPhoto(Context mContext, int maxcount, OnResultCallbackListener<LocalMedia> callback) {
        // Opens an image-only gallery with GIFs shown, editing and original-image options enabled,
        // and the in-gallery camera button hidden. At most maxcount images can be selected.
        PictureSelector.create((Activity) mContext)
                .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .isGif(true)//是否显示gif
                .enableEdit(true)//是否显示编辑按钮
                .isOriginalImageControl(true)//是否开启原图功能
                .theme(R.style.picture_WeChat_style)// 主题样式设置
                .maxSelectNum(maxcount)// 最大图片选择数量
                .imageFormat(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? "image/jpeg" : ".jpeg")// 拍照保存图片格式
                .isAndroidQTransform(true)// 是否需要处理Android Q 拷贝至应用沙盒的操作
                .isCamera(false)// 是否显示拍照按钮
                .imageEngine(GlideEngine.createGlideEngine()) //设置图片加载引擎
                .forResult(188, callback);
    }

    //录制视频或打开本地的音频、视频
    public static void recordVoiceOrVideo(Context mContext, boolean isFile, boolean isVoice,
                                          int maxSelectVoice, int maxSelectVideo, int maxCount, OnResultCallbackListener<LocalMedia> callback) {
        // isFile chooses between gallery selection and camera recording. maxSelectVoice is passed
        // on as the gallery duration limit whatever the media type, while maxSelectVideo limits
        // only camera recording.
        if (isFile) {
            openVoiceOrVideo(mContext, isVoice, maxSelectVoice, maxCount, callback);
        } else {
            PictureSelector.create((Activity) mContext)
                    .openCamera(PictureMimeType.ofVideo())
                    .recordVideoSecond(maxSelectVideo)// 录制视频秒数
                    .forResult(909, callback);
        }
    }

    //打开手机中的语音或者视频
    public static void openVoiceOrVideo(Context mContext, boolean isVoice, int maxSelect, int maxCount, OnResultCallbackListener<LocalMedia> callback) {

        // Opens a gallery of audio or video only, depending on isVoice. Only items lasting between
        // 1 and maxSelect seconds are listed, and at most maxCount can be selected.
        PictureSelector.create((Activity) mContext)
                .openGallery(isVoice ? PictureMimeType.ofAudio() : PictureMimeType.ofVideo())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .isGif(true)//是否显示gif
                .enableEdit(true)//是否显示编辑按钮
                .isOriginalImageControl(true)//是否开启原图功能
                .theme(R.style.picture_WeChat_style)// 主题样式设置
                .maxSelectNum(maxCount)// 最大选择数量
                .isAndroidQTransform(true)// 是否需要处理Android Q 拷贝至应用沙盒的操作
                .videoMaxSecond(maxSelect)// 显示多少秒以内的视频or音频
                .videoMinSecond(1)// 显示至少多少秒的视频or音频
                .isCamera(false)// 是否显示拍照按钮
                .imageEngine(GlideEngine.createGlideEngine()) //设置图片加载引擎
                .forResult(188, callback);

    }
}
