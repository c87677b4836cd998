/*
 * Coordinates the chat screen's long-press message menu, the text-selection overlay and the host's
 * bottom panel, so that only one of them is active at a time. The host fragment forwards its list,
 * input, keyboard and lifecycle events here. Each event either closes the menu and selection
 * through MessageContextMenu.clear, or hides the host panel. A live SelectableTextDelegate held by
 * the menu marks text selection as active, and that changes how taps and scrolls are handled.
 */
package com.obvetec.sdk.im.module.chat.ui.chat;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetec.sdk.im.core.code.ChatMessageType;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.module.chat.ui.chat.view.message.BaseMessageView;
import com.obvetec.sdk.im.module.chat.widget.selectable.SelectableTextDelegate;

/**
 * 此类用来控制消息菜单与面板之间的显示互斥
 */
class MenuAndPanelController {

    /**
     * Remembers the last scroll state so that onMessageListScrolled can tell a real scroll from a
     * zero-delta callback made while the list is idle.
     */
    private int mMessageListScrollState = RecyclerView.SCROLL_STATE_IDLE;

    private final ChatV2Fragment host;
    private final MessageContextMenu messageContextMenu;

    MenuAndPanelController(final ChatV2Fragment host, final MessageContextMenu contextMenu) {
        this.host = host;
        messageContextMenu = contextMenu;
    }

    /********************************** 消息菜单（文字、普通的消息） **********************************/
    void onLongContentMessageClick(ChatMessageV2PO v2PO, View view, int x, int y) {
        // Long presses are ignored in multi-select mode. Text and mention messages go into text
        // selection, and every other type gets the popup anchored on the bubble's content view.
        if (host.isSelectModel()) return;

        // 1、7 类型的消息使用文字选择菜单
        if (v2PO.getMsgType() == ChatMessageType.TEXT || v2PO.getMsgType() == ChatMessageType.MENTION) {
            showTextMessageMenu(v2PO, view, x, y);
        } else {
            View anchorView = null;
            if (view instanceof BaseMessageView) {
                anchorView = ((BaseMessageView) view).getContentView();
            }
            if (anchorView == null) {
                anchorView = view;
            }
            // Messages from the other party are laid out on the left, so isLeft is the inverse of
            // isSelf(). The touch x and y are not passed for this menu.
            showMessageMenu(host.getActivity(), new MessageContextMenu.MenuOption().setMessage(v2PO).setAnchorView(anchorView).setLeft(!v2PO.isSelf()));
        }
    }

    /********************************** 文字消息菜单 **********************************/
    private void showTextMessageMenu(ChatMessageV2PO v2PO, View anchorView, int x, int y) {
        // Only a SelectionTextMessageView can start text selection. For any other view, a long
        // press on a text message shows nothing.
        if (anchorView instanceof SelectionTextMessageView) {
            SelectionTextMessageView view = (SelectionTextMessageView) anchorView;
            if (v2PO == null) return;
            //若前一次显示相应的selectableTextDelegate，表示已经显示过了
            SelectableTextDelegate newOne = view.getSelectableTextDelegate();
            SelectableTextDelegate oldOne = messageContextMenu.getSelectableTextDelegate();

            // Selection restarts unless the menu already holds this same view's delegate and it is
            // still alive. For example, a second long press on a message that is already selected
            // is ignored.
            boolean isNeedShow = (oldOne == null || oldOne.isDestroy() || oldOne != newOne);
            if (isNeedShow) {
                dismissAllWindow();
                view.startSelect();
            }
        }
    }

    /********************************** 通用属性 菜单项 **********************************/
    void showMessageMenu(Activity context, MessageContextMenu.MenuOption option) {
        messageContextMenu.showMessageMenu(context, option);
    }

    /********************************** 列表滚动消息相关 **********************************/
    void onTouchMessageListView() {
    }

    /**
     * When scrolling starts, the panel is hidden only if no text selection is active, which keeps
     * the selection in place. The menu is told about every non-idle state.
     */
    void onMessageListScrollStateChanged(final RecyclerView recyclerView, final int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            messageContextMenu.onParentScrollIdle();
        } else {
            SelectableTextDelegate selectableTextDelegate = messageContextMenu.getSelectableTextDelegate();
            if(selectableTextDelegate == null || selectableTextDelegate.isDestroy()){
                hidePanel();
            }

            messageContextMenu.onParentScroll();
        }
        mMessageListScrollState = newState;
    }

    void onMessageListScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
        // RecyclerView sends a zero-delta onScrolled after a layout pass. Receiving one while idle
        // means the list has been re-laid out, so the menu and selection are cleared.
        if (mMessageListScrollState == RecyclerView.SCROLL_STATE_IDLE && dx == 0 && dy == 0) {
            messageContextMenu.clear();
        }
    }

    /********************************** 发送栏相关 **********************************/
    void onTouchChatBottomBar() {
        dismissAllWindow();

    }

    /********************************** 消息刷新相关 **********************************/
    void onInvalidateMessage(final ChatMessageV2PO message) {
        //正在显示的是该消息的菜单时关闭菜单
        if (messageContextMenu.isShowMessageMenu(message.getMsgId())) {
            messageContextMenu.dismiss();
        }
    }

    /********************************** 其它点击相关 **********************************/
    void onMessageListSingleTapConfirmed(final MotionEvent e) {
        // A tap closes the top layer only. An open selection or menu is dismissed first, and only
        // when neither is open does the tap hide the panel.
        if (shouldHideWindow()) {
            dismissAllWindow();
        } else {
            hidePanel();
        }
    }

    void onMessageListDoubleTap(final MotionEvent e) {
        if (shouldHideWindow()) {
            dismissAllWindow();
        } else {
            hidePanel();
        }
    }

    private boolean shouldHideWindow(){
        SelectableTextDelegate selectableTextDelegate = messageContextMenu.getSelectableTextDelegate();
        // A live text selection counts as an open window even when no popup is showing.
        if(selectableTextDelegate != null && !selectableTextDelegate.isDestroy()){
            return true;
        }

        return messageContextMenu.isShowing();
    }

    void onMessageFooterRefreshMoving(int offset) {
        // A positive pull offset is treated like a parent scroll. Zero or negative is treated like
        // the list settling.
        if (offset > 0) {
            messageContextMenu.onParentScroll();
        } else {
            messageContextMenu.onParentScrollIdle();
        }
    }

    void onInputFocusChanged(final boolean focus) {
        dismissAllWindow();
    }

    void onKeyboardStateChanged(final boolean show, final int height) {
        // Only the keyboard hiding dismisses the windows. A keyboard appearing is ignored here.
        if (!show) {
            dismissAllWindow();
        }
    }

    void onViewClickBefore() {
        dismissAllWindow();
    }

    /********************************** activity生命周期 **********************************/
    void onPause() {
        dismissAllWindow();
    }

    void onDestroyView() {
        dismissAllWindow();
    }

    /********************************** 其它公有方法 **********************************/
    boolean isImmediatelyShowNewMessage() {
        // True when no text selection is active. While the user is selecting text, this returns
        // false.
        SelectableTextDelegate selectableTextDelegate = messageContextMenu.getSelectableTextDelegate();
        return selectableTextDelegate == null || selectableTextDelegate.isDestroy();
    }

    private void dismissAllWindow() {
        // Clears both the popup and the selection delegate, unlike MessageContextMenu.dismiss,
        // which closes the popup only.
        messageContextMenu.clear();
    }

    private void hidePanel() {
        host.hidePanel();
    }
}
