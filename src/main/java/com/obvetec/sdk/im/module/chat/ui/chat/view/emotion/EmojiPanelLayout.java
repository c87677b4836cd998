/*
 * Emoji picker panel for the chat input, used with the panel library through IPanelView. It
 * inflates its layout and reads the trigger view id and the toggle flag from CusPanelView
 * attributes. It shows every emoji from EmojiManager in an eight-column grid. Taps on an emoji or
 * on the delete button go to the OnEventListener set by the caller; with no listener set, taps do
 * nothing.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view.emotion;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.effective.android.panel.view.panel.IPanelView;
import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.module.chat.ui.SimpleGridItemDecoration;
import com.obvetec.sdk.im.module.chat.ui.chat.emoji.EmojiEntity;
import com.obvetec.sdk.im.module.chat.ui.chat.emoji.EmojiManager;

import java.util.ArrayList;
import java.util.List;

public class EmojiPanelLayout extends FrameLayout implements IPanelView {
    public EmojiPanelLayout(final Context context) {
        this(context, null);
    }

    public EmojiPanelLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private final RecyclerView mRecyclerView;
    private final Adapter adapter;
    private int triggerViewId = 0;
    private boolean isToggle = true;
    private final View deleteImageView;

    public EmojiPanelLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.im_sdk_view_emoji_panel, this);

        // The trigger id is -1 when cus_panel_trigger is absent, and the toggle flag keeps its
        // true default when cus_panel_toggle is absent. The array is recycled once both values are
        // read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CusPanelView, defStyleAttr, 0);
        triggerViewId = typedArray.getResourceId(R.styleable.CusPanelView_cus_panel_trigger, -1);
        isToggle = typedArray.getBoolean(R.styleable.CusPanelView_cus_panel_toggle, isToggle);
        typedArray.recycle();

        mRecyclerView = findViewById(R.id.mRecyclerView);
        // -1 for both dimensions is MATCH_PARENT, so the grid fills the panel.
        mRecyclerView.setLayoutParams(new LayoutParams(-1, -1));
        adapter = new Adapter();
        mRecyclerView.setAdapter(adapter);
        // Eight columns; the item decoration below gets the same column count of 8, plus two 3dp
        // values.
        mRecyclerView.setLayoutManager(new GridLayoutManager(context, 8));

        mRecyclerView.addItemDecoration(new SimpleGridItemDecoration(Dimens.dpToPx(context, 3.0F), Dimens.dpToPx(context, 3.0F), 8));
        mRecyclerView.setPadding(Dimens.dpToPx(context, 10.0F),
                Dimens.dpToPx(context, 10.0F),
                Dimens.dpToPx(context, 10.0F),
                Dimens.dpToPx(context, 10.0F));


        deleteImageView = findViewById(R.id.deleteImageView);
        // Delete taps are forwarded only while a listener is set.
        deleteImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (onEventListener != null) {
                    onEventListener.onDeleteClick();
                }
            }
        });

    }

    private OnEventListener onEventListener;

    public void setOnEventListener(final OnEventListener onEventListener) {
        this.onEventListener = onEventListener;
    }

    @Override
    public int getBindingTriggerViewId() {
        // Id read from cus_panel_trigger, or -1 when the attribute was not given.
        return triggerViewId;
    }

    @Override
    public void assertView() {
    }

    @Override
    public boolean isShowing() {
        // Counts as showing only when this view and its ancestors are visible and it is attached
        // to a parent.
        return isShown() && getParent() != null;
    }

    @Override
    public boolean isTriggerViewCanToggle() {
        // Value of cus_panel_toggle, true by default.
        return isToggle;
    }

    private class Adapter extends RecyclerView.Adapter<Holder> {

        /**
         * The emoji list is copied once when the adapter is created, so later changes to
         * EmojiManager's list do not show up in the grid.
         */
        private final List<EmojiEntity> emojiEntityList = new ArrayList<>(EmojiManager.getEmojiList());

        @Override
        public Holder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final Holder holder = new Holder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.im_sdk_item_emoji, parent, false));
            // The click listener is set once per holder. It reads the position at click time, so a
            // recycled holder reports the emoji it currently shows.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (onEventListener != null) {
                        onEventListener.onEmojiItemClick(emojiEntityList.get(holder.getAdapterPosition()));
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(final Holder holder, final int position) {
            // Each cell shows the drawable resource given by the entity's getSrc.
            holder.emojiView.setImageResource(emojiEntityList.get(position).getSrc());
        }

        @Override
        public int getItemCount() {
            return emojiEntityList.size();
        }

    }

    static class Holder extends RecyclerView.ViewHolder {
        private final ImageView emojiView;

        public Holder(final View view) {
            super(view);
            emojiView = view.findViewById(R.id.emojiView);
        }
    }

    public interface OnEventListener {
        void onEmojiItemClick(EmojiEntity entity);

        /**
         * Called when the panel's delete button is tapped.
         */
        void onDeleteClick();
    }


}
