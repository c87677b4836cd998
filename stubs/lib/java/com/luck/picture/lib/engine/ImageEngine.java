// Stand-in for the picture selector library's ImageEngine (the customised 2.x is not served by
// any registry): how the gallery, the preview pager and the selected strip load pictures.
package com.luck.picture.lib.engine;

import android.content.Context;
import android.widget.ImageView;

/**
 * Methods to implement (all called on the UI thread):
 * <ul>
 * <li>{@code void loadImage(Context context, String url, ImageView imageView)} - a still picture
 * into the view: an image, or a frame of a video. {@code url} is a file path or a
 * {@code content://} uri string.</li>
 * <li>{@code void loadAsGifImage(Context context, String url, ImageView imageView)} - the same
 * for an animated GIF, played in the view.</li>
 * </ul>
 */
public interface ImageEngine {

    void loadImage(Context context, String url, ImageView imageView);

    void loadAsGifImage(Context context, String url, ImageView imageView);
}
