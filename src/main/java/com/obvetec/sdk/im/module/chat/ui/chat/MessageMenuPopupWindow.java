/*
 * Shows a floating grid of message menu items above or below an anchor view and reports which item
 * is tapped. Each call to show builds a fresh GridLayout from the item list, measures it, works
 * out a window position from the anchor and the optional touch coordinates, and displays it in the
 * single PopupWindow set up in the constructor. Items fill rows of up to MAX_SPAN_COUNT from left
 * to right. Each cell's background is chosen from its 1-based row and column, so the outer cells
 * carry corner shapes. A tap maps back to its MenuItem by child index and goes to the listener
 * given to setOnMenuItemClickListener.
 */
package com.obvetec.sdk.im.module.chat.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.im.R;

import java.util.List;

class MessageMenuPopupWindow {

    private static final int MAX_SPAN_COUNT = 5;
    private final PopupWindow mPopupWindow = new PopupWindow();
    /**
     * Reused buffer for anchorView.getLocationInWindow, holding x at index 0 and y at index 1 in
     * window coordinates.
     */
    private final int[] anchorLocation = new int[2];

    private final Activity mActivity;
    private OnMenuItemClickListener onMenuItemClickListener;

    public MessageMenuPopupWindow(final Activity activity) {
        mActivity = activity;

        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setTouchable(true);
        // The popup is not focusable, so it does not take input focus from the window beneath it.
        mPopupWindow.setFocusable(false);
        // Returning true consumes any touch at or below zero or beyond the content view's width or
        // height. Only touches inside the menu are passed on to its items.
        mPopupWindow.setTouchInterceptor((view, event) -> {
            float x = event.getX();
            float y = event.getY();
            int width = mPopupWindow.getContentView().getWidth();
            int height = mPopupWindow.getContentView().getHeight();
            return x <= 0 || y <= 0 || x > width || y > height;
        });
        mPopupWindow.setOutsideTouchable(true);
    }

    public boolean isShowing(){
        return mPopupWindow.isShowing();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    /**
     * Does nothing for a null or empty list. x and y are optional window coordinates: a
     * non-positive value in either one makes the anchor's own window location the starting point.
     * The click listener is read at tap time, so it can be set before or after this call.
     */
    public void show(final View anchorView, final List<MenuItem> menus, boolean left, int x, int y) {
        if (menus == null || menus.isEmpty()) {
            return;
        }
        View contentView = createContentView(menus);
        mPopupWindow.setContentView(contentView);
        mPopupWindow.setAnimationStyle(R.style.chat_message_menu_anim);
        mPopupWindow.setElevation(Dimens.dpToPx(5));

        // A parent spec of 0 is an unspecified spec, so with the WRAP_CONTENT params from
        // createContentView the grid measures at its natural size. The menu needs this measured
        // width and height before it can be centered and placed.
        contentView.measure(ViewGroup.getChildMeasureSpec(0, 0, contentView.getLayoutParams().width),
                ViewGroup.getChildMeasureSpec(0, 0, contentView.getLayoutParams().height));
        int parentAndPopupSpacing = Dimens.dpToPx(5);
        final int menuWidth = contentView.getMeasuredWidth();
        final int menuHeight = contentView.getMeasuredHeight();

        anchorView.getLocationInWindow(anchorLocation);
        if (x <= 0 || y <= 0) {
            x = anchorLocation[0];
            y = anchorLocation[1];
        }
        // 以 anchorView 中心为菜单的中心点
        x = (x + anchorLocation[0] + anchorView.getMeasuredWidth()) / 2 - menuWidth / 2;
        // Puts the menu's bottom edge above y by the 5dp spacing plus the status bar height.
        y = y - menuHeight - parentAndPopupSpacing - getStatusBarHeight(mActivity);
        // A negative y means the menu would not fit above, so it flips to sit below the anchor's
        // bottom edge.
        if (y < 0) {
            // 5:distance from chat bubble to top of menu
            y = anchorLocation[1] + anchorView.getMeasuredHeight() + parentAndPopupSpacing;
        }

        mPopupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * Reads the framework status_bar_height dimension and returns 0 when that resource id is not
     * found.
     */
    private int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    private View createContentView(final List<MenuItem> menus) {
        // Example: 7 menus give 2 rows and 5 columns, and 3 menus give 1 row and 3 columns.
        final int maxMenuRow = getMaxRow(menus.size());
        final int maxMenuColumn = getMaxColumn(menus.size());
        GridLayout mGridLayout = new GridLayout(mActivity);
        mGridLayout.setBackgroundResource(R.drawable.bg_menu_default);
        mGridLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mGridLayout.setRowCount(maxMenuRow);
        mGridLayout.setColumnCount(maxMenuColumn);
        mGridLayout.setOrientation(GridLayout.HORIZONTAL);

        OnIntervalClickListener listener = new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                // Children are added in list order and nothing else is added to the grid, so a
                // child's index equals its menu list index.
                int indexOfChild = mGridLayout.indexOfChild(v);
                if (indexOfChild >= 0 && onMenuItemClickListener != null) {
                    onMenuItemClickListener.onMenuItemClick(menus.get(indexOfChild));
                }
            }
        };
        for (int i = 0; i < menus.size(); i++) {
            View view = attachMenuView(mGridLayout, menus.get(i));
            view.setBackgroundResource(getMenuItemResource(i, menus.size(), maxMenuRow, maxMenuColumn));
            view.setOnClickListener(listener);
        }
        return mGridLayout;
    }

    private View attachMenuView(ViewGroup parent, MenuItem menuItem) {
        View menuItemView = LayoutInflater.from(mActivity).inflate(R.layout.list_item_chat_message_menu, parent, false);
        ImageView iconView = menuItemView.findViewById(R.id.iconView);
        TextView nameTextView = menuItemView.findViewById(R.id.nameTextView);
        iconView.setImageResource(menuItem.icon);
        nameTextView.setText(menuItem.text);
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
        // Fixed 50x60dp cells, so the menu size measured in show follows from these sizes and the
        // row and column counts.
        lp.width = Dimens.dpToPx(mActivity, 50);
        lp.height = Dimens.dpToPx(mActivity, 60);
        menuItemView.setLayoutParams(lp);
        parent.addView(menuItemView);
        return menuItemView;
    }

    /**
     * Picks a cell background from its 1-based position. A lone item keeps the default shape, and
     * a single row rounds only its first and last cells. In a multi-row grid, the corner cells of
     * the first and last rows get corner shapes. Example with 3 items: index 0 is column 1 (left),
     * and index 2 is column 3, which equals maxMenuColumn (right). With 7 items, index 5 is row 2,
     * column 1, so it gets left_bottom.
     */
    private int getMenuItemResource(int index, int totalCount, int maxMenuRow, int maxMenuColumn) {
        if (totalCount == 1) {
            return R.drawable.bg_menu_default;
        }
        int col = getColumn(index);
        int row = getRow(index);

        if (maxMenuRow == 1) {
            if (col == 1) {
                return R.drawable.bg_menu_item_left;
            }
            if (col == maxMenuColumn) {
                return R.drawable.bg_menu_item_right;
            }
            return R.drawable.bg_menu_default;
        }

        if (row == 1) {
            if (col == 1) {
                return R.drawable.bg_menu_item_left_top;
            }
            if (col == maxMenuColumn) {
                return R.drawable.bg_menu_item_right_top;
            }
            return R.drawable.bg_menu_default;
        }

        // 1-based
        if (row == maxMenuRow) {
            if (col == 1) {
                return R.drawable.bg_menu_item_left_bottom;
            }
            // 最后一个，可能不到 MAX_SPAN_COUNT 个
            if (col == maxMenuColumn) {
                return R.drawable.bg_menu_item_right_bottom;
            }
        }
        return R.drawable.bg_menu_default;
    }

    /**
     * Maps a 0-based index to a 1-based column in rows of MAX_SPAN_COUNT: 0 gives 1, 4 gives 5,
     * and 5 wraps back to 1.
     */
    private int getColumn(int index) {
        // 1-based
        int column = index % MAX_SPAN_COUNT;
        if (column != 0) {
            column += 1;
        } else {
            column = 1;
        }
        return column;
    }

    /**
     * Converts to a 1-based count first, then rounds up by MAX_SPAN_COUNT. Index 4 (number 5) is
     * row 1, and index 6 (number 7) is row 2.
     */
    private int getRow(int index) {
        int number = index + 1;

        // 1-based
        int column = number % MAX_SPAN_COUNT;
        int row = number / MAX_SPAN_COUNT;

        return (column != 0) ? row + 1 : row;
    }

    /**
     * Ceiling division of size by MAX_SPAN_COUNT. Size 0 gives 0 rows, but show returns before
     * building a grid for an empty list.
     */
    private int getMaxRow(int size) {
        int column = size % MAX_SPAN_COUNT;
        int row = size / MAX_SPAN_COUNT;
        return (column != 0) ? row + 1 : row;
    }

    private int getMaxColumn(int size) {
        return Math.min(size, MAX_SPAN_COUNT);
    }

    /**
     * Chainable menu entry. icon is a drawable resource id and text is the label that
     * attachMenuView shows. id is only exposed through getId, so the click listener can tell
     * entries apart.
     */
    public static class MenuItem {
        private int icon;
        private String text;
        private int id;

        public MenuItem setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public MenuItem setText(String text) {
            this.text = text;
            return this;
        }

        public MenuItem setId(int id) {
            this.id = id;
            return this;
        }

        public int getId() {
            return id;
        }
    }

    interface OnMenuItemClickListener {
        void onMenuItemClick(MenuItem menuItem);
    }
}
