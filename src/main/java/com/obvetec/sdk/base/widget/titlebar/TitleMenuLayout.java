/*
 * A row container that shows title-bar menus in insertion order. Each menu is a TitleMenuImpl
 * holding one view and a reference back to this layout. Every setter changes that view and calls
 * update, which removes all children and re-adds each listed menu's current view, skipping menus
 * without one. Menus from createMenu appear only after addTitleMenu puts them in the list.
 */
package com.obvetec.sdk.base.widget.titlebar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TitleMenuLayout extends LinearLayoutCompat {

    /**
     * List order is display order; adding the same menu twice would add one view twice, which
     * addView rejects because the child already has a parent.
     */
    private List<TitleMenu> titleMenuList = new ArrayList<>();

    public TitleMenuLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public TitleMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public TitleMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
    }

    public TitleMenu createMenu() {
        return new TitleMenuImpl(getContext(), this);
    }

    public void addTitleMenu(TitleMenu titleMenu) {
        titleMenuList.add(titleMenu);
        update();
    }

    public void update() {
        View view;
        // A full rebuild, so a menu whose view was replaced leaves no stale child behind.
        removeAllViews();
        for (TitleMenu titleMenu : titleMenuList) {
            view = titleMenu.getView();
            if (view != null) {
                addView(view);
            }
        }
    }

    private static class TitleMenuImpl implements TitleMenu {
        private Context context;
        private TitleMenuLayout layout;
        private View.OnClickListener onClickListener;
        private CharSequence name;
        private View mView;

        private TitleMenuImpl(Context context, TitleMenuLayout layout) {
            this.context = context;
            this.layout = layout;
        }

        @Override
        public TitleMenu setView(View view) {
            // A null view throws NullPointerException here, before any change.
            this.mView = Objects.requireNonNull(view);
            layout.update();
            // Reapplies the stored listener so it carries over to the new view.
            return setOnClickListener(onClickListener);
        }

        @Override
        public TitleMenu setText(CharSequence text) {
            this.name = text;
            // Empty text leaves the view unchanged. An existing TextView is reused with its own
            // styling, and any other view is replaced by a new TextView with a fixed dark colour.
            if (!TextUtils.isEmpty(name)) {
                TextView textView;
                if (mView instanceof TextView) {
                    textView = (TextView) mView;
                } else {
                    textView = new AppCompatTextView(context);
                    textView.setTextColor(0xff090909);
                    mView = textView;
                }
                textView.setText(name);
            }
            layout.update();
            return setOnClickListener(onClickListener);
        }

        @Override
        public TitleMenu setImageResource(int resId) {
            // An existing ImageView is reused; any other view, or none, is replaced by a new image
            // view.
            if (mView == null || !(mView instanceof ImageView)) {
                mView = new AppCompatImageView(context);
            }
            ((ImageView) mView).setImageResource(resId);
            layout.update();
            return setOnClickListener(onClickListener);
        }

        @Override
        public TitleMenu setOnClickListener(View.OnClickListener onClickListener) {
            // Stored even when there is no view yet, so the setters can apply it to a later view.
            this.onClickListener = onClickListener;
            if (mView != null) {
                mView.setOnClickListener(onClickListener);
            }
            return this;
        }

        @Override
        public View getView() {
            return mView;
        }
    }
}
