/*
 * Renders a merged-forward message as a card with a title and a short preview. createContentView
 * inflates the card and keeps both text views. updateMessageContent first runs the inherited
 * update, then reads the CombineMessageExtra and fills the title from getTitleText and the preview
 * from generationContent. Both methods pass their text through EmojiManager together with the
 * target view, so createContentView must have run before either is used.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.core.code.ChatMessageType;
import com.obvetec.sdk.im.core.code.ChatType;
import com.obvetec.sdk.im.core.entity.msg.CombineMessageExtra;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.module.chat.ui.chat.emoji.EmojiManager;

import java.util.List;

/**
 * 合并转发消息
 */
public class CombineMessageView extends BaseMessageView {

    private TextView titleTextView;
    private TextView subTitleTextView;
    public CombineMessageView(Context context) {
        super(context);
    }

    @Override
    public View createContentView() {
        View contentView = inflateContent(R.layout.im_sdk_item_chat_message_combine);
        titleTextView = contentView.findViewById(R.id.titleTextView);
        subTitleTextView = contentView.findViewById(R.id.subTitleTextView);
        return contentView;
    }

    @Override
    public void updateMessageContent(ChatMessageV2PO chatMessageInfo) {
        super.updateMessageContent(chatMessageInfo);
        // The cast assumes this message's extra is a CombineMessageExtra. A null extra clears both
        // texts, so no text from an earlier binding stays on screen.
        CombineMessageExtra extra = (CombineMessageExtra) chatMessageInfo.getExtra();
        if (extra == null) {
            titleTextView.setText("");
            subTitleTextView.setText("");
        }else {
            titleTextView.setText(getTitleText(extra));
            subTitleTextView.setText(generationContent(extra));
        }
    }

    /**
     * The title depends on the source chat. Group chats use a fixed group title. Single chats with
     * no other nickname format in only the chat nickname. Any other case formats in both
     * nicknames.
     */
    public CharSequence getTitleText(CombineMessageExtra extra) {
        if (extra == null) {
            return "";
        }
        String text;
        // chat type 1: group chat
        if (extra.getChatType() == ChatType.GROUP) {
            text = getContext().getString(R.string.im_sdk_title_combine_message_group);
        } else if (TextUtils.isEmpty(extra.getOtherNickname())) {
            text = getContext().getString(R.string.im_sdk_title_combine_message_single, extra.getChatNickname());
        } else {
            text = getContext().getString(R.string.im_sdk_title_combine_message_c2c, extra.getChatNickname(), extra.getOtherNickname());
        }
        return EmojiManager.handleEmojiCharSequence(titleTextView, text);
    }

    /**
     * Builds at most four lines of sender:text joined by newlines. For example, three items give
     * a:x, newline, b:y, newline, c:z, newline, and the trailing newline is then cut. Six items
     * stop right after the fourth, with no newline added.
     */
    private CharSequence generationContent(CombineMessageExtra extra) {
        List<CombineMessageExtra.ItemContent> contents = extra.getContents();
        if (contents == null || contents.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        int count = 0;
        for (CombineMessageExtra.ItemContent content : contents) {
            String contentText;
            count ++;
            // message type 1: text, line breaks are stripped
            if (content.getMsgType() == ChatMessageType.TEXT) {
                contentText = String.format("%s:%s", content.getSenderNickname(), content.getText()).replace("\n", "");
            }else {
                contentText = String.format("%s:%s", content.getSenderNickname(), content.getText());
            }
            builder.append(contentText);
            // An item longer than 200 characters ends the preview right after it, so nothing
            // follows one long item.
            if (contentText.length() > 200) {
                break;
            }
            if (count == 4) {
                break;
            }
            builder.append("\n");

        }
        if (builder.length() > 0 && builder.charAt(builder.length() - 1) == '\n') {
            builder.delete(builder.length() - 1, builder.length());
        }
        return EmojiManager.handleEmojiCharSequence(subTitleTextView, builder.toString());
    }
}
