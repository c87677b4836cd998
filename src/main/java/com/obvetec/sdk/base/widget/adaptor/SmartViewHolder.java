/*
 * Binds a RecyclerView item view for a BaseRecyclerAdapter, sends taps and long presses to an
 * OnAdapterItemClickListener, and offers chainable setters for the item's text, text color and
 * image. On a tap, the holder first updates the adapter's selected index, correcting for a head
 * view. It then reports the raw adapter position to the listener. Click handling and the ripple
 * background are installed only when a listener is supplied.
 */
package com.obvetec.sdk.base.widget.adaptor;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetec.sdk.base.widget.OnIntervalClickListener;

public class SmartViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
    private final OnAdapterItemClickListener mListener;
    private BaseRecyclerAdapter mBaseRecyclerAdapter;

    /**
     * With a null listener, no click or long-click handler is attached, so taps never change the
     * adapter's selection from here.
     */
    public SmartViewHolder(BaseRecyclerAdapter adapter,View itemView, OnAdapterItemClickListener listener) {
        super(itemView);
        mBaseRecyclerAdapter=adapter;
        mListener = listener;
        if (listener != null) {
            itemView.setOnClickListener(mOnIntervalClickListener);
            itemView.setOnLongClickListener(this);

            // An existing background is kept. Only a bare item view gets the theme's
            // selectableItemBackground, and if the theme lacks that attribute the view stays
            // without one.
            if (itemView.getBackground() == null) {
                TypedValue value = new TypedValue();
                Resources.Theme theme = itemView.getContext().getTheme();
                // Setting a background resource may reset the padding, so keep it and restore it afterwards
                int paddingTop = itemView.getPaddingTop();
                int paddingBottom = itemView.getPaddingBottom();
                int paddingLeft = itemView.getPaddingLeft();
                int paddingRight = itemView.getPaddingRight();
                if (theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)) {
                    itemView.setBackgroundResource(value.resourceId);
                }
                itemView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
        }
    }

    /**
     * Field initializers run after super(itemView) but before the constructor body, so this
     * listener already exists when the constructor attaches it.
     */
    protected OnIntervalClickListener mOnIntervalClickListener =new OnIntervalClickListener(){

        @Override
        public void doClick(View view) {
            // getAdapterPosition is negative (NO_POSITION) while the item is being removed or is
            // not yet laid out, so such taps are dropped.
            int adapterPosition = getAdapterPosition();
            if (adapterPosition >= 0) {
                // The selection is updated before the listener runs, so the listener already sees
                // the new selected item. A head view takes adapter position 0 ahead of the list.
                mBaseRecyclerAdapter.setSelectItem(mBaseRecyclerAdapter.isHasHeadView ? adapterPosition - 1 : adapterPosition);
                if (mListener != null) {
                    // Example with a head view: adapter position 3 selects list index 2, yet the
                    // listener still receives 3.
                    mListener.onItemClick(view, adapterPosition, getItemId());
                }
            }
        }
    };

    @Override
    public boolean onLongClick(View v) {
        if (mListener != null) {
            int adapterPosition = getAdapterPosition();
            if (adapterPosition >= 0) {
                // The listener's return value decides whether the long press is consumed.
                return mListener.onItemLongClick(v, adapterPosition, getItemId());
            }
        }
        return false;
    }

    /**
     * Id 0 stands for the item view itself, so the setters can target the root. An id not found in
     * the item yields null.
     */
    private View findViewById(@IdRes int viewId) {
        return viewId == 0 ? itemView : itemView.findViewById(viewId);
    }

    /**
     * Does nothing when the id resolves to null or to a view that is not a TextView. Returning
     * this lets calls be chained.
     */
    public SmartViewHolder text(@IdRes int viewId, CharSequence value) {
        View view = findViewById(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setText(value);
        }
        return this;
    }

    public SmartViewHolder text(@IdRes int viewId, @StringRes int value) {
        View view = findViewById(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setText(value);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int viewId) {
        return (T) findViewById(viewId);
    }

    /**
     * resId is a color resource, resolved to a color value through the view's context.
     */
    public SmartViewHolder textColorId(@IdRes int viewId, int resId) {
        View view = findViewById(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(ContextCompat.getColor(view.getContext(), resId));
        }
        return this;
    }

    public SmartViewHolder image(@IdRes int viewId, int resId) {
        View view = findViewById(viewId);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        }
        return this;

    }
}
