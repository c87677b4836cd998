/*
 * Builds and shows the long-press popup for a single chat message and routes item taps to an
 * IOnMenuClickListener. It owns two pieces of state: the current popup window, and the
 * SelectableTextDelegate of any text selection in progress. When the selection covers only part of
 * the text, the menu offers copy on that text. Otherwise it offers copy for text messages, delete,
 * and recall for the user's own recent delivered messages. clear() tears down both the popup and
 * the selection, while dismiss() closes only the popup.
 */
package com.obvetec.sdk.im.module.chat.ui.chat;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.common.utils.pingyin.Strings;
import com.obvetec.sdk.im.core.code.ChatMessageType;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.MessageStatus;
import com.obvetec.sdk.im.module.chat.ui.chat.inter.IOnMenuClickListener;
import com.obvetec.sdk.im.module.chat.widget.selectable.SelectableTextDelegate;

import java.util.ArrayList;
import java.util.List;

class MessageContextMenu {
    /**
     * Ids attached to menu items and matched in the item-click listener in _show, so each id must
     * stay unique.
     */
    private final static int ID_RECALL = 0;
    private final static int ID_COPY = 1;
    private final static int ID_FORWARD = 2;
    private final static int ID_FAVORITE = 3;
    private final static int ID_DELETE = 4;
    private final static int ID_QUOTE = 5;
    private final static int ID_MULTIPLE_CHOICE = 6;
    private final static int ID_STICK = 7;
    private final static int ID_EDIT = 8;
    private final static int ID_ALL_SELECT = 9;

    private final IOnMenuClickListener onMenuClickListener;
    private MessageMenuPopupWindow menuWindow;
    private SelectableTextDelegate selectableTextDelegate;
    /**
     * The message whose menu was shown last. It is set only in _show and is not reset by dismiss
     * or clear.
     */
    private String mMsgId;

    public MessageContextMenu(final IOnMenuClickListener onMenuClickListener) {
        this.onMenuClickListener = onMenuClickListener;
    }

    public SelectableTextDelegate getSelectableTextDelegate() {
        return selectableTextDelegate;
    }

    public void showMessageMenu(Activity activity, MenuOption option) {
        // Any open popup is closed first. A different previous selection delegate is destroyed
        // before the option's delegate replaces it, even when the method then returns early.
        dismiss();
        if (option.selectableTextDelegate != selectableTextDelegate && selectableTextDelegate != null) {
            selectableTextDelegate.destroy();
        }

        selectableTextDelegate = option.selectableTextDelegate;

        if (activity == null) return;
        ChatMessageV2PO v2PO = option.message;
        if (v2PO == null) return;
        // Messages still being sent get no menu.
        if(v2PO.getStatus().isSending()){
            return;
        }
        if (isPartialText(selectableTextDelegate)) {
            showPartialTextMenu(activity, v2PO, option);
        } else {
            showCommonMessageMenu(activity, v2PO, option);
        }
    }

    private void showPartialTextMenu(Activity activity, ChatMessageV2PO message, MenuOption option) {
        List<MessageMenuPopupWindow.MenuItem> menuItemList = new ArrayList<>();
        addCopyMenu(activity, menuItemList);

        _show(activity, option, menuItemList);
    }

    private void showCommonMessageMenu(Activity activity, ChatMessageV2PO message, MenuOption option) {
        List<MessageMenuPopupWindow.MenuItem> menuItemList = new ArrayList<>();
        MessageStatus status = message.getStatus();
        int msgType = message.getMsgType();
        // Copy is offered only for text and mention messages. Delete is offered for every message.
        if (msgType == ChatMessageType.TEXT || msgType == ChatMessageType.MENTION) {
            addCopyMenu(activity, menuItemList);
        }
        addDeleteMenu(activity, menuItemList);

        // 自己发出且已送达的消息，两分钟内可撤回
        if (msgType !=ChatMessageType.UNDEFINED && message.isSelf()
                &&System.currentTimeMillis() - message.getTime() < 2 * 60 * 1000
                && status.isArrive()) {
           addRecallMenu(activity,menuItemList);
        }

        _show(activity, option, menuItemList);
    }

    /********************************** 工具类方法 **********************************/
    private boolean isPartialText(SelectableTextDelegate delegate) {
        if(delegate == null) return false;
        return delegate.isPartialText();
    }

    /********************************** 显示菜单方法 **********************************/
    private void _show(Activity activity, MenuOption menuOption, List<MessageMenuPopupWindow.MenuItem> menuItemList) {
        // An empty item list shows nothing and leaves mMsgId unchanged.
        if(!menuItemList.isEmpty()) {
            ChatMessageV2PO v2PO = menuOption.message;
            mMsgId = v2PO.getMsgId();

            menuWindow = new MessageMenuPopupWindow(activity);
            menuWindow.setOnMenuItemClickListener(item -> {
                // clear() 会清空字段，这里先保留当前的引用
                SelectableTextDelegate selectableTextDelegate = this.selectableTextDelegate;
                // Uses the selected text only while a live partial selection exists, with a null
                // selection passed on as "". Otherwise the tap acts on the whole message.
                if (selectableTextDelegate != null && !selectableTextDelegate.isDestroy() && selectableTextDelegate.isPartialText()) {
                    switch (item.getId()) {
                        case ID_COPY:
                            onMenuClickListener.onCopyMenuClick(v2PO, Strings.nullToEmpty(selectableTextDelegate.getSelectText()));
                            clear();
                            break;
                        case ID_FORWARD:
                            onMenuClickListener.onForwardMenuClick(v2PO, Strings.nullToEmpty(selectableTextDelegate.getSelectText()));
                            clear();
                            break;
                        case ID_FAVORITE:
                            onMenuClickListener.onFavoriteMenuClick(v2PO, Strings.nullToEmpty(selectableTextDelegate.getSelectText()));
                            clear();
                            break;
                        // Clears the popup and the stored delegate, then asks the locally saved
                        // delegate to select all of its text.
                        case ID_ALL_SELECT:
                            clear();
                            selectableTextDelegate.showAllSelectText();
                            break;
                        default:
                            clear();
                            break;
                    }
                } else {
                    switch (item.getId()) {
                        case ID_FAVORITE:
                            onMenuClickListener.onFavoriteMenuClick(v2PO, null);
                            break;
                        case ID_FORWARD:
                            onMenuClickListener.onForwardMenuClick(v2PO, null);
                            break;
                        case ID_COPY:
                            // For a whole-message copy, the full message text is passed, with null
                            // turned into "".
                            onMenuClickListener.onCopyMenuClick(v2PO, Strings.nullToEmpty(v2PO.getText()));
                            break;
                        case ID_DELETE:
                            onMenuClickListener.onDeleteMenuClick(v2PO);
                            break;
                        case ID_RECALL:
                            onMenuClickListener.onRecallMenuClick(v2PO);
                            break;
                        case ID_QUOTE:
                            onMenuClickListener.onQuoteMenuClick(v2PO);
                            break;
                        case ID_MULTIPLE_CHOICE:
                            onMenuClickListener.onMultipleChoiceMenuClick(v2PO);
                            break;
                        case ID_STICK:
                            onMenuClickListener.onAddStickerMenuClick(v2PO);
                            break;
                        case ID_EDIT:
                            onMenuClickListener.onEditClick(v2PO);
                            break;
                        default:
                            break;
                    }
                    clear();
                }
            });
            // x and y stay -1 unless the caller set them through MenuOption.
            menuWindow.show(menuOption.anchorView, menuItemList, menuOption.isLeft,menuOption.x, menuOption.y);
        }

    }

    public void onParentScroll() {
        if (selectableTextDelegate != null) {
            // Lets the selection react to its parent list moving.
            selectableTextDelegate.onParentScroll();
        }
    }

    public void onParentScrollIdle() {
        if (selectableTextDelegate != null) {
            // Once scrolling settles, the selection's onPreDraw is called.
            selectableTextDelegate.onPreDraw();
        }
    }

    public boolean isShowing() {
        return menuWindow != null && menuWindow.isShowing();
    }

    boolean isShowMessageMenu(String msgId) {
        return TextUtils.equals(msgId, mMsgId);
    }

    public void clear() {
        // Closes the popup and also destroys and drops the selection delegate, ending text
        // selection entirely.
        if (menuWindow != null) {
            menuWindow.dismiss();
            menuWindow = null;
        }
        if (selectableTextDelegate != null) {
            selectableTextDelegate.destroy();
            selectableTextDelegate = null;
        }
    }

    void dismiss() {
        // Closes only the popup. The selection delegate is kept, so showMessageMenu can decide
        // whether to reuse it or destroy it.
        if (menuWindow != null) {
            menuWindow.dismiss();
            menuWindow = null;
        }
    }

    /********************************** 添加菜单项 **********************************/
    private void addRecallMenu(Activity activity, List<MessageMenuPopupWindow.MenuItem> menuItemList){
        menuItemList.add(new MessageMenuPopupWindow.MenuItem().setIcon(R.mipmap.ic_recall).setText(activity.getString(R.string.menu_recall)).setId(ID_RECALL));
    }

    private void addCopyMenu(Activity activity, List<MessageMenuPopupWindow.MenuItem> menuItemList) {
        menuItemList.add(new MessageMenuPopupWindow.MenuItem().setIcon(R.mipmap.ic_copy).setText(activity.getString(R.string.menu_copy)).setId(ID_COPY));
    }

    private void addForwardMenu(Activity activity, List<MessageMenuPopupWindow.MenuItem> menuItemList) {
        menuItemList.add(new MessageMenuPopupWindow.MenuItem().setIcon(R.mipmap.ic_send_chat).setText(activity.getString(R.string.menu_forward)).setId(ID_FORWARD));
    }

    private void addDeleteMenu(Activity activity, List<MessageMenuPopupWindow.MenuItem> menuItemList) {
        menuItemList.add(new MessageMenuPopupWindow.MenuItem().setIcon(R.mipmap.ic_delete).setText(activity.getString(R.string.menu_delete)).setId(ID_DELETE));
    }

    private void addQuoteMenu(Activity activity, List<MessageMenuPopupWindow.MenuItem> menuItemList) {
        menuItemList.add(new MessageMenuPopupWindow.MenuItem().setIcon(R.mipmap.ic_menu_quote).setText(activity.getString(R.string.menu_quote)).setId(ID_QUOTE));
    }

    /**
     * A chained builder of menu inputs. x and y default to -1 and isLeft defaults to true.
     */
    public static class MenuOption {
        private ChatMessageV2PO message;
        private View anchorView;

        private int x = -1;
        private int y = -1;

        private SelectableTextDelegate selectableTextDelegate;
        private boolean isLeft = true;

        public MenuOption setMessage(ChatMessageV2PO message) {
            this.message = message;
            return this;
        }

        public MenuOption setAnchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public MenuOption setX(int x) {
            this.x = x;
            return this;
        }

        public MenuOption setY(int y) {
            this.y = y;
            return this;
        }

        public MenuOption setSelectableTextDelegate(final SelectableTextDelegate textDelegate) {
            this.selectableTextDelegate = textDelegate;
            return this;
        }

        public MenuOption setLeft(final boolean left) {
            isLeft = left;
            return this;
        }

        /**
         * Makes a field-by-field copy. The new option shares the same message, view and delegate
         * references.
         */
        public MenuOption newOption() {
            MenuOption option = new MenuOption();
            option.message = message;
            option.anchorView = anchorView;
            option.x = x;
            option.y = y;
            option.selectableTextDelegate = selectableTextDelegate;
            option.isLeft = isLeft;
            return option;
        }
    }
}
