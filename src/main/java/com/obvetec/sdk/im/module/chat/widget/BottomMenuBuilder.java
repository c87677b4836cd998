/*
 * Shows a bottom-anchored menu dialog. The builder collects label and listener pairs in order, and
 * show copies them into a DialogFragment. The fragment lists them in a RecyclerView followed by
 * one extra cancel row. Tapping any row dismisses the dialog; a menu row runs its listener first.
 * An item decoration draws thin separators under the menu rows and a thicker one above the cancel
 * row.
 */
package com.obvetec.sdk.im.module.chat.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.common.ActivityUtils;
import com.obvetec.sdk.doodle.DialogFragmentUtils;

import java.util.ArrayList;
import java.util.List;

public class BottomMenuBuilder {

    private FragmentManager fragmentManager;

    /**
     * Rows appear in addMenu order; duplicates are kept and get their own rows.
     */
    private List<MenuInfo> menuInfos = new ArrayList<>();

    private BottomMenuBuilder(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public BottomMenuBuilder addMenu(String text, View.OnClickListener onClickListener) {
        this.menuInfos.add(new MenuInfo(text, onClickListener));
        return this;
    }

    /**
     * The list is copied into the fragment, so addMenu calls after show do not change a dialog
     * already shown; the fragment's canonical class name is used as its tag.
     */
    public void show() {
        InnerDialogFragment dialogFragment = new InnerDialogFragment();
        dialogFragment.menuInfos.addAll(menuInfos);
        DialogFragmentUtils.showDialog(fragmentManager, dialogFragment, null, InnerDialogFragment.class.getCanonicalName());
    }

    /**
     * Only an AppCompatActivity resolved from the context is accepted; any other activity throws
     * IllegalStateException with an empty message.
     */
    public static BottomMenuBuilder newBuilder(Context context) {
        Activity activity = ActivityUtils.requiredActivity(context);
        if (!(activity instanceof AppCompatActivity)) {
            throw new IllegalStateException("");
        }
        return new BottomMenuBuilder(((AppCompatActivity) activity).getSupportFragmentManager());
    }

    public static class InnerDialogFragment extends DialogFragment {

        /**
         * Filled by show before the fragment is added and not saved in arguments, which is why
         * onCreate handles restoration.
         */
        private List<MenuInfo> menuInfos = new ArrayList<>();

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.im_sdk_bottom_dialog);
            // The menus and their listeners are not kept when the activity is recreated, so the
            // restored dialog closes instead of showing only the cancel row.
            if (savedInstanceState != null) {
                setShowsDialog(false);
                dismissAllowingStateLoss();
            }
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            Context context = requireContext();
            RecyclerView recyclerView = new RecyclerView(context);
            recyclerView.setAdapter(new ItemAdapter());
            recyclerView.addItemDecoration(new ItemDecoration(context));
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setBackgroundResource(R.drawable.im_sdk_bg_bottom_menu);
            return recyclerView;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Set here, after the dialog exists, to stretch the window to full width, wrap its
            // height and pin it to the bottom.
            Window window = DialogFragmentUtils.getWindow(this);
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.BOTTOM;
                window.setAttributes(lp);
            }
        }

        private class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {

            @NonNull
            @Override
            public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView textView = new TextView(parent.getContext());
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // 20 dp padding on each side; setTextSize(18) is in sp.
                int padding = Dimens.dpToPx(parent.getContext(), 20);
                textView.setPadding(padding, padding, padding, padding);
                textView.setTextSize(18);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(0xFF333333);
                ItemHolder holder = new ItemHolder(textView);
                holder.itemView.setOnClickListener((v) -> {
                    int index = holder.getAdapterPosition();
                    // The cancel row is at position menuInfos.size(); with 2 menus the count is 3,
                    // so positions 0 and 1 run their listeners and position 2 only dismisses.
                    if (index < getItemCount() - 1) {
                        menuInfos.get(index).onClickListener.onClick(v);
                    }
                    // Every row, cancel included, closes the dialog after its listener runs.
                    dismiss();
                });
                return holder;
            }

            @Override
            public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
                if (position < getItemCount() - 1) {
                    MenuInfo menuInfo = menuInfos.get(position);
                    holder.nameTextView.setText(menuInfo.text);
                } else {
                    holder.nameTextView.setText("取消");
                }
            }

            @Override
            public int getItemCount() {
                // One more than the menu count, for the cancel row.
                return menuInfos.size() + 1;
            }
        }

        /**
         * Draws a light-gray line along each child's bottom edge, using the child index.
         */
        static class ItemDecoration extends RecyclerView.ItemDecoration {
            private Paint mPaint = new Paint();
            private Context context;

            ItemDecoration(Context context) {
                mPaint.setColor(0xfff8f8f8);
                this.context = context;
            }

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                RecyclerView.Adapter adapter = parent.getAdapter();
                if (adapter != null) {
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        View view = parent.getChildAt(i);
                        // With 3 menus the count is 4: children 0 and 1 get 1 dp lines, child 2
                        // (the last menu row) gets a 3 dp line above the cancel row, and child 3
                        // gets none.
                        if (i < adapter.getItemCount() - 2) {
                            mPaint.setStrokeWidth(Dimens.dpToPx(context, 1));
                            c.drawLine(view.getLeft(), view.getBottom(), view.getRight(), view.getBottom(), mPaint);
                        } else if (i < adapter.getItemCount() - 1) {
                            mPaint.setStrokeWidth(Dimens.dpToPx(context, 3));
                            c.drawLine(view.getLeft(), view.getBottom(), view.getRight(), view.getBottom(), mPaint);
                        }
                    }
                }
            }
        }

        /**
         * The item view is the TextView itself, so nameTextView and itemView are the same object.
         */
        static class ItemHolder extends RecyclerView.ViewHolder {
            TextView nameTextView;

            public ItemHolder(@NonNull TextView itemView) {
                super(itemView);
                this.nameTextView = itemView;
            }
        }
    }

    /**
     * A label and click listener pair, read directly by the fragment's adapter.
     */
    public static class MenuInfo {
        private String text;
        private View.OnClickListener onClickListener;

        public MenuInfo(String text, View.OnClickListener onClickListener) {
            this.text = text;
            this.onClickListener = onClickListener;
        }
    }
}
