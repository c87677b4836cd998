/*
 * Action bar with one entry per addItem call, each inflated from im_sdk_item_multiple_choice. Each
 * entry shows a string-resource label and an icon, and forwards taps to the item's own click
 * listener.
 */
package com.obvetec.sdk.im.module.chat.ui.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.obvetec.sdk.im.R;

public class MultipleChoiceMenuLayout extends LinearLayoutCompat {

    public MultipleChoiceMenuLayout(Context context) {
        this(context, null);
    }

    public MultipleChoiceMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultipleChoiceMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addItem(Item item) {
        View view = createView(item);
        //noinspection SuspiciousNameCombination
        view.setLayoutParams(new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        addView(view);
    }

    private View createView(Item item) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.im_sdk_item_multiple_choice,
                this, false);
        TextView nameTextView = view.findViewById(R.id.nameTextView);
        ImageView iconImageView = view.findViewById(R.id.sdk_iconView);
        nameTextView.setText(getContext().getText(item.name));
        iconImageView.setImageResource(item.icon);
        view.setOnClickListener(item.onClickListener);
        return view;
    }

    /**
     * Builder-style description of one entry. name and icon are resource ids resolved in
     * createView, and a null listener leaves the entry with no click listener attached.
     */
    public static class Item {
        public int name;
        public int icon;
        public OnClickListener onClickListener;

        public Item setIcon(int resId) {
            this.icon = resId;
            return this;
        }

        public Item setName(int resId) {
            this.name = resId;
            return this;
        }

        public Item setOnClickListener(OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }
    }
}
