/*
 * Text message bubble that lets the user select part of its text and opens a message menu for the
 * selection. The selection delegate is created together with the content view in
 * createContentView. The cursor edge is kept in a field, so a value set before or after that point
 * still reaches the delegate. When the delegate activates its menu, it builds a MenuOption from
 * the message, the text container and the upper cursor, and hands it to the MessageContextMenu set
 * on this view. Deactivating dismisses that menu.
 */
package com.obvetec.sdk.im.module.chat.ui.chat;

import android.content.Context;
import android.view.View;

import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.im.common.ActivityUtils;
import com.obvetec.sdk.im.module.chat.ui.chat.view.message.TextMessageView;
import com.obvetec.sdk.im.module.chat.widget.selectable.SelectableTextDelegate;

public class SelectionTextMessageView extends TextMessageView {

    private MessageContextMenu messageContextMenu;
    private SelectableTextDelegate selectableTextDelegate;
    private SelectableTextDelegate.CursorEdge cursorEdge;

    public SelectionTextMessageView(Context context) {
        super(context);
    }

    public void setMessageContextMenu(MessageContextMenu messageContextMenu) {
        this.messageContextMenu = messageContextMenu;
    }

    public void setCursorEdge(SelectableTextDelegate.CursorEdge cursorEdge) {
        this.cursorEdge = cursorEdge;
        if (selectableTextDelegate != null) {
            selectableTextDelegate.setCursorEdge(cursorEdge);
        }
    }

    /**
     * startSelect and endSelect do nothing until createContentView has run and the delegate
     * exists.
     */
    public void startSelect() {
        if (selectableTextDelegate != null)
            selectableTextDelegate.onStart();
    }

    public void endSelect() {
        if (selectableTextDelegate != null)
            selectableTextDelegate.onPause();
    }

    @Override
    public int findChildViewType(final float x, final float y) {
        boolean shouldContentView = shouldContentView(x - getLeft(), y - getTop());
        return shouldContentView ? 1 : 0;
    }

    private boolean shouldContentView(float x, float y) {
        View mContentView = getContentView();
        if (mContentView == null) {
            return false;
        }
        // The private-message layout replaces the text container for hit testing whenever it is
        // visible.
        View targetView = privateViewLayout.getVisibility() == View.VISIBLE ?
                privateViewLayout : textContainer;

        float translationX = this.mContentView.getTranslationX();
        float translationY = this.mContentView.getTranslationY();

        // The vertical bounds run from the translated content top down by the target view's height
        // only, not the whole content height.
        if (x >= this.mContentView.getLeft() + translationX
                && x <= this.mContentView.getRight() + translationX
                && y >= this.mContentView.getTop() + translationY
                && y <= this.mContentView.getTop() + translationY
                + targetView.getMeasuredHeight()) {

            if (this.mContentView.getDirection() == 0) {
                // 上下两个view可能左右位置不一致
                int left = this.mContentView.getLeft() + mContentView.getLeft();
                left += mContentView.getMeasuredWidth() - targetView.getMeasuredWidth();
                return (x >= left && x <= (left + targetView.getMeasuredWidth()));
            } else {
                // In any other direction the target is left-aligned at the content's left edge.
                int left = this.mContentView.getLeft();
                return (x >= left && x <= (left + targetView.getMeasuredWidth()));
            }
        }
        return false;
    }

    public SelectableTextDelegate getSelectableTextDelegate() {
        return selectableTextDelegate;
    }

    @Override
    public View createContentView() {
        View mContentView = super.createContentView();
        selectableTextDelegate = new InnerSelectableTextDelegate(this);
        selectableTextDelegate.setCursorEdge(cursorEdge);
        return mContentView;
    }

    private static class InnerSelectableTextDelegate extends SelectableTextDelegate {

        private final SelectionTextMessageView messageView;

        public InnerSelectableTextDelegate(SelectionTextMessageView messageView) {
            // Binds text selection to the message's text view.
            super(messageView.messageTextView, 0xFFFF6613, 0xFFFF8847,
                    Dimens.dpToPx(16), false);
            this.messageView = messageView;
        }

        @Override
        protected void onActiveMenu() {
            MessageContextMenu mMessageContextMenu = messageView.messageContextMenu;
            if (mMessageContextMenu != null) {
                // Messages not sent by the current user are marked as left-side.
                MessageContextMenu.MenuOption menuOption = new MessageContextMenu.MenuOption()
                        .setSelectableTextDelegate(this)
                        .setMessage(messageView.getChatMessageInfo())
                        .setAnchorView(messageView.textContainer)
                        .setLeft(!messageView.getChatMessageInfo().isSelf());

                // Uses the upper cursor's x and line top as the menu position only when its show
                // type is 2. Otherwise it passes -1 for both; if these values reach
                // MessageMenuPopupWindow.show unchanged, its non-positive check replaces them with
                // the anchor's window location.
                Cursor upperCursor = getUpperCursor();
                if (upperCursor.getShowType() == 2) {
                    menuOption.setX(upperCursor.x());
                    menuOption.setY(upperCursor.getLineTop());
                } else {
                    menuOption.setX(-1);
                    menuOption.setY(-1);
                }

                mMessageContextMenu.showMessageMenu(ActivityUtils.requiredActivity(messageView.getContext()),
                        menuOption);
            }
        }

        @Override
        protected void onInactiveMenu() {
            MessageContextMenu mMessageContextMenu = messageView.messageContextMenu;
            if (mMessageContextMenu != null) {
                mMessageContextMenu.dismiss();
            }
        }
    }
}
