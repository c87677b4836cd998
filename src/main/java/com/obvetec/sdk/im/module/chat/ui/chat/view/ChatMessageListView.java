/*
 * Keeps the chat's messages in one list, with no two sharing a msgId, and shows them in a
 * RecyclerView whose rows are made and filled by the template the provider picks for each message.
 * Each data method first changes that list and then sends the matching adapter notification, so
 * adapter positions must stay equal to list indexes. When a message's neighbour changes, the row
 * after it is rebound too, because its time header depends on the message before it. Touches pass
 * through dispatchTouchEvent into an optional caller-supplied gesture detector and a fixed content
 * detector, which turns taps and long presses on a row into listener calls. Messages held back by
 * insertToLast wait in a second list until a later shown insert or a load of newer messages.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.core.code.ChatMessageType;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.MessageStatus;
import com.obvetec.sdk.im.module.chat.ui.chat.view.message.BaseMessageView;
import com.obvetec.sdk.im.module.chat.ui.chat.view.message.MessageViewPlugins;
import com.obvetec.sdk.im.module.chat.ui.chat.view.message.SDKMessageView;
import com.obvetec.sdk.im.module.chat.ui.chat.view.message.TextMessageView;
import com.obvetec.sdk.im.module.chat.ui.chat.view.message.UpdateUserInfoNotify;
import com.obvetec.sdk.im.module.chat.ui.chat.view.template.DefaultMessageViewTemplateProvider;
import com.obvetec.sdk.im.module.chat.ui.chat.view.template.MessageViewTemplate;
import com.obvetec.sdk.im.module.chat.ui.chat.view.template.MessageViewTemplateProvider;
import com.obvetec.sdk.im.module.chat.ui.chat.view.template.UnknownMessageViewTemplate;
import com.obvetec.sdk.im.module.chat.widget.text.SelectableLinkSpan;
import com.obvetec.sdk.im.module.chat.widget.text.SelectableLinkify;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The message list of a chat, oldest message first. Rows are built by the message view templates
 * registered in getTemplateProvider(), one per view type. Taps and long presses on a message's
 * content, avatar clicks, failed-send tips, links and quotes are reported to the
 * OnChatMessageListener; in select mode a tap on a message reports it for selection instead.
 */
public class ChatMessageListView extends RecyclerView {

    /**
     * A message shows its time when it is the first one or comes this long after the one before.
     */
    private static final long SHOW_TIME_INTERVAL = 5 * 60 * 1000L;
    /**
     * Payload markers, compared by identity in the partial onBindViewHolder. PAYLOAD_PROFILE only
     * refreshes avatar and nickname, and PAYLOAD_SELECT only the check button, so neither
     * re-renders the whole message; any other payload falls back to a full bind.
     */
    private static final Object PAYLOAD_PROFILE = new Object();
    private static final Object PAYLOAD_SELECT = new Object();
    /**
     * Milliseconds that an auto-hiding tip (sync failed or sync complete) stays visible before
     * hideSyncTipRunnable hides it.
     */
    private static final long SYNC_TIP_HIDE_DELAY = 1500L;

    /**
     * What the chat screen is told about touches on the list.
     */
    public interface OnChatMessageListener {

        /**
         * The quote area of a text message was clicked; the message passed is the one that
         * contains the quote.
         */
        void onQuoteClick(ChatMessageV2PO chatMessagePO);

        /**
         * Any touch starting on the list.
         */
        void onTouchMessageListView();

        /**
         * Avatar of a row clicked; the message is read from the row when the click happens, so a
         * recycled row reports the message it currently shows.
         */
        void onAvatarClick(ChatMessageV2PO chatMessagePO);

        void onAvatarLongClick(ChatMessageV2PO chatMessagePO);

        /**
         * The failed-send tip of a row was tapped.
         */
        void onFailTipsClick(ChatMessageV2PO chatMessagePO);

        /**
         * A link span inside a text message was tapped.
         */
        void onLinkMessageClick(ChatMessageV2PO chatMessagePO, SelectableLinkSpan selectableLinkSpan);

        /**
         * A long press on a message's content; x and y are in the content view's coordinates.
         */
        void onLongContentMessageClick(ChatMessageV2PO messagePO, View view, int x, int y);

        /**
         * In select mode a single tap anywhere on a message row passes that row's view, so the
         * screen can toggle its selection.
         */
        void onTouchMessageOnSelectMode(BaseMessageView baseMessageView);
    }

    /**
     * Backing list of the adapter: index i is adapter position i, oldest at 0. Every change is
     * followed by the matching notify call; without it RecyclerView's positions would drift from
     * the data.
     */
    private final List<ChatMessageV2PO> messages = new ArrayList<>();
    /**
     * Messages added with insertToLast(..., false), shown with the next insert that shows.
     */
    private final List<ChatMessageV2PO> pendingMessages = new ArrayList<>();
    /**
     * Gives each message a view type and each view type a template; onCreateViewHolder falls back
     * to the unknown-type template when a type has none.
     */
    private final MessageViewTemplateProvider templateProvider = new DefaultMessageViewTemplateProvider();
    private final MessageAdapter adapter = new MessageAdapter();
    /**
     * Used for visible-position queries and for the anchored scroll in resetChatMessageList.
     */
    private final LinearLayoutManager layoutManager;
    /**
     * Fed from dispatchTouchEvent, so it sees every event on the list, including those that child
     * views go on to consume.
     */
    private final GestureDetector contentGestureDetector;
    /**
     * Null unless setTouchListener was given a listener.
     */
    private GestureDetector touchGestureDetector;
    private OnChatMessageListener onChatMessageListener;
    /**
     * Kept so that rows created later get the same plugin in bindListeners.
     */
    private MessageViewPlugins.ViewPlugin viewPlugin;
    private SelectMessageManager selectMessageManager;
    /**
     * Read at bind time for the check button and in onInterceptTouchEvent and the gesture listener
     * for touch routing.
     */
    private boolean selectMode;
    private View syncTipsView;
    /**
     * A single instance, so removeCallbacks can cancel a pending hide before a new tip is shown or
     * when the view detaches.
     */
    private final Runnable hideSyncTipRunnable = new Runnable() {
        @Override
        public void run() {
            hideSyncTip();
        }
    };

    public ChatMessageListView(@NonNull Context context) {
        this(context, null);
    }

    public ChatMessageListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatMessageListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Vertical and not reversed: position 0, the oldest message, is at the top.
        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        setLayoutManager(layoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Rebinding a row in place must not cross-fade it.
        itemAnimator.setSupportsChangeAnimations(false);
        setItemAnimator(itemAnimator);
        // Each row gets 10dp at the sides and 8dp above and below, so neighbouring rows end up
        // 16dp apart.
        final int horizontal = Dimens.dpToPx(context, 10);
        final int vertical = Dimens.dpToPx(context, 8);
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
                outRect.set(horizontal, vertical, horizontal, vertical);
            }
        });
        setAdapter(adapter);
        contentGestureDetector = new GestureDetector(context, new ContentGestureListener());
    }

    public void setOnChatMessageListener(OnChatMessageListener onChatMessageListener) {
        this.onChatMessageListener = onChatMessageListener;
    }

    public MessageViewTemplateProvider getTemplateProvider() {
        return templateProvider;
    }

    /**
     * The plugin fills avatar and nickname of every message view, including those already shown.
     */
    public void setViewPlugin(MessageViewPlugins.ViewPlugin viewPlugin) {
        this.viewPlugin = viewPlugin;
        // Only views attached at this moment are reached here; views created afterwards get the
        // plugin in bindListeners, and refreshUserInfo then re-reads the profile of every row.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BaseMessageView) {
                ((BaseMessageView) child).initViewPlugin(viewPlugin);
            }
        }
        refreshUserInfo();
    }

    public void setSelectMessageManager(SelectMessageManager selectMessageManager) {
        this.selectMessageManager = selectMessageManager;
    }

    /**
     * In select mode every message shows its check button and taps select messages instead of
     * opening them.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // A PAYLOAD_SELECT rebind only changes check-button visibility and checked state, so
        // message contents are not rendered again.
        notifyAllRows(PAYLOAD_SELECT);
    }

    /**
     * Extra gestures on the list (taps, double taps, flings). The listener also gets double taps
     * when it implements GestureDetector.OnDoubleTapListener.
     */
    public void setTouchListener(GestureDetector.OnGestureListener listener) {
        // Null removes the extra detector; touches then go only to the content detector.
        if (listener == null) {
            touchGestureDetector = null;
            return;
        }
        touchGestureDetector = new GestureDetector(getContext(), listener);
        if (listener instanceof GestureDetector.OnDoubleTapListener) {
            // Cast so that double-tap callbacks reach a listener that implements both interfaces.
            touchGestureDetector.setOnDoubleTapListener((GestureDetector.OnDoubleTapListener) listener);
        }
    }

    /**
     * Pull-to-refresh of the refresh layout the list sits in.
     */
    public void setRefreshEnable(boolean enable) {
        // Walks up the ancestors and changes only the nearest RefreshLayout; without one nothing
        // happens.
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof RefreshLayout) {
                ((RefreshLayout) parent).setEnableRefresh(enable);
                return;
            }
            parent = parent.getParent();
        }
    }

    // ------------------------------------------------------------------ data

    public int getMessageCount() {
        return messages.size();
    }

    /**
     * Replaces every message. With keepPosition the message at the top of the screen stays where
     * it is when the new list still holds it.
     */
    public void resetChatMessageList(List<ChatMessageV2PO> list, boolean keepPosition) {
        // The anchor is captured before the list is cleared: the msgId of the first visible row
        // and its decorated top relative to the top padding. A row scrolled 30px off the top gives
        // an offset of -30, so after the reload it is cut off by the same 30px.
        String anchorId = null;
        int anchorOffset = 0;
        if (keepPosition) {
            int first = layoutManager.findFirstVisibleItemPosition();
            if (first != NO_POSITION && first < messages.size()) {
                anchorId = messages.get(first).getMsgId();
                View anchorView = layoutManager.findViewByPosition(first);
                anchorOffset = anchorView != null ? layoutManager.getDecoratedTop(anchorView) - getPaddingTop() : 0;
            }
        }
        // A reset also drops held-back messages; they are not shown later.
        pendingMessages.clear();
        messages.clear();
        if (list != null) {
            // Null entries are skipped, and for repeated msgIds only the first occurrence is kept.
            Set<String> ids = new HashSet<>();
            for (ChatMessageV2PO message : list) {
                if (message != null && ids.add(message.getMsgId())) {
                    messages.add(message);
                }
            }
        }
        // A full data-set change, since the old and new lists are not compared.
        adapter.notifyDataSetChanged();
        if (anchorId != null) {
            // If the anchor message is not in the new list, no scroll is made and RecyclerView
            // keeps its own position.
            int index = indexOf(anchorId);
            if (index >= 0) {
                layoutManager.scrollToPositionWithOffset(index, anchorOffset);
            }
        }
    }

    /**
     * Adds messages not yet in the list: older ones before the first message (atStart), newer
     * ones after the last.
     */
    public void addMoreList(List<ChatMessageV2PO> list, boolean atStart) {
        // A null or empty list changes nothing, so it does not clear the held-back messages
        // either.
        if (list == null || list.isEmpty()) {
            return;
        }
        if (!atStart) {
            // Newer messages come from the store, which also holds the ones held back.
            pendingMessages.clear();
        }
        // Seeding ids with the messages already shown makes ids.add return false both for messages
        // on screen and for duplicates inside the new list.
        List<ChatMessageV2PO> added = new ArrayList<>();
        Set<String> ids = new HashSet<>();
        for (ChatMessageV2PO message : messages) {
            ids.add(message.getMsgId());
        }
        for (ChatMessageV2PO message : list) {
            if (message != null && ids.add(message.getMsgId())) {
                added.add(message);
            }
        }
        if (added.isEmpty()) {
            return;
        }
        // The added messages go in as one block in the order given; the list is not sorted.
        if (atStart) {
            messages.addAll(0, added);
            adapter.notifyItemRangeInserted(0, added.size());
            // The old first message may now hide its time.
            if (messages.size() > added.size()) {
                // With 3 older messages added, the old first message moves from position 0 to 3
                // and is rebound there, because showTimeOf now compares it with the last added
                // message.
                adapter.notifyItemChanged(added.size());
            }
        } else {
            // Appending needs no rebind of the old last row, because a row's time depends only on
            // the message before it.
            int start = messages.size();
            messages.addAll(added);
            adapter.notifyItemRangeInserted(start, added.size());
        }
    }

    /**
     * Adds a message after the last one. When show is false it is held back (for example while
     * text is being selected) and shown with the next message that is shown; a message already in
     * the list is updated instead.
     */
    public void insertToLast(ChatMessageV2PO message, boolean show) {
        if (message == null) {
            return;
        }
        // A message already in the list is updated in place even when show is false; it is never
        // held back.
        int index = indexOf(message.getMsgId());
        if (index >= 0) {
            messages.set(index, message);
            adapter.notifyItemChanged(index);
            return;
        }
        // Held back: a held message with the same msgId is replaced, otherwise the message joins
        // the end of the queue, keeping arrival order.
        if (!show) {
            for (int i = 0; i < pendingMessages.size(); i++) {
                if (TextUtils.equals(pendingMessages.get(i).getMsgId(), message.getMsgId())) {
                    pendingMessages.set(i, message);
                    return;
                }
            }
            pendingMessages.add(message);
            return;
        }
        // Held messages go first, then this one, through addMoreList(..., false), which clears
        // pendingMessages again and skips msgIds already shown. For example, two held messages
        // plus this one append three rows in that order.
        List<ChatMessageV2PO> toAdd = new ArrayList<>(pendingMessages);
        pendingMessages.clear();
        toAdd.add(message);
        addMoreList(toAdd, false);
    }

    /**
     * Merges messages from a sync: deleted ones leave the list, known ones are replaced, and new
     * ones that fall between the first and last message (by seqId) are put in their place.
     */
    public void updateSyncList(List<ChatMessageV2PO> list) {
        // With an empty list there is no seqId range to place new messages in, so the whole sync
        // is ignored.
        if (list == null || messages.isEmpty()) {
            return;
        }
        for (ChatMessageV2PO message : list) {
            if (message == null) {
                continue;
            }
            int index = indexOf(message.getMsgId());
            MessageStatus status = message.getStatus();
            // A message with delete status leaves the list; one not in the list is simply ignored.
            if (status != null && status.isDelete()) {
                if (index >= 0) {
                    removeAt(index);
                }
            } else if (index >= 0) {
                messages.set(index, message);
                adapter.notifyItemChanged(index);
            } else {
                long seqId = message.getSeqId();
                // Only new messages inside the current seqId window, from the first to the last
                // message inclusive, are inserted; those outside it are skipped.
                if (seqId < messages.get(0).getSeqId() || seqId > messages.get(messages.size() - 1).getSeqId()) {
                    continue;
                }
                // Scans for the first message with a larger seqId, so equal seqIds stay before the
                // new one. With seqIds 10, 12, 15 and a new 12, position becomes 2, giving 10, 12,
                // new 12, 15. This relies on the list being in seqId order.
                int position = 0;
                while (position < messages.size() && messages.get(position).getSeqId() <= seqId) {
                    position++;
                }
                messages.add(position, message);
                adapter.notifyItemInserted(position);
                // The row after the insert now has a new predecessor, so its time header may
                // change.
                if (position + 1 < messages.size()) {
                    adapter.notifyItemChanged(position + 1);
                }
            }
        }
    }

    /**
     * Only replaces a message already shown; unknown msgIds are ignored, unlike in insertToLast.
     */
    public void updateChatMessage(ChatMessageV2PO message) {
        if (message == null) {
            return;
        }
        int index = indexOf(message.getMsgId());
        if (index >= 0) {
            messages.set(index, message);
            adapter.notifyItemChanged(index);
        }
    }

    /**
     * Rebinds a message as it is, e.g. after its voice started playing or its download moved on.
     */
    public void justUpdateChatMessage(String msgId) {
        // The stored message object stays as it is; a full rebind renders it again from its
        // current state.
        int index = indexOf(msgId);
        if (index >= 0) {
            adapter.notifyItemChanged(index);
        }
    }

    /**
     * Shows the message as recalled.
     */
    public void recallChatMessage(String msgId) {
        int index = indexOf(msgId);
        if (index >= 0) {
            // The recall flag is set on the stored object itself, then its row is rebound.
            messages.get(index).getStatus().updateFlag(MessageStatus.FLAG_RECALL);
            adapter.notifyItemChanged(index);
        }
    }

    public void deleteChatMessage(String msgId) {
        int index = indexOf(msgId);
        if (index >= 0) {
            removeAt(index);
        }
        // Also removed from the held-back queue so it does not turn up with the next shown insert;
        // removing the first match is enough because insertToLast keeps held msgIds unique.
        for (int i = 0; i < pendingMessages.size(); i++) {
            if (TextUtils.equals(pendingMessages.get(i).getMsgId(), msgId)) {
                pendingMessages.remove(i);
                break;
            }
        }
    }

    /**
     * Marks the messages read (the other side has read them).
     */
    public void markRead(List<String> msgIds) {
        if (msgIds == null) {
            return;
        }
        // Unknown msgIds are skipped; each found row is notified on its own.
        for (String msgId : msgIds) {
            int index = indexOf(msgId);
            if (index >= 0) {
                messages.get(index).getStatus().updateFlag(MessageStatus.FLAG_READ);
                adapter.notifyItemChanged(index);
            }
        }
    }

    /**
     * Re-reads avatars and nicknames of all messages.
     */
    public void refreshUserInfo() {
        notifyAllRows(PAYLOAD_PROFILE);
    }

    /**
     * The first voice message after msgId that is someone else's and not yet played, or null.
     */
    public ChatMessageV2PO findNextPlayMessage(String msgId) {
        // An unknown msgId gives null; only messages after it are searched.
        int index = indexOf(msgId);
        if (index < 0) {
            return null;
        }
        for (int i = index + 1; i < messages.size(); i++) {
            ChatMessageV2PO message = messages.get(i);
            MessageStatus status = message.getStatus();
            if (message.getMsgType() == ChatMessageType.SOUND && !message.isSelf()
                    && !status.isPlayed() && !status.isRecall() && !status.isDelete()) {
                return message;
            }
        }
        return null;
    }

    public ChatMessageV2PO getListFirstMessage() {
        return messages.isEmpty() ? null : messages.get(0);
    }

    public ChatMessageV2PO getListLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public ChatMessageV2PO getFirstVisibleChatMsg() {
        // When nothing is laid out, this falls back to the first message, which is null for an
        // empty list.
        int first = layoutManager.findFirstVisibleItemPosition();
        if (first == NO_POSITION || first >= messages.size()) {
            return getListFirstMessage();
        }
        return messages.get(first);
    }

    /**
     * The messages on screen, top to bottom.
     */
    public List<ChatMessageV2PO> getVisibleMessageList() {
        List<ChatMessageV2PO> list = new ArrayList<>();
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (first == NO_POSITION || last == NO_POSITION) {
            return list;
        }
        // The range is clamped to the list bounds before reading.
        for (int i = Math.max(0, first); i <= last && i < messages.size(); i++) {
            list.add(messages.get(i));
        }
        return list;
    }

    public boolean isLastMessage(ChatMessageV2PO message) {
        ChatMessageV2PO last = getListLastMessage();
        return message != null && last != null && TextUtils.equals(last.getMsgId(), message.getMsgId());
    }

    /**
     * True when the list is empty or its last message is (at least partly) on screen.
     */
    public boolean isLastChatMessageVisible() {
        if (messages.isEmpty()) {
            return true;
        }
        int last = layoutManager.findLastVisibleItemPosition();
        // NO_POSITION, meaning no row is laid out yet, counts as the last message being visible.
        return last == NO_POSITION || last >= messages.size() - 1;
    }

    public void fastScrollToBottom() {
        if (!messages.isEmpty()) {
            // Jumps without animation; scrollToBottom scrolls smoothly instead.
            scrollToPosition(messages.size() - 1);
        }
    }

    public void scrollToBottom() {
        if (!messages.isEmpty()) {
            smoothScrollToPosition(messages.size() - 1);
        }
    }

    // ------------------------------------------------------------------ sync tips

    /**
     * The view that shows the sync state; a TextView gets the state's text.
     */
    public void setSyncTipsTv(View syncTipsView) {
        this.syncTipsView = syncTipsView;
        if (syncTipsView != null) {
            // The tip stays hidden until one of the show methods is called.
            syncTipsView.setVisibility(GONE);
        }
    }

    public void showSyncingTips() {
        showSyncTip(R.string.im_sdk_tip_message_syncing, false);
    }

    public void showSyncErrorTips() {
        showSyncTip(R.string.im_sdk_tip_message_sync_fail, true);
    }

    public void showSyncComplete() {
        showSyncTip(R.string.im_sdk_tip_message_sync_complete, true);
    }

    public void hideSyncTip() {
        // A pending hide is cancelled first so it cannot fire after this call.
        removeCallbacks(hideSyncTipRunnable);
        if (syncTipsView != null) {
            syncTipsView.setVisibility(GONE);
        }
    }

    private void showSyncTip(int textRes, boolean autoHide) {
        // Cancelling the earlier hide keeps a new tip up. For example, showSyncComplete followed
        // within 1.5s by showSyncingTips would otherwise have the syncing tip hidden by the old
        // runnable.
        removeCallbacks(hideSyncTipRunnable);
        if (syncTipsView == null) {
            return;
        }
        // A view that is not a TextView only has its visibility switched.
        if (syncTipsView instanceof TextView) {
            ((TextView) syncTipsView).setText(textRes);
        }
        syncTipsView.setVisibility(VISIBLE);
        if (autoHide) {
            // Only the error and complete tips hide themselves; the syncing tip stays until
            // another tip or hideSyncTip.
            postDelayed(hideSyncTipRunnable, SYNC_TIP_HIDE_DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending hide so the runnable does not run after the view leaves the window.
        removeCallbacks(hideSyncTipRunnable);
        super.onDetachedFromWindow();
    }

    // ------------------------------------------------------------------ touch

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The screen is told on every ACTION_DOWN, before children or detectors handle the touch.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && onChatMessageListener != null) {
            onChatMessageListener.onTouchMessageListView();
        }
        if (touchGestureDetector != null) {
            // Both detectors see each event before children and RecyclerView do; their results are
            // ignored, so they never stop an event from reaching the rows.
            touchGestureDetector.onTouchEvent(ev);
        }
        contentGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * In select mode the rows get no touches: the list scrolls and taps select.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // super is still called so RecyclerView keeps tracking drags. In select mode returning
        // true sends the rest of the gesture to the list itself, so the rows' own click handlers
        // do not fire.
        boolean intercept = super.onInterceptTouchEvent(e);
        return selectMode || intercept;
    }

    private class ContentGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Finds the row under the tap in the list's own coordinates; a tap in the gap between
            // rows finds nothing.
            View child = findChildViewUnder(e.getX(), e.getY());
            if (child == null) {
                return false;
            }
            // In select mode a tap anywhere on a row reports it, not only a tap on its content.
            if (selectMode) {
                if (child instanceof BaseMessageView && onChatMessageListener != null) {
                    onChatMessageListener.onTouchMessageOnSelectMode((BaseMessageView) child);
                }
                return true;
            }
            if (child instanceof SDKMessageView) {
                SDKMessageView messageView = (SDKMessageView) child;
                // Only a tap inside the content area opens the message; other parts of the row are
                // left to their own listeners.
                if (messageView.findChildViewType(e.getX(), e.getY()) == SDKMessageView.VIEW_TYPE_CONTENT) {
                    messageView.onContentClick();
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // No long press while selecting or while the list is moving, so a drag that pauses
            // does not open the menu.
            if (selectMode || onChatMessageListener == null || getScrollState() != SCROLL_STATE_IDLE) {
                return;
            }
            View child = findChildViewUnder(e.getX(), e.getY());
            if (!(child instanceof SDKMessageView)) {
                return;
            }
            SDKMessageView messageView = (SDKMessageView) child;
            ChatMessageV2PO message = messageView.getChatMessageInfo();
            // The press must land on the content area of a row that has a message bound.
            if (message == null
                    || messageView.findChildViewType(e.getX(), e.getY()) != SDKMessageView.VIEW_TYPE_CONTENT) {
                return;
            }
            child.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            // The touch point is converted from list coordinates into the content view's
            // coordinates by the message view before it is reported.
            onChatMessageListener.onLongContentMessageClick(message, child,
                    (int) messageView.getContentDownX(e.getX()),
                    (int) messageView.getContentDownY(e.getY()));
        }
    }

    // ------------------------------------------------------------------ helpers

    private int indexOf(String msgId) {
        // A null msgId never matches.
        if (msgId == null) {
            return -1;
        }
        // Linear scan; markRead and updateSyncList call it once per entry, so their cost grows
        // with both list sizes.
        for (int i = 0; i < messages.size(); i++) {
            if (msgId.equals(messages.get(i).getMsgId())) {
                return i;
            }
        }
        return -1;
    }

    private void removeAt(int index) {
        messages.remove(index);
        adapter.notifyItemRemoved(index);
        // The message after it may now show its time.
        if (index < messages.size()) {
            adapter.notifyItemChanged(index);
        }
    }

    private void notifyAllRows(Object payload) {
        // An empty list sends no range notification.
        if (!messages.isEmpty()) {
            adapter.notifyItemRangeChanged(0, messages.size(), payload);
        }
    }

    /**
     * The time to show above the message at position, or 0 for none.
     */
    private long showTimeOf(int position) {
        // Example with times t, t+4min and t+10min: position 0 shows t, position 1 gets 0 because
        // 4 minutes is under the interval, and position 2 shows its time because 6 minutes is at
        // least 5. Times out of order give a negative difference and so 0.
        long time = messages.get(position).getTime();
        if (position == 0) {
            return time;
        }
        long previous = messages.get(position - 1).getTime();
        return time - previous >= SHOW_TIME_INTERVAL ? time : 0;
    }

    private ChatMessageV2PO messageOf(View view) {
        // Rows that are not SDKMessageView give null, and the click callbacks then report nothing.
        return view instanceof SDKMessageView ? ((SDKMessageView) view).getChatMessageInfo() : null;
    }

    private static final class MessageHolder extends ViewHolder {
        /**
         * The template that created the view, so binds use the same template; it is null when the
         * provider had neither the type nor the unknown template.
         */
        private final MessageViewTemplate<View> template;

        MessageHolder(View itemView, MessageViewTemplate<View> template) {
            super(itemView);
            this.template = template;
        }
    }

    private class MessageAdapter extends Adapter<MessageHolder> {

        @Override
        public int getItemViewType(int position) {
            // Any view type the provider returns is passed back to it in onCreateViewHolder to
            // find the template.
            return templateProvider.getViewType(messages.get(position));
        }

        @NonNull
        @Override
        public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            MessageViewTemplate<View> template = templateProvider.getChatMessageViewTemplate(viewType);
            if (template == null) {
                // A type without a template is drawn by the unknown-message template.
                template = templateProvider.getChatMessageViewTemplate(UnknownMessageViewTemplate.DEFAULT_UNKNOWN_VIEW_TYPE);
            }
            // With no template at all, a blank View is used; binds then do nothing visible for it.
            View view = template != null ? template.createTemplateView(parent.getContext(), parent) : new View(parent.getContext());
            // Each row spans the list's width and takes its content's height.
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // Listeners are set once per created view and look up the bound message when they
            // fire, so recycled views stay correct.
            bindListeners(view);
            return new MessageHolder(view, template);
        }

        @Override
        public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
            ChatMessageV2PO message = messages.get(position);
            if (holder.template != null) {
                // The time header is worked out at bind time, which is why a row is rebound
                // whenever the message before it changes.
                holder.template.renderTemplate(holder.itemView, position, message, showTimeOf(position));
            }
            bindSelectState(holder.itemView, message);
        }

        @Override
        public void onBindViewHolder(@NonNull MessageHolder holder, int position, @NonNull List<Object> payloads) {
            // A plain notifyItemChanged comes with no payloads and means a full bind.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
                return;
            }
            ChatMessageV2PO message = messages.get(position);
            // Several payloads can be merged into one bind; an unknown one triggers a full bind,
            // which covers the rest, so the loop stops there.
            for (Object payload : payloads) {
                if (payload == PAYLOAD_PROFILE) {
                    if (holder.itemView instanceof UpdateUserInfoNotify) {
                        ((UpdateUserInfoNotify) holder.itemView).updateChatMessageProfile(message);
                    }
                } else if (payload == PAYLOAD_SELECT) {
                    bindSelectState(holder.itemView, message);
                } else {
                    onBindViewHolder(holder, position);
                    return;
                }
            }
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        private void bindSelectState(View view, ChatMessageV2PO message) {
            if (view instanceof BaseMessageView) {
                BaseMessageView messageView = (BaseMessageView) view;
                // The check button shows only in select mode, and a message counts as selected
                // only in select mode with a manager set.
                messageView.setSelectVisibility(selectMode ? VISIBLE : GONE);
                messageView.setSelectMessage(selectMode && selectMessageManager != null
                        && selectMessageManager.isSelectMessage(message.getMsgId()));
            }
        }

        private void bindListeners(final View view) {
            if (view instanceof BaseMessageView) {
                BaseMessageView messageView = (BaseMessageView) view;
                // The plugin set when the view is created; later setViewPlugin calls only reach
                // views attached at that moment.
                messageView.initViewPlugin(viewPlugin);
                messageView.setOnAvatarClickListener(new BaseMessageView.OnAvatarClickListener() {
                    @Override
                    public void onAvatarClick() {
                        ChatMessageV2PO message = messageOf(view);
                        if (onChatMessageListener != null && message != null) {
                            onChatMessageListener.onAvatarClick(message);
                        }
                    }
                });
                messageView.setOnAvatarLongClickListener(new BaseMessageView.OnAvatarLongClickListener() {
                    @Override
                    public void onAvatarLongClick() {
                        ChatMessageV2PO message = messageOf(view);
                        if (onChatMessageListener != null && message != null) {
                            onChatMessageListener.onAvatarLongClick(message);
                        }
                    }
                });
                messageView.setOnFailTipsClickListener(new BaseMessageView.OnFailTipsClickListener() {
                    @Override
                    public void onFailTipsClick() {
                        ChatMessageV2PO message = messageOf(view);
                        if (onChatMessageListener != null && message != null) {
                            onChatMessageListener.onFailTipsClick(message);
                        }
                    }
                });
            }
            // Text message views also get link and quote listeners, on top of the avatar and
            // fail-tip ones when they are BaseMessageView too.
            if (view instanceof TextMessageView) {
                TextMessageView textMessageView = (TextMessageView) view;
                textMessageView.setOnLinkClickListener(new SelectableLinkify.OnLinkClickListener() {
                    @Override
                    public void onLinkClick(@NonNull View widget, @NonNull SelectableLinkSpan linkSpan) {
                        ChatMessageV2PO message = messageOf(view);
                        if (onChatMessageListener != null && message != null) {
                            onChatMessageListener.onLinkMessageClick(message, linkSpan);
                        }
                    }
                });
                textMessageView.setOnQuoteClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChatMessageV2PO message = messageOf(view);
                        if (onChatMessageListener != null && message != null) {
                            onChatMessageListener.onQuoteClick(message);
                        }
                    }
                });
            }
        }
    }
}
