/*
 * Loads a url into an ImageView with Glide, rounding corners by a radius passed through
 * Dimens.dpToPx, and shows a rounded copy of a local drawable while loading and on failure. The
 * avatar overloads use ic_avatar_default for both cases with a default radius of 15, while the
 * three-argument loadImg uses ic_error_default.
 */
package com.obvetec.sdk.base.utils;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.obvetec.sdk.base.BaseSdkManager;
import com.obvetec.sdk.base.R;

public class GlideUtils {

    /**
     * Shared options that loadImg starts from on every call and that getAvatarOptions hands out,
     * so callers of either see the same object.
     */
    public static RequestOptions mAvatarGlideOptions = new RequestOptions();

    public static RequestOptions getAvatarOptions() {
        return mAvatarGlideOptions;
    }

    public static void loadAvatarImg(ImageView view, String url) {
        loadAvatarImg(view, url, 15);
    }

    public static void loadAvatarImg(ImageView view, String url, int round) {
        loadImg(view, url, R.mipmap.ic_avatar_default, R.mipmap.ic_avatar_default, round);
    }

    public static void loadImg(ImageView view, String url, int round) {
        loadImg(view, url, R.mipmap.ic_error_default, R.mipmap.ic_error_default, round);
    }

    public static void loadImg(ImageView view, String url, int holderResId, int errorResId, int round) {
        mAvatarGlideOptions.placeholder(holderResId).error(errorResId);
        Application context = BaseSdkManager.getApp();
        RoundedCorners transform = new RoundedCorners(Dimens.dpToPx(round));
        RequestOptions options = mAvatarGlideOptions.transform(transform);
        // Rounded copies of the local drawables are loaded as thumbnail and error requests, so what
        // shows before or instead of the url has the same corners.
        Glide.with(context)
                .load(url)
                .apply(options)
                .thumbnail(loadTransform(context, holderResId, round))
                .error(loadTransform(context, errorResId, round))
                .into(view);

    }

    /**
     * Builds a separate Glide request for a resource id with centerCrop and the same corner
     * radius; loadImg uses it as the thumbnail and as the error fallback.
     */
    private static RequestBuilder<Drawable> loadTransform(Context context, int resId, float round) {
        return Glide.with(context).load(resId).apply(new RequestOptions().centerCrop().
                transform(new RoundedCorners(Dimens.dpToPx(round))));
    }
}
