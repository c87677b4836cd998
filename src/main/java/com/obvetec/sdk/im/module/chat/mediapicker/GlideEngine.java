/*
 * Image loader handed to the picture selector library. createGlideEngine returns one shared
 * instance built on the first call. Both load methods first check the context with canLoad and, if
 * it passes, start a Glide request scoped to that context.
 */
package com.obvetec.sdk.im.module.chat.mediapicker;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.engine.ImageEngine;
import com.obvetec.sdk.im.R;

/**
 * The picture selector's image loader, backed by Glide. Paths and content uri strings are loaded
 * as they are; for a video Glide shows a frame.
 */
public class GlideEngine implements ImageEngine {

    /**
     * volatile makes the double-checked creation publish a fully built instance to other threads.
     */
    private static volatile GlideEngine instance;

    private GlideEngine() {
    }

    public static GlideEngine createGlideEngine() {
        if (instance == null) {
            synchronized (GlideEngine.class) {
                if (instance == null) {
                    instance = new GlideEngine();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        if (!canLoad(context)) {
            return;
        }
        // A transparent placeholder while loading, and the default image on failure.
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.im_sdk_chat_image_transparent)
                        .error(R.drawable.im_sdk_chat_image_default))
                .into(imageView);
    }

    @Override
    public void loadAsGifImage(Context context, String url, ImageView imageView) {
        if (!canLoad(context)) {
            return;
        }
        // asGif decodes the animated frames; RESOURCE caches the decoded result on disk rather
        // than the source data, and no placeholder is set here.
        Glide.with(context)
                .asGif()
                .load(url)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .error(R.drawable.im_sdk_chat_image_default))
                .into(imageView);
    }

    /**
     * Glide refuses loads for a finished or destroyed activity.
     */
    private static boolean canLoad(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        // Any other context only needs to be non-null, and a null one is turned away before
        // Glide.with sees it.
        return context != null;
    }
}
