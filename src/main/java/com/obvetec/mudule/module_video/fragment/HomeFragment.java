/*
 * getInstance puts the title into the fragment's arguments bundle, and onCreateView reads it back.
 * The view is built in code: a FrameLayout whose only child is a TextView, centred in it, that
 * shows the title.
 */
package com.obvetec.mudule.module_video.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Home page of the video module for one category (e.g. "推荐"); it shows the category it was
 * made for. Create it through HomeFragment.Companion.getInstance(title).
 */
public class HomeFragment extends Fragment {

    private static final String ARG_TITLE = "title";

    /**
     * A single shared instance; the private constructor below keeps callers from making more.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

        /**
         * @param title the category of the page
         */
        public HomeFragment getInstance(String title) {
            HomeFragment fragment = new HomeFragment();
            Bundle args = new Bundle();
            args.putString(ARG_TITLE, title);
            // Arguments are used rather than a field, since the framework restores them when it
            // recreates the fragment through its no-argument constructor.
            fragment.setArguments(args);
            return fragment;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        TextView tvTitle = new TextView(inflater.getContext());
        Bundle args = getArguments();
        // Missing arguments and a missing title key both show an empty text.
        tvTitle.setText(args != null ? args.getString(ARG_TITLE, "") : "");
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvTitle.setTextColor(Color.parseColor("#333333"));
        // Gravity CENTER in the frame layout params centres the wrap-content text in the page.
        root.addView(tvTitle, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }
}
