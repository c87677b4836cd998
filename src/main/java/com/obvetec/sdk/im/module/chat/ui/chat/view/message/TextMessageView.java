/*
 * Shows a plain-text or mention message in a bubble. Text is HTML-escaped and parsed back into a
 * Spanned, gets emoji substitution, then gets phone, email and web links. Link taps go through
 * wrapperLinkClickListener to whatever listener the host sets, and the host can swap that listener
 * at any time. A custom movement method turns a tap on a link into a click only when the finger
 * lifts within 500 ms. setDirection moves the bubble, quote and private-view layouts to the start
 * or end edge.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.core.code.ChatMessageType;
import com.obvetec.sdk.im.core.utils.InternalLog;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.module.chat.ui.chat.emoji.EmojiManager;
import com.obvetec.sdk.im.module.chat.ui.chat.view.IncludeLinkTextView;
import com.obvetec.sdk.im.module.chat.widget.text.SelectableLinkSpan;
import com.obvetec.sdk.im.module.chat.widget.text.SelectableLinkify;

public class TextMessageView extends BaseMessageView {

    protected ViewGroup textContainer;
    protected TextView messageTextView;

    protected View privateViewLayout;
    protected TextView quoteTextView;

    /**
     * Host-supplied listener; may be null, in which case link taps are dropped.
     */
    private SelectableLinkify.OnLinkClickListener onLinkClickListener;
    /**
     * Handed to SelectableLinkify once per bind. It forwards to the current onLinkClickListener,
     * so replacing the listener later still works for links already added.
     */
    private final SelectableLinkify.OnLinkClickListener wrapperLinkClickListener = new SelectableLinkify.OnLinkClickListener() {
        @Override
        public void onLinkClick(View widget, SelectableLinkSpan selectableLinkSpan) {
            if (onLinkClickListener != null) {
                onLinkClickListener.onLinkClick(widget, selectableLinkSpan);
            }
        }
    };

    public TextMessageView(Context context) {
        super(context);
    }

    @Override
    public View createContentView() {
        View view = inflateContent(R.layout.im_sdk_item_chat_message_text);
        textContainer = view.findViewById(R.id.textContainer);
        // The bubble background comes from the SDK's global UI configuration, not from the layout.
        Drawable contentBgDrawable = getResources().getDrawable(IMSdkManager.getUiConfig().getChatBarConfig().chatContentBgResId, null);
        textContainer.setBackground(contentBgDrawable);

        messageTextView = view.findViewById(R.id.textView);
        quoteTextView = view.findViewById(R.id.quoteTextView);
        privateViewLayout = view.findViewById(R.id.privateViewLayout);

        // Installs the tap-timing link handler below, so links react to touches without the text
        // becoming scrollable-selectable.
        messageTextView.setMovementMethod(new LinkMovementMethodW());
        // A highlight colour of 0 is transparent, hiding the selection that LinkMovementMethodW
        // sets on a link while it is pressed.
        messageTextView.setHighlightColor(0);
        return view;
    }

    /**
     * quoteTextView is hidden on every bind, so this listener only matters once other code makes
     * the quote visible.
     */
    public void setOnQuoteClickListener(View.OnClickListener l) {
        quoteTextView.setOnClickListener(l);
    }

    public void setOnLinkClickListener(SelectableLinkify.OnLinkClickListener listener) {
        this.onLinkClickListener = listener;
    }

    @Override
    public void updateMessageContent(ChatMessageV2PO chatMsgObj) {
        super.updateMessageContent(chatMsgObj);
        // Resets the bind state: the private layout is hidden and the text shown, so a reused view
        // does not carry over another message's visibility.
        privateViewLayout.setVisibility(GONE);
        messageTextView.setVisibility(VISIBLE);
        setText(chatMsgObj);
        // Runs after setText so links are found in the final emoji-processed text.
        SelectableLinkify.addLink(messageTextView, Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS, wrapperLinkClickListener);
        // Selected state marks the bubble as the user's own, so the background drawable can choose
        // a different look.
        textContainer.setSelected(chatMsgObj.isSelf());
        // The quote is cleared on each bind; nothing in this class fills it.
        quoteTextView.setVisibility(GONE);
        quoteTextView.setText("");
    }

    @Override
    public void setDirection(int direction) {
        // Skips the layout work when the direction is unchanged; this.direction is updated only by
        // the super call at the end.
        if (this.direction == direction) return;

        // Any direction other than DIRECTION_SEND anchors all three views to the parent's start.
        // In ConstraintLayout, 0 is PARENT_ID, and UNSET drops the opposite constraint.
        if (direction != DIRECTION_SEND) {
            //消息
            ConstraintLayout.LayoutParams textParams = (ConstraintLayout.LayoutParams) textContainer.getLayoutParams();
            textParams.endToEnd = ConstraintLayout.LayoutParams.UNSET;
            textParams.startToStart = 0;
            textContainer.setLayoutParams(textParams);

            //引用消息
            ConstraintLayout.LayoutParams quoteParams = (ConstraintLayout.LayoutParams) quoteTextView.getLayoutParams();
            quoteParams.endToEnd = ConstraintLayout.LayoutParams.UNSET;
            quoteParams.startToStart = 0;
            quoteTextView.setLayoutParams(quoteParams);

            //阅后即焚
            ConstraintLayout.LayoutParams privateViewParams = (ConstraintLayout.LayoutParams) privateViewLayout.getLayoutParams();
            privateViewParams.endToEnd = ConstraintLayout.LayoutParams.UNSET;
            privateViewParams.startToStart = 0;
            privateViewLayout.setLayoutParams(privateViewParams);
        } else {
            //消息
            ConstraintLayout.LayoutParams textParams = (ConstraintLayout.LayoutParams) textContainer.getLayoutParams();
            // A sent message anchors the same three views to the parent's end instead.
            textParams.endToEnd = 0;
            textParams.startToStart = ConstraintLayout.LayoutParams.UNSET;
            textContainer.setLayoutParams(textParams);

            //引用消息
            ConstraintLayout.LayoutParams quoteParams = (ConstraintLayout.LayoutParams) quoteTextView.getLayoutParams();
            quoteParams.endToEnd = 0;
            quoteParams.startToStart = ConstraintLayout.LayoutParams.UNSET;
            quoteTextView.setLayoutParams(quoteParams);

            //阅后即焚
            ConstraintLayout.LayoutParams privateViewParams = (ConstraintLayout.LayoutParams) privateViewLayout.getLayoutParams();
            privateViewParams.endToEnd = 0;
            privateViewParams.startToStart = ConstraintLayout.LayoutParams.UNSET;
            privateViewLayout.setLayoutParams(privateViewParams);
        }
        // Runs last, so the early-return check above compares against the direction from the
        // previous call.
        super.setDirection(direction);
    }

    public void setText(ChatMessageV2PO chatMsgObj) {
        int msgType = chatMsgObj.getMsgType();

        String text = chatMsgObj.getText();
        CharSequence charSequence = text;

        // Escapes markup so user text shows literally after fromHtml. The & must be replaced
        // first, or the entities added by later replacements would be escaped again. Newlines
        // become <br/> before whitespace is turned into non-breaking spaces, so HTML parsing
        // neither drops line breaks nor collapses runs of spaces; for example "a  b" keeps both
        // spaces.
        if (!text.isEmpty()) {
            String html = text.replaceAll("&", "&amp;")
                    .replaceAll("<", "&lt;")
                    .replaceAll("\"", "&quot;")
                    .replaceAll(">", "&gt;")
                    .replaceAll("'", "&#39;")
                    .replaceAll("\\n", "<br/>")
                    .replaceAll("\\s", "\u00a0");
            charSequence = fromHtml(html);
        }

        // Only text (1) and mention (7) messages are rendered
        if (msgType == ChatMessageType.TEXT || msgType == ChatMessageType.MENTION) {
            // Emoji images are scaled to the current text size.
            charSequence = EmojiManager.handleEmojiCharSequence(getContext(), charSequence, messageTextView.getTextSize());
        } else {
            // Any other message type renders as empty text, even if it carries text.
            charSequence = "";
        }
        messageTextView.setText(charSequence);
    }

    @SuppressWarnings("deprecation")
    private static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    /**
     * Link handler that opens a link only on a quick tap. ACTION_DOWN records the time and selects
     * the link's span. ACTION_UP clicks the link only if it comes under CLICK_DELAY ms later, so a
     * long press on a link does not open it.
     */
    public static class LinkMovementMethodW extends LinkMovementMethod {
        private static final long CLICK_DELAY = 500;
        /**
         * Per-instance and per-text-view state: the time of the last ACTION_DOWN that landed on a
         * link.
         */
        private long lastClickTime = 0;

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_DOWN) {
                // Converts the touch point to layout coordinates by removing padding and adding
                // scroll, then maps it to a line and a character offset.
                int x = (int) event.getX();
                int y = (int) event.getY();

                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // Finds a clickable span covering the touched character; if several overlap, only
                // the first is used.
                ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);

                if (links.length != 0) {
                    ClickableSpan link = links[0];
                    if (action == MotionEvent.ACTION_UP) {
                        InternalLog.sDebug("ACTION_UP");
                        //判断两次点击事件时间  判断是否lonkClick
                        if (System.currentTimeMillis() - lastClickTime < CLICK_DELAY) {
                            link.onClick(widget);
                            return true;
                        }
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        InternalLog.sDebug("ACTION_DOWN");
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(link),
                                buffer.getSpanEnd(link));
                        lastClickTime = System.currentTimeMillis();
                    }
                    //增加事件拦截
                    intercept(widget, true);
                    // Both DOWN and UP on a link are consumed, and IncludeLinkTextView is flagged
                    // so its own handling knows a link was hit.
                    return true;
                } else {
                    // A touch off any link clears the selection and returns false, leaving the
                    // event to normal handling.
                    Selection.removeSelection(buffer);
                }
            }
            // Move and cancel events are never handled here.
            return false;
        }

        private void intercept(View view, boolean intercept) {
            // Only IncludeLinkTextView carries the link-hit flag; other text views are left
            // untouched.
            if (!(view instanceof IncludeLinkTextView)) {
                return;
            }
            ((IncludeLinkTextView) view).setLinkHitFlag(intercept);
        }

    }

}
