/*
 * A title bar that inflates a layout with a navigation button, a centred title, a name text, a
 * menu container and a divider. It starts with the name and navigation button hidden and the
 * divider invisible. Menus are made through createMenu and shown through addMenu, both forwarded
 * to TitleMenuLayout. The construction, navigation icon and addMenu paths each repost the
 * max-width calculation so the title stays clear of the wider side.
 */
package com.obvetec.sdk.base.widget.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetec.sdk.base.R;
import com.obvetec.sdk.base.utils.Dimens;

public class TitleBar extends ConstraintLayout {

    private TextView nameTextView;
    private TextView titleTextView;
    private ImageView navigateButton;
    private TitleMenuLayout titleMenuLayout;
    private View divider;

    public TitleBar(@NonNull Context context) {
        this(context, null);
    }

    public TitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates into this view, so the findViewById calls below search the inflated children.
        inflate(context, R.layout.sdk_layout_titlebar, this);

        nameTextView = findViewById(R.id.sdk_nameTitleTextView);
        titleTextView = findViewById(R.id.sdk_titleTextView);
        navigateButton = findViewById(R.id.sdk_navigateButton);
        titleMenuLayout = findViewById(R.id.sdk_titleMenuLayout);
        divider = findViewById(R.id.sdk_divider);
        nameTextView.setVisibility(GONE);
        navigateButton.setVisibility(GONE);
        // INVISIBLE, unlike GONE, keeps the divider's space in the layout.
        divider.setVisibility(INVISIBLE);

        ensureTitleTextMaxWidth();

    }

    public void setNavigateIconRes(@DrawableRes int res) {
        navigateButton.setImageResource(res);
        navigateButton.setVisibility(VISIBLE);
        ensureTitleTextMaxWidth();
    }

    public void setTitleText(CharSequence text) {
        // A null title clears the text instead of being passed on.
        titleTextView.setText(text == null ? "" : text);
    }

    public TextView getNameTextView() {
        return nameTextView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public void setTitleTextSize(int sp) {
        // TextView.setTextSize(float) interprets the value as sp.
        titleTextView.setTextSize(sp);
    }

    public void setTitleTextColor(@ColorInt int color) {
        titleTextView.setTextColor(color);
    }

    public void setNavigateClickListener(OnClickListener listener) {
        navigateButton.setOnClickListener(listener);
    }

    /**
     * The size is taken in pixels and written as the divider's height.
     */
    public void setDividerSize(int size) {
        ViewGroup.LayoutParams params = divider.getLayoutParams();
        params.height = size;
        divider.setLayoutParams(params);
    }

    public void setDividerColor(@ColorInt int color) {
        divider.setBackgroundColor(color);
    }

    /**
     * The returned menu is not shown until it is passed to addMenu.
     */
    public TitleMenu createMenu() {
        return titleMenuLayout.createMenu();
    }

    public void addMenu(TitleMenu titleMenu) {
        titleMenuLayout.addTitleMenu(titleMenu);
        ensureTitleTextMaxWidth();
    }

    // 标题居中，两侧按较宽的一侧菜单预留空间
    private void ensureTitleTextMaxWidth() {
        // post defers the read until queued work has run, so measured widths are available. For
        // example, a 1080px bar with a 200px menu, a 120px button and 10dp = 30px gives 1080 -
        // (200 + 30) * 2 = 620px.
        post(() -> {
            int titleMenuWidth = titleMenuLayout.getMeasuredWidth();
            int navigateMenuWidth = navigateButton.getMeasuredWidth();
            int maxWidth = Math.max(titleMenuWidth, navigateMenuWidth);
            titleTextView.setMaxWidth(getMeasuredWidth() - (maxWidth + Dimens.dpToPx(getContext(), 10.0F)) * 2);
        });
    }


    public ImageView getNavigateButton() {
        return navigateButton;
    }
}
