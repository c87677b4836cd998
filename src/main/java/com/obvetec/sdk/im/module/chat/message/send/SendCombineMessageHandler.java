/*
 * Sends a combined message carrying a list of item messages, without any upload: the row is stored
 * as sending with empty text, then sent at once. toSendMessage turns the stored extra into a JSON
 * tree. toCombineContent rebuilds that tree into a QIMChatCombineMessageContent whose items hold
 * content objects typed by each item's msgType.
 */
package com.obvetec.sdk.im.module.chat.message.send;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obvetec.sdk.base.utils.ConvertGson;
import com.obvetec.sdk.im.core.code.ChatMessageType;
import com.obvetec.sdk.im.core.entity.model.QIMChatCombineMessageContent;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatFileMessageContent;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatImageMessageContent;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatMessageModel;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatVideoMessageContent;
import com.obvetec.sdk.im.core.inter.impl.chat.LocationMessageContent;
import com.obvetec.sdk.im.database.client.QIMUserRepository;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.MessageStatus;

import java.util.ArrayList;
import java.util.List;

public class SendCombineMessageHandler extends AbstractMessageHandler {

    public SendCombineMessageHandler(QIMUserRepository qimUserRepository, Context context,
                                     SendMessageManager sendMessageManager) {
        super(qimUserRepository, context, sendMessageManager);
    }

    @Override
    protected void onPrepareInsertMessage(final ChatMessageV2PO message,
                                          final SendMessageDTO sendMessageDTO) {
        MessageStatus messageStatus = new MessageStatus();
        messageStatus.updateSendStatus(MessageStatus.FLAG_SENDING);
        message.setStatus(messageStatus);
        // The text is stored empty; the payload travels in the extra.
        message.setText("");
    }

    @Override
    protected void onPrepareSendMessage(final ChatMessageV2PO message) {
        _sendMessage(message);
    }

    @Override
    protected ChatMessageModel toSendMessage(ChatMessageV2PO messageV2PO) {
        // The extra must serialize to a JSON object; otherwise the cast throws and _sendMessage
        // records a send failure.
        JsonObject messageBody = (JsonObject) ConvertGson.toJsonTree(messageV2PO.getExtra());
        return ChatMessageModel.newBuilder()
                .setMsgId(messageV2PO.getMsgId())
                .setChatId(messageV2PO.getChatId())
                .setMessageContent(toCombineContent(messageBody))
                .setChatType(messageV2PO.getChatType())
                .build();
    }

    private static QIMChatCombineMessageContent toCombineContent(JsonObject body) {
        // The "contents" array is taken out of the body first, so the outer parse ignores it. If
        // it is missing or not an array, an empty content object is returned and the rest of the
        // body is not used.
        JsonElement jsonElement = body.remove("contents");
        if (jsonElement == null || !jsonElement.isJsonArray()) {
            return new QIMChatCombineMessageContent();
        }
        JsonArray jsonElements = jsonElement.getAsJsonArray();
        List<QIMChatCombineMessageContent.ItemContent> itemContents = new ArrayList<>();
        for (JsonElement jsonElement1 : jsonElements) {
            JsonObject asJsonObject = jsonElement1.getAsJsonObject();
            JsonElement msgType = asJsonObject.get("msgType");
            // An item without msgType throws here, which also ends as a send failure.
            int type = msgType.getAsInt();
            QIMChatCombineMessageContent.ItemContent itemContent;
            if (type == ChatMessageType.TEXT) {
                itemContent = ConvertGson.fromJson(asJsonObject, QIMChatCombineMessageContent.ItemContent.class);
            } else {
                // For non-text items, "content" is removed before the generic parse and then
                // decoded into the class chosen by msgType. For example, a PICTURE item's content
                // becomes a ChatImageMessageContent. Types not listed are left without content.
                JsonElement remove = asJsonObject.remove("content");
                itemContent = ConvertGson.fromJson(asJsonObject, QIMChatCombineMessageContent.ItemContent.class);
                switch (type) {
                    case ChatMessageType.LOCATION:
                        itemContent.setContent(
                                ConvertGson.fromJson(remove, LocationMessageContent.class));
                        break;
                    case ChatMessageType.VIDEO:
                        itemContent.setContent(
                                ConvertGson.fromJson(remove, ChatVideoMessageContent.class));
                        break;
                    case ChatMessageType.PICTURE:
                        itemContent.setContent(
                                ConvertGson.fromJson(remove, ChatImageMessageContent.class));
                        break;
                    case ChatMessageType.FILE:
                        itemContent.setContent(
                                ConvertGson.fromJson(remove, ChatFileMessageContent.class));
                        break;
                }
            }
            // msgType is set explicitly on every item from the parsed int.
            itemContent.setMsgType(type);
            itemContents.add(itemContent);
        }
        // The remaining body fields fill the outer content, and the typed item list replaces its
        // contents.
        QIMChatCombineMessageContent content =
                ConvertGson.fromJson(body, QIMChatCombineMessageContent.class);
        content.setContents(itemContents);
        content.setChatType(content.getChatType());
        return content;
    }
}
