/*
 * Shows one chat image with pinch zoom, choosing between two views by what Glide decodes. Either
 * loadSource overload asks Glide for a Drawable. A GifDrawable goes to the plain ImageView and is
 * started. Any other Drawable is turned into a Bitmap, shrunk to the window if needed, and handed
 * to the SubsamplingScaleImageView. Only one of the two views is visible at a time, and
 * mGifDrawable is the shared state that loadGif, loadImage, the failure handlers and the lifecycle
 * observer stop. On failure the ImageView shows a default picture.
 */
package com.obvetec.sdk.im.module.chat.ui.media.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.doodle.Windows;

/**
 * 图片的代理类，用于封装图片上的手势缩放涉及的各种逻辑。
 * <p>
 * GIF图片与普通图片分别放入各自独立的控件管理。
 * <p>
 * 普通图片使用ImageSource.bitmap(bitmap)进行显示，
 * 在处理时提前对图片进行缩放处理。
 * </p>
 * 可选功能：
 *  1. 手势功能
 *  2. GIF功能，先判断再加载。
 */
public final class ImageDelegate {

  /**
   * Reused buffer for the window size, refilled on each adjustBitmap call before x and y are read.
   */
  private final Point point = new Point();                          // 窗口尺寸
  private final Activity activity;                                  // 当前界面
  private final SubsamplingScaleImageView bigImageView;             // 大图显示封装
  private final ImageView  gifImageView;                            // 动态图显示控件
  /**
   * Animation shown or last shown in gifImageView; null until a GIF loads and after a failed load.
   */
  private GifDrawable mGifDrawable;                                 // 动画对象

  /**
   * The owner is used only to stop the current animation on ON_DESTROY and is not kept as a field.
   */
  public ImageDelegate(Activity activity,
                       LifecycleOwner owner,
                       SubsamplingScaleImageView bigImageView,
                       ImageView gifImageView) {
    this.bigImageView = bigImageView;
    this.gifImageView = gifImageView;
    this.activity = activity;
    // 手势处理设置
    bigImageView.setQuickScaleEnabled(false);                // 快速缩放功能关闭
    // Allows zooming up to ten times the image's base scale.
    bigImageView.setMaxScale(10f);

    // 设置手势控件生命周期与界面生命周期绑定
    owner.getLifecycle().addObserver((LifecycleEventObserver) (lifecycleOwner, event) -> {
      // 仅仅负责对动画的处理
      if (event == Lifecycle.Event.ON_DESTROY && mGifDrawable != null) {
        mGifDrawable.stop();
      }
    });
  }

  /**
   * 设置长按监听事件
   * @param clickListener 长按事件监听处理
   */
  public void setOnLongClickListener(View.OnLongClickListener clickListener) {
    // Only the zoom view gets the long-press listener, so long presses on a GIF are not reported.
    bigImageView.setOnLongClickListener(clickListener);
  }

  /**
   * 设置点击监听事件
   * @param onClickListener 单击事件监听处理
   */
  public void setOnClickListener(View.OnClickListener onClickListener) {
    // Both views share the click listener, so a tap works whichever one is visible.
    bigImageView.setOnClickListener(onClickListener);
    gifImageView.setOnClickListener(onClickListener);
  }

  /**
   * 重置手势控件
   */
  public void reset() {
    // The GIF view has no zoom state, so only the visible zoom view is returned to its initial
    // scale and centre.
    if (bigImageView.getVisibility() == View.VISIBLE) {
      bigImageView.resetScaleAndCenter();
    }
  }

  /**
   * 根据URL地址加载图片资源
   * @param url 图片资源地址
   */
  public void loadSource(String url) {
    // The result type decides the view: Glide yields a GifDrawable for animated GIFs, and anything
    // else goes to the zoom view. A CustomTarget built without a size loads at the original size,
    // so the full image reaches drawableToBitmap.
    Glide.with(gifImageView).load(url).into(new CustomTarget<Drawable>() {
      @Override
      public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        if (resource instanceof GifDrawable) {
          loadGif((GifDrawable) resource);
        } else {
          loadImage(resource);
        }
      }

      @Override
      public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        // Drops the old animation so a stale GIF neither keeps running nor is stopped again later,
        // then shows the default picture in the ImageView.
        if (mGifDrawable != null) {
          mGifDrawable.stop();
          mGifDrawable = null;
        }
        bigImageView.setVisibility(View.GONE);
        gifImageView.setVisibility(View.VISIBLE);
        // 如果加载失败，展示默认图
        gifImageView.setImageResource(R.drawable.im_sdk_chat_image_default);
      }

      @Override
      public void onLoadCleared(Drawable placeholder) {
      }
    });
  }

  /**
   * 根据URI资源加载图片
   * @param uri 图片资源URI
   */
  public void loadSource(Uri uri) {
    // Same flow as the URL overload; only the Glide source differs.
    Glide.with(gifImageView).load(uri).into(new CustomTarget<Drawable>() {
      @Override
      public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        if (resource instanceof GifDrawable) {
          loadGif((GifDrawable) resource);
        } else {
          loadImage(resource);
        }
      }

      @Override
      public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        if (mGifDrawable != null) {
          mGifDrawable.stop();
          mGifDrawable = null;
        }
        bigImageView.setVisibility(View.GONE);
        gifImageView.setVisibility(View.VISIBLE);
        // 如果加载失败，展示默认图
        gifImageView.setImageResource(R.drawable.im_sdk_chat_image_default);
      }

      @Override
      public void onLoadCleared(Drawable placeholder) {
      }
    });
  }


  /**
   * 设置Gif图片资源
   * @param gifDrawable gif图片对象
   */
  private void loadGif(GifDrawable gifDrawable) {
    // Stops the previous animation first, so two GIFs never run at once on this delegate.
    if (mGifDrawable != null) {
      mGifDrawable.stop();
      mGifDrawable = null;
    }
    mGifDrawable = gifDrawable;
    gifImageView.setVisibility(View.VISIBLE);
    bigImageView.setVisibility(View.GONE);
    gifImageView.setImageDrawable(mGifDrawable);
    // Playback begins here, after the drawable is attached to the view.
    mGifDrawable.start();
  }

  /**
   * 设置图片资源
   * @param drawable 图片对象
   */
  private void loadImage(Drawable drawable) {
    // Stops a running GIF; the reference stays in mGifDrawable until the next GIF or a failed load
    // replaces or clears it.
    if (mGifDrawable != null) {
      mGifDrawable.stop();
    }
    gifImageView.setVisibility(View.GONE);
    bigImageView.setVisibility(View.VISIBLE);
    bigImageView.setImage(ImageSource.bitmap(drawableToBitmap(drawable)));
  }

  /**
   * 获取图片的位图
   * @param drawable 图片对象
   * @return 图片位图
   */
  private Bitmap drawableToBitmap(Drawable drawable) {
    // Bitmap-backed drawables are scaled to the window; other drawables are drawn at their
    // intrinsic size and returned unscaled.
    if (drawable instanceof BitmapDrawable) {
      return adjustBitmap(((BitmapDrawable)drawable).getBitmap());
    }
    // Drawables that are not fully opaque get ARGB_8888 to keep alpha; opaque ones use RGB_565,
    // which has no alpha and two bytes per pixel.
    Bitmap bitmap = Bitmap.createBitmap(
            drawable.getIntrinsicWidth(),
            drawable.getIntrinsicHeight(),
            drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565
    );
    Canvas canvas = new Canvas(bitmap);
    // Bounds must be set before drawing, otherwise the drawable renders into its current, possibly
    // empty, bounds.
    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    drawable.draw(canvas);
    return bitmap;
  }

  /**
   * 调整图片的位图大小
   * <p>
   * 因图片超出屏幕的原因可能无法完全显示，所以在设置前进行调整
   * </p>
   * @param bitmap 图片位图对象
   * @return 缩放后的位图对象
   */
  private Bitmap adjustBitmap(Bitmap bitmap) {
    Windows.getWindowWidthAndHeight(activity, point);
    // Width is checked first. For example, a 2160x4000 bitmap on a 1080-wide window gets scale 0.5
    // and becomes 1080x2000, and the height branch is not consulted.
    if (bitmap.getWidth() > point.x) {
      float scaleWidth = (float) point.x / bitmap.getWidth();
      Matrix matrix = new Matrix();
      matrix.postScale(scaleWidth, scaleWidth);
      // createBitmap applies the matrix with filtering and returns a new bitmap, leaving the
      // source unchanged.
      return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    } else if (bitmap.getHeight() > point.y) {
      // Reached only when the width fits. For example, 800x3000 on a 2000-high window scales by
      // 2000/3000 and becomes about 533x2000.
      float scaleWidth = (float) point.y / bitmap.getHeight();
      Matrix matrix = new Matrix();
      matrix.postScale(scaleWidth, scaleWidth);
      return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
    // A bitmap that already fits is copied as a mutable ARGB_8888 bitmap, so the zoom view
    // receives a copy rather than the bitmap Glide decoded.
    return bitmap.copy(Bitmap.Config.ARGB_8888, true);
  }



}
