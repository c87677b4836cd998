/*
 * Converts chat messages into the forms other code needs. It rejects null stored messages, builds
 * a one-line quote preview from a stored message, and maps an SDK ChatMessageModel into a new
 * ChatMessageV2PO row with status flags and, for media types, a FilePO attachment. All methods are
 * static and keep no state. The converter reads the current IM id to tell whether the local user
 * sent the message.
 */
package com.obvetec.sdk.im.module.chat.message;

import android.text.TextUtils;

import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.core.code.ChatMessageType;
import com.obvetec.sdk.im.core.entity.msg.MentionMessageExtra;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatContactCardContent;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatFileMessageContent;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatImageMessageContent;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatMentionMessageContent;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatMessageModel;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatSoundMessageContent;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatStickerMessageContent;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatVideoMessageContent;
import com.obvetec.sdk.im.core.inter.impl.chat.LocationMessageContent;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.FilePO;
import com.obvetec.sdk.im.database.po.MessageStatus;
import com.obvetec.sdk.im.module.chat.message.resource.LocalFileManager;

public class MessageHelper {

    /**
     * Returns the message unchanged, or throws a RuntimeException with a fixed text when it is
     * null, so callers can chain it right after a lookup.
     */
    public static ChatMessageV2PO requireNonMessage(ChatMessageV2PO message) {
        if (message != null) {
            return message;
        }else{
            throw new RuntimeException("消息不存在");
        }
    }

    /**
     * Returns null for a null message or any type other than text, mention, video, picture and
     * file; otherwise nickname, a colon, then the type's preview. Example: nickname x and a FILE
     * row whose text is a.pdf give x:[文件]  a.pdf.
     */
    public static String getQuoteText(String nickname,ChatMessageV2PO messagePo) {
        if (messagePo == null) {
            return null;
        }
        StringBuilder quoteBuilder = new StringBuilder();
        // A null nickname is appended by StringBuilder as the text null.
        quoteBuilder.append(nickname);
        quoteBuilder.append(":");

        String content = null;
        switch (messagePo.getMsgType()){
            case ChatMessageType.TEXT:
            case ChatMessageType.MENTION:
                // Mention messages quote their stored text exactly as plain text does.
                content = messagePo.getText();
                quoteBuilder.append(content);
                break;
            case ChatMessageType.VIDEO:
                quoteBuilder.append("[视频]");
                break;
            case ChatMessageType.PICTURE:
                quoteBuilder.append("[图片]");
                break;
            case ChatMessageType.FILE:
                // The label is followed by two spaces and then the file name, which
                // sdkMessageToModel stores in the row's text field.
                quoteBuilder.append("[文件]  ");
                quoteBuilder.append(messagePo.getText());
                break;
            // Other types such as sound, location, recall or sticker give no quote at all, not
            // even the nickname prefix.
            default:
                return null;
        }

        return quoteBuilder.toString();
    }

    /**
     * SDK {@link ChatMessageModel} 消息转换成数据库模型
     */
    public static ChatMessageV2PO sdkMessageToModel(ChatMessageModel message) {
        // Common fields are filled first, then the type switch adds type-specific fields to the
        // same row.
        ChatMessageV2PO messagePO = new ChatMessageV2PO();
        messagePO.setMsgId(message.getMsgId());
        // The server id becomes the local seqId, the value DBUtils.initSeqId later reads from the
        // most recent message.
        messagePO.setSeqId(message.getServerId());
        messagePO.setChatId(message.getChatId());
        messagePO.setChatType(message.getChatType());
        /* ----- 这里需要用到服务器时间 ---- */
        messagePO.setTime(message.getServerReceivedTs());
        messagePO.setSenderId(message.getSenderId());
        messagePO.setSenderNickname(message.getSenderNickname());
        messagePO.setSenderAvatar(message.getSenderAvatar());
        // Every converted message starts with the send-success status, whoever sent it.
        MessageStatus newStatus = new MessageStatus();
        newStatus.updateSendStatus(MessageStatus.FLAG_SEND_SUCCESS);
        // 设置是否已读
        if (TextUtils.equals(IMSdkManager.getCurrentIMId(),message.getSenderId())){
            newStatus.updateFlag(MessageStatus.FLAG_ARRIVE);
        }else{
            /* ----- 不是自己发送的消息才需要更改未读状态 ---- */
            newStatus.updateFlag(MessageStatus.FLAG_RECEIVE);
        }
        // A server status of 2 then applies the READ flag after the ARRIVE or RECEIVE update
        // above.
        if (message.getStatus() == 2){
            newStatus.updateFlag(MessageStatus.FLAG_READ);
        }
        messagePO.setStatus(newStatus);
        /* ----- 本地消息生成时间以服务器接收时间为准 ---- */
        messagePO.setCreatedAt(message.getServerReceivedTs());
        // updatedAt uses the local wall clock, unlike time and createdAt, which both use the
        // server receive timestamp.
        messagePO.setUpdatedAt(DBUtils.getCurrentTime());
        // A message type with no case here leaves msgType and every type-specific field at the
        // row's defaults.
        switch (message.getMsgType()){
            case ChatMessageType.TEXT:
                messagePO.setMsgType(ChatMessageType.TEXT);
                messagePO.setText(message.getText());
                break;
            case ChatMessageType.SOUND:
                messagePO.setMsgType(ChatMessageType.SOUND);
                // The cast expects SOUND content to be a ChatSoundMessageContent; other content
                // throws ClassCastException, and null content throws NullPointerException on the
                // next line.
                ChatSoundMessageContent soundContent = (ChatSoundMessageContent) message.getMessageContent();
                FilePO voiceFilePo = new FilePO();
                voiceFilePo.setEtag(soundContent.getEtag());
                voiceFilePo.setDuration(soundContent.getDuration());
                voiceFilePo.setMsgId(message.getMsgId());
                // FilePO type codes used in this switch: 0 file, 1 image, 2 video, 3 sound, 4
                // sticker.
                voiceFilePo.setType(3);
                // 音频格式现在默认 acc
                voiceFilePo.setExt("acc");
                // 存储下载路径
                voiceFilePo.setUrl(soundContent.getUri());
                messagePO.setFilePO(voiceFilePo);
                break;
            case ChatMessageType.PICTURE:
                messagePO.setMsgType(ChatMessageType.PICTURE);
                ChatImageMessageContent imageContent = (ChatImageMessageContent) message.getMessageContent();
                FilePO imageFile = new FilePO();
                imageFile.setEtag(imageContent.getEtag());
                imageFile.setMsgId(message.getMsgId());
                imageFile.setType(1);
                // 存储下载路径
                imageFile.setUrl(imageContent.getOriginalUrl());
                // isOriginal is stored as 1 or 0, and the thumbnail URL is kept only for
                // originals; otherwise an empty string is stored.
                imageFile.setIsOriginal(imageContent.isOriginal() ? 1 : 0);
                imageFile.setThumbUrl(imageContent.isOriginal() ? imageContent.getThumbUrl() : "");
                messagePO.setFilePO(imageFile);
                break;
            case ChatMessageType.VIDEO:
                messagePO.setMsgType(ChatMessageType.VIDEO);
                ChatVideoMessageContent videoContent = (ChatVideoMessageContent) message.getMessageContent();
                FilePO videoFile = new FilePO();
                videoFile.setEtag(videoContent.getEtag());
                videoFile.setMsgId(message.getMsgId());
                // The video's total time goes into the same duration field that sound messages
                // use.
                videoFile.setDuration(videoContent.getVideoTotalTime());
                videoFile.setType(2);
                videoFile.setUrl(videoContent.getVideoUrl());
                videoFile.setThumbUrl(videoContent.getThumbUrl());
                messagePO.setFilePO(videoFile);
                break;
            case ChatMessageType.FILE:
                messagePO.setMsgType(ChatMessageType.FILE);
                ChatFileMessageContent fileMessageContent = (ChatFileMessageContent) message.getMessageContent();
                FilePO filePO = new FilePO();
                filePO.setEtag(fileMessageContent.getEtag());
                filePO.setMsgId(message.getMsgId());
                filePO.setType(0);
                filePO.setUrl(fileMessageContent.getDownloadUri());
                // The extension comes from the file name, and the name itself goes into the row's
                // text, which getQuoteText shows after the file label.
                filePO.setExt(LocalFileManager.getFileSuffix(fileMessageContent.getFileName()));
                filePO.setSize(fileMessageContent.getFileSize());
                messagePO.setText(fileMessageContent.getFileName());
                messagePO.setFilePO(filePO);
                break;
            case ChatMessageType.LOCATION:
                messagePO.setMsgType(ChatMessageType.LOCATION);
                LocationMessageContent locationMessageContent = (LocationMessageContent) message.getMessageContent();
                // When the location content is null the row keeps only msgType and the common
                // fields.
                if (locationMessageContent != null){
                    messagePO.setLongitude(locationMessageContent.getLongitude());
                    messagePO.setLatitude(locationMessageContent.getLatitude());
                    messagePO.setText(locationMessageContent.getLocation());
                    messagePO.setDetailLocation(locationMessageContent.getDetailLocation());
                }
                break;
            case ChatMessageType.MENTION:
                messagePO.setMsgType(ChatMessageType.MENTION);
                ChatMentionMessageContent mentionMessageContent = (ChatMentionMessageContent) message.getMessageContent();
                if (mentionMessageContent != null){
                    // The text comes from the model, not the mention content; only the mentioned
                    // user ids are taken from the content, wrapped in a MentionMessageExtra.
                    messagePO.setText(message.getText());
                    MentionMessageExtra mentionExtra = new MentionMessageExtra();
                    mentionExtra.setUserIds(mentionMessageContent.getUserIds());
                    messagePO.setExtra(mentionExtra);
                }
                break;
            case ChatMessageType.RECALL:
                messagePO.setMsgType(ChatMessageType.RECALL);
                // Recall adds the RECALL flag to newStatus after that object was already passed to
                // setStatus above.
                newStatus.updateFlag(MessageStatus.FLAG_RECALL);
                break;
            case ChatMessageType.CONTACT_CARD:
                messagePO.setMsgType(ChatMessageType.CONTACT_CARD);
                ChatContactCardContent cardContent = (ChatContactCardContent) message.getMessageContent();
                break;
            case ChatMessageType.STICKER:
                messagePO.setMsgType(ChatMessageType.STICKER);
                ChatStickerMessageContent stickerMessageContent = (ChatStickerMessageContent)message.getMessageContent();
                // A sticker row gets a type 4 FilePO holding only the message id, an empty etag
                // and the URL.
                if (stickerMessageContent != null) {
                    FilePO stickerFile = new FilePO();
                    stickerFile.setMsgId(message.getMsgId());
                    stickerFile.setType(4);
                    // No etag for a sticker: "" (as the send side gives) so its file row is stored.
                    stickerFile.setEtag("");
                    stickerFile.setUrl(stickerMessageContent.getUrl());
                    messagePO.setFilePO(stickerFile);
                }
                break;
        }
        return messagePO;
    }
}
