// Stand-in for the picture selector library's PictureSimpleFragmentAdapter (the customised 2.x is
// not served by any registry): the pages of the preview pager.
package com.luck.picture.lib.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.luck.picture.lib.PicturePreviewActivityEx;
import com.luck.picture.lib.R;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureSimpleFragmentAdapter extends PagerAdapter {

    public interface OnPlayClickListener {
        /**
         * The play button of a video or audio page.
         */
        void onPlayClick(LocalMedia media);
    }

    private final List<LocalMedia> data;
    private final OnPlayClickListener playClickListener;
    private final SparseArray<View> pages = new SparseArray<>();

    public PictureSimpleFragmentAdapter(List<LocalMedia> data, OnPlayClickListener playClickListener) {
        this.data = new ArrayList<>(data);
        this.playClickListener = playClickListener;
    }

    /**
     * The media of a page, null out of range.
     */
    public LocalMedia getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    /**
     * Puts media in place of the page item it matches (PicturePreviewActivityEx.mediaEquals) and
     * redraws that page if it is shown.
     */
    public void updateMedia(LocalMedia media) {
        for (int i = 0; i < data.size(); i++) {
            if (PicturePreviewActivityEx.mediaEquals(media, data.get(i))) {
                data.set(i, media);
                View page = pages.get(i);
                if (page != null) {
                    bind(page, media);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = LayoutInflater.from(container.getContext()).inflate(R.layout.picture_image_preview, container, false);
        bind(page, data.get(position));
        container.addView(page);
        pages.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        pages.remove(position);
    }

    private void bind(View page, LocalMedia media) {
        // A page in this stub is a plain ImageView and a play button, with no pinch-zoom or
        // long-picture view, unlike the library's adapter, which shows pictures in a zoomable
        // PhotoView.
        ImageView imageView = page.findViewById(R.id.picture_preview_image);
        View playView = page.findViewById(R.id.picture_iv_play);
        String mimeType = media.getMimeType();
        boolean playable = PictureMimeType.isHasVideo(mimeType) || PictureMimeType.isHasAudio(mimeType);
        playView.setVisibility(playable ? View.VISIBLE : View.GONE);
        playView.setOnClickListener(v -> {
            if (playClickListener != null) {
                playClickListener.onPlayClick(media);
            }
        });
        imageView.setImageDrawable(null);
        if (PictureMimeType.isHasAudio(mimeType) || PictureSelectionConfig.imageEngine == null) {
            return;
        }
        // An edited picture is the doodle's JPEG; only an unedited GIF plays.
        if (media.isEdit()) {
            PictureSelectionConfig.imageEngine.loadImage(page.getContext(), media.getEditPath(), imageView);
        } else if (PictureMimeType.isGif(mimeType)) {
            PictureSelectionConfig.imageEngine.loadAsGifImage(page.getContext(), media.getPath(), imageView);
        } else {
            PictureSelectionConfig.imageEngine.loadImage(page.getContext(), media.getPath(), imageView);
        }
    }
}
