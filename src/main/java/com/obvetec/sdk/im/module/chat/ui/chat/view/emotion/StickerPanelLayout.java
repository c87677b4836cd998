/*
 * Shows one sticker group as a five-column grid. The first cell is an add button and the remaining
 * cells are that group's stickers in order. A cell at position p above 0 maps to sticker p - 1, so
 * clicks and long clicks report (groupIndex, p - 1) to the listener, and a click on cell 0 reports
 * an add request. The data comes from a shared StickerAdapter plus a group index, both of which
 * the host sets before adding the grid to the pager.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view.emotion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.module.chat.ui.SimpleGridItemDecoration;
import com.obvetec.sdk.im.module.chat.widget.SquareImageView;

@SuppressLint("NotifyDataSetChanged")
class StickerPanelLayout extends RecyclerView {

    private StickerAdapter<?, ?> stickerAdapter;
    private OnEventListener onEventListener;
    /**
     * Stays -1 until setGroupIndex is called; any negative value gives an empty grid.
     */
    private int groupIndex = -1;
    /**
     * The inner grid adapter, kept separate from the StickerAdapter data source held above.
     */
    private final Adapter adapter = new Adapter();

    public StickerPanelLayout(Context context) {
        super(context);
        // This call resolves to RecyclerView.setAdapter because the argument is a
        // RecyclerView.Adapter; the StickerAdapter overload below only stores the data source.
        setAdapter(adapter);
        setLayoutManager(new GridLayoutManager(context, 5));
        addItemDecoration(new SimpleGridItemDecoration(Dimens.dpToPx(5.0F), Dimens.dpToPx(5.0F), 5));
        setPadding(Dimens.dpToPx(10.0F), Dimens.dpToPx(10.0F), Dimens.dpToPx(10.0F), Dimens.dpToPx(10.0F));
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        this.onEventListener = onEventListener;
    }

    /**
     * An overload, not an override: it neither replaces the grid adapter nor refreshes the grid,
     * so it must be called before the grid is laid out.
     */
    public void setAdapter(StickerAdapter<?, ?> adapter) {
        this.stickerAdapter = adapter;
    }

    public void setGroupIndex(int index) {
        this.groupIndex = index;
    }

    private class Adapter<T> extends RecyclerView.Adapter<Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Holder holder = new Holder(new SquareImageView(parent.getContext()));
            holder.stickerView.setOnClickListener(new OnIntervalClickListener() {
                @Override
                public void doClick(View view) {
                    int position = holder.getAdapterPosition();
                    // Cell 0 is the add button. Any other cell is shifted by one; for example,
                    // cell 4 reports sticker 3 of this group.
                    if (position == 0) {
                        //点击新增，回调最上层
                        if (onEventListener != null) {
                            onEventListener.onStickerAddClick();
                        }
                    } else {
                        if (onEventListener != null) {
                            onEventListener.onStickerItemClick(groupIndex, position - 1);
                        }
                    }
                }
            });
            holder.stickerView.setOnLongClickListener((v) -> {
                int position = holder.getAdapterPosition();
                //第一个是添加位置
                if (position < 1){
                    return false;
                }
                if (onEventListener != null) {
                    onEventListener.onStickerLongClick(groupIndex, position - 1);
                }
                return true;
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            if (position == 0) {
                holder.stickerView.setImageResource(R.drawable.im_sdk_ic_sicker_add);
            } else {
                // The default sticker drawable shows while the image loads and stays if loading
                // fails.
                Glide.with(holder.stickerView)
                        .load(stickerAdapter.getChild(groupIndex, position - 1).getEmotionUri())
                        .apply(new RequestOptions()
                                .error(R.drawable.im_sdk_ic_sticker_default)
                                .placeholder(R.drawable.im_sdk_ic_sticker_default))
                        .into(holder.stickerView);
            }
        }

        @Override
        public int getItemCount() {
            // With no data source or no group yet, the grid is empty, without even the add button.
            if (stickerAdapter == null) {
                return 0;
            }
            if (groupIndex < 0) {
                return 0;
            }

            // One extra cell for the add button: a group of 12 stickers gives 13 cells.
            return stickerAdapter.getChildSize(groupIndex) + 1;
        }
    }

    static class Holder extends RecyclerView.ViewHolder {

        private final ImageView stickerView;

        public Holder(ImageView imageView) {
            super(imageView);
            this.stickerView = imageView;
            // The width matches the parent so each image fills its grid column.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Indexes arrive already shifted past the add cell, so stickerIndex can go straight to
     * StickerAdapter.getChild.
     */
    public interface OnEventListener {
        void onStickerAddClick();

        void onStickerItemClick(int groupIndex, int stickerIndex);

        void onStickerLongClick(int groupIndex, int stickerIndex);
    }
}
