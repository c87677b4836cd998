/*
 * Converts JSON payloads from socket responses into typed message objects, and then into local
 * ChatMessageModel objects. The covert* methods read SocketResponse.getExtra(). For the older
 * history format and for sync messages, they first replace each message's "data" member, which
 * arrives as a JSON string, with a parsed JSON object, and then map the result into the nested
 * Remote* classes. remoteC2CMessageToPO and remoteGroupMessageToPO copy one remote message into a
 * ChatMessageModel and pass its type, text and msg_extra to saveMessageExtraToPO, which builds the
 * content object through toExtraObject. No state is kept between calls; the one-to-one conversion
 * reads the current IM id from IMSdkManager.
 */
package com.obvetec.sdk.im.core.converter;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.obvetec.sdk.base.utils.ConvertGson;
import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.core.code.ChatMessageType;
import com.obvetec.sdk.im.core.code.ChatType;
import com.obvetec.sdk.im.core.entity.GroupInfoModel;
import com.obvetec.sdk.im.core.entity.GroupMemberInfoModel;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatContactCardContent;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatFileMessageContent;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatImageMessageContent;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatMentionMessageContent;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatMessageModel;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatSoundMessageContent;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatStickerMessageContent;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatVideoMessageContent;
import com.obvetec.sdk.im.core.inter.impl.chat.LocationMessageContent;
import com.obvetec.sdk.im.core.network.mqtt.reponse.SocketResponse;
import com.obvetec.sdk.im.core.utils.InternalLog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 转换器
 */
public final class MessageConverter {

    /**
     * No unwrapping is done here: the extra itself must be the read-receipt object, unlike the
     * history parsers, which dig into nested members first.
     */
    public static MessageConverter.ReadMessage covertReadMessage(SocketResponse response) {
        return ConvertGson.fromJson(response.getExtra(), MessageConverter.ReadMessage.class);
    }

    /**
     * Like covertReadMessage, this maps the extra as it stands, so group_info, member_list and
     * current_operator must sit at its top level.
     */
    public static MessageConverter.RemoteGroupSystemMessage covertRemoteGroupSystemMessage(SocketResponse response) {
        return ConvertGson.fromJson(response.getExtra(), MessageConverter.RemoteGroupSystemMessage.class);
    }

    /**
     * The system message's data.extra must be a JSON object holding both friend_list and
     * group_list arrays. If either key is absent, get returns null and the chained getAsJsonArray
     * throws a NullPointerException. The object is edited in place, so the caller's
     * RemoteSystemMessage also holds the decoded data afterwards.
     */
    public static MessageConverter.RemoteSyncMessage covertRemoteSyncMessage(MessageConverter.RemoteSystemMessage remoteSystemMessage) {
        JsonObject syncMessage = (JsonObject)remoteSystemMessage.data.extra;
        //对friendList进行数据转换
        JsonArray friendList = syncMessage.get("friend_list").getAsJsonArray();
        // Every msg_list entry of each friend item carries data as a JSON string; after this call
        // those entries hold parsed objects, so the list can map into RemoteC2CChatMessage lists.
        friendList = (JsonArray)handleSyncMessageListElement(friendList);
        // Adding under an existing key replaces the old value, so friend_list is overwritten
        // rather than duplicated.
        syncMessage.add("friend_list", friendList);

        //对groupList进行数据转换
        JsonArray groupList = syncMessage.get("group_list").getAsJsonArray();
        groupList = (JsonArray)handleSyncMessageListElement(groupList);
        syncMessage.add("group_list", groupList);
        // Mapping runs only after both lists are decoded, so every nested message is read from
        // plain objects.
        return ConvertGson.fromJson(syncMessage, MessageConverter.RemoteSyncMessage.class);
    }

    //新版本的c2c消息列表解析器
    public static List<RemoteC2CChatMessage> covertRemoteC2CHistoryMessageListNew(SocketResponse socketResponse) {
        List<RemoteC2CChatMessage> remoteC2CChatMessages = null;
        // Expects the extra to already be a JSON object with a msg_list array. Any exception, such
        // as one from an extra that is not a JSON object, returns null rather than an empty list,
        // so callers must check for null.
        try {
            JsonObject requestMessage = socketResponse.getExtra().getAsJsonObject();
            JsonArray messageList = requestMessage.getAsJsonArray("msg_list");
            // The anonymous TypeToken subclass keeps the generic element type at run time, which a
            // plain List.class would lose to erasure.
            remoteC2CChatMessages =ConvertGson.fromJson(ConvertGson.toJson(messageList), new TypeToken<List<RemoteC2CChatMessage>>(){}.getType());
        }catch (Exception e){
            return null;
        }
        return remoteC2CChatMessages;
    }

    //历史的版本的c2c消息列表解析器
    public static List<RemoteC2CChatMessage> covertRemoteC2CHistoryMessageList(SocketResponse mqttResponse) {
        List<RemoteC2CChatMessage> list;
        // In this format the extra is a JSON string, not an object; getAsString on a JsonObject
        // throws UnsupportedOperationException.
        String body = mqttResponse.getExtra().getAsString();

        // An empty body or a literal "{}" means no history and gives a new mutable empty list. A
        // null mapping result at the end gives the immutable Collections.emptyList() instead.
        if(TextUtils.isEmpty(body) || body.equals("{}")) {
           return new ArrayList<>();
        }

        // convert extra field from string to json type
        JsonObject requestMessage = (JsonObject) ConvertGson
                .fromJson(body, JsonObject.class);

        // Expected shape: an object whose extra member holds a list array, with each list entry
        // carrying data as a JSON-encoded string.
        JsonObject requestExtra = requestMessage.get("extra").getAsJsonObject();
        JsonElement messageList = requestExtra.get("list");

        List<JsonObject> typeMessageList = ConvertGson
                .fromJson(messageList, new TypeToken<List<JsonObject>>() {
                }.getType());

        // Each entry's data string is parsed and put back under the same key, so a string such as
        // "{\"k\":1}" becomes the object {"k":1}. The JsonObjects inside typeMessageList are
        // changed in place before the second mapping pass.
        for (JsonObject mess : typeMessageList) {
            String dataStr = mess.get("data").getAsString();

            mess.remove("data");
            mess.add("data", ConvertGson.fromJson(dataStr, JsonObject.class));
        }

        // Round-trips the decoded entries through text so that the nested data objects map into
        // typed messages.
        list = ConvertGson
                .fromJson(ConvertGson
                                .toJson(typeMessageList),
                        new TypeToken<List<RemoteC2CChatMessage>>() {
                        }.getType());

        return list == null ? Collections.emptyList() : list;
    }

    //新版本的群消息列表解析器
    public static List<RemoteGroupChatMessage> covertRemoteGroupHistoryMessageListNew(SocketResponse socketResponse) {
        List<RemoteGroupChatMessage> remoteGroupChatMessages = null;
        // Same steps as the one-to-one new-format parser, but maps into RemoteGroupChatMessage;
        // any exception likewise returns null.
        try {
            JsonObject requestMessage = socketResponse.getExtra().getAsJsonObject();
            JsonArray messageList = requestMessage.getAsJsonArray("msg_list");
            remoteGroupChatMessages =ConvertGson.fromJson(ConvertGson.toJson(messageList), new TypeToken<List<RemoteGroupChatMessage>>(){}.getType());
        }catch (Exception e){
            return null;
        }
        return remoteGroupChatMessages;
    }

    //历史的版本的群消息列表解析器
    public static List<RemoteGroupChatMessage> covertRemoteGroupHistoryMessageList(SocketResponse mqttResponse) {
        List<RemoteGroupChatMessage> list;
        // Same legacy string format and empty-body handling as the one-to-one version, including
        // the in-place decoding of each entry's data string.
        String body = mqttResponse.getExtra().getAsString();

        if(TextUtils.isEmpty(body) || body.equals("{}")) {
           return new ArrayList<>();
        }

        // convert extra field from string to json type
        JsonObject requestMessage = (JsonObject) ConvertGson
                .fromJson(body, JsonObject.class);

        JsonObject requestExtra = requestMessage.get("extra").getAsJsonObject();
        JsonElement messageList = requestExtra.get("list");

        List<JsonObject> typeMessageList = ConvertGson
                .fromJson(messageList, new TypeToken<List<JsonObject>>() {
                }.getType());

        for (JsonObject mess : typeMessageList) {
            String dataStr = mess.get("data").getAsString();

            mess.remove("data");
            mess.add("data", ConvertGson.fromJson(dataStr, JsonObject.class));
        }

        list = ConvertGson
                .fromJson(ConvertGson
                                .toJson(typeMessageList),
                        new TypeToken<List<RemoteGroupChatMessage>>() {
                        }.getType());

        return list == null ? Collections.emptyList() : list;
    }

    /**
     * The chat id is always the other party. With current IM id A, a message from B to A and one
     * from A to B both get chat id B, and a message from A to A matches the first branch and gets
     * A. If A is neither sender nor receiver, a RuntimeException is thrown, so the current IM id
     * must be set before converting.
     */
    public static ChatMessageModel remoteC2CMessageToPO(RemoteC2CChatMessage remoteC2CChatItem) {
        ChatMessageModel po = new ChatMessageModel();

        po.setServerId(remoteC2CChatItem.id);
        po.setChatType(ChatType.C2C);

        String currentIMId = IMSdkManager.getCurrentIMId();
        if (TextUtils.equals(currentIMId, remoteC2CChatItem.toAppUserId)) {
            po.setChatId(remoteC2CChatItem.appUserId);
        } else if (TextUtils.equals(currentIMId, remoteC2CChatItem.appUserId)) {
            po.setChatId(remoteC2CChatItem.toAppUserId);
        } else {
            throw new RuntimeException("无法确定回话id");
        }

        // The sender stays imid even when it is the current user, so outgoing messages keep the
        // local user as sender.
        po.setSenderId(remoteC2CChatItem.appUserId);

        po.setSenderAvatar(remoteC2CChatItem.avatar);
        po.setSenderNickname(remoteC2CChatItem.nickname);

        po.setMsgType(remoteC2CChatItem.type);
        po.setServerReceivedTs(remoteC2CChatItem.time);
        po.setMsgId(remoteC2CChatItem.msgId);
        po.setStatus(remoteC2CChatItem.status);

        // The type is passed twice. The switch in saveMessageExtraToPO branches on the last
        // argument, which is the value just stored on po.
        saveMessageExtraToPO(po, remoteC2CChatItem.content, remoteC2CChatItem.msgExtra, remoteC2CChatItem.type, po.getMsgType());

        return po;
    }

    /**
     * Group messages carry no receiver, so the chat id is the group id whatever the sender. The
     * service_msg flag chooses between CUSTOMER and GROUP.
     */
    public static ChatMessageModel remoteGroupMessageToPO(RemoteGroupChatMessage remoteItem) {
        ChatMessageModel po = new ChatMessageModel();

        // The server id comes from the JSON "id" key, which is held in serviceMsgId.
        po.setServerId(remoteItem.serviceMsgId);
        if (remoteItem.isServiceMsg) {
            po.setChatType(ChatType.CUSTOMER);
        } else {
            po.setChatType(ChatType.GROUP);
        }
        po.setChatId(remoteItem.groupId);

        po.setSenderId(remoteItem.appUserId);
        po.setSenderAvatar(remoteItem.avatar);
        po.setSenderNickname(remoteItem.nickname);

        po.setMsgType(remoteItem.type);
        po.setServerReceivedTs(remoteItem.time);
        po.setMsgId(remoteItem.msgId);
        // RemoteGroupChatMessage has no status field, so every converted group message gets status
        // 1.
        po.setStatus(1);

        saveMessageExtraToPO(po, remoteItem.content, remoteItem.msgExtra, remoteItem.type, po.getMsgType());

        return po;
    }

    /**
     * Text (1) keeps only the content string; the other known types build their content from the
     * extra. A mention (7) keeps its text too, and unknown types leave the message content unset.
     */
    private static void saveMessageExtraToPO(ChatMessageModel po, String messageContent, JsonElement messageExtra, int remoteType, int type) {
        switch (type){
            case ChatMessageType.TEXT://文本
                po.setText(messageContent);
                break;
            case ChatMessageType.PICTURE://图片
                po.setMessageContent(toImageContent(messageExtra));
                break;
            case ChatMessageType.SOUND://语音
                RemoteMessageSoundExtra voiceExtra = toExtraObject(messageExtra, RemoteMessageSoundExtra.class);
                ChatSoundMessageContent voiceModel = new ChatSoundMessageContent();
                // Duration arrives as a decimal string and is rounded half up to a whole number:
                // "2.5" gives 3, "2.4" gives 2, and a null or empty string gives 0. A non-numeric
                // string makes the BigDecimal constructor throw NumberFormatException.
                voiceModel.setDuration(!TextUtils.isEmpty(voiceExtra.duration)? new BigDecimal(voiceExtra.duration).setScale(0, RoundingMode.HALF_UP).intValue() : 0);
                voiceModel.setEtag(voiceExtra.etag);
                voiceModel.setUri(voiceExtra.voiceUrl);
                po.setMessageContent(voiceModel);
                break;
            case ChatMessageType.VIDEO://视频
                po.setMessageContent(toVideoContent(messageExtra));
                break;
            case ChatMessageType.FILE://文件
                po.setMessageContent(toFileContent(messageExtra));
                break;
            case ChatMessageType.MENTION:
                po.setText(messageContent);
                po.setMessageContent(toExtraObject(messageExtra, ChatMentionMessageContent.class));
                break;
            case ChatMessageType.CONTACT_CARD://名片
                po.setMessageContent(toExtraObject(messageExtra, ChatContactCardContent.class));
                break;
            case ChatMessageType.STICKER://表情
                po.setMessageContent(toExtraObject(messageExtra, ChatStickerMessageContent.class));
                break;
            case ChatMessageType.LOCATION://位置
                po.setMessageContent(toExtraObject(messageExtra, LocationMessageContent.class));
                break;
            default:
                break;
        }
    }

    /**
     * Any is_original value other than 1, including a missing key that leaves the int at 0, maps
     * to false.
     */
    public static ChatImageMessageContent toImageContent(JsonElement messageExtra) {
        RemoteMessageImageExtra imageExtra = toExtraObject(messageExtra, RemoteMessageImageExtra.class);
        ChatImageMessageContent po = new ChatImageMessageContent();
        po.setOriginal(imageExtra.isOriginal == 1);
        po.setThumbUrl(imageExtra.thumbUrl);
        po.setOriginalUrl(imageExtra.url);
        po.setEtag(imageExtra.etag);

        return po;
    }

    /**
     * cover_url becomes the thumbnail URL, and video_total_time is copied as an int without any
     * unit conversion.
     */
    private static ChatVideoMessageContent toVideoContent(JsonElement messageExtra) {
        RemoteMessageVideoExtra videoExtra = toExtraObject(messageExtra, RemoteMessageVideoExtra.class);
        ChatVideoMessageContent po = new ChatVideoMessageContent();
        po.setVideoUrl(videoExtra.videoUrl);
        po.setThumbUrl(videoExtra.coverUrl);
        po.setVideoTotalTime(videoExtra.videoTotalTime);
        po.setEtag(videoExtra.etag);
        return po;
    }

    /**
     * file_size is read as a long and copied unchanged; download_url becomes the download URI.
     */
    private static ChatFileMessageContent toFileContent(JsonElement messageExtra) {
        RemoteMessageFileExtra fileExtra = toExtraObject(messageExtra, RemoteMessageFileExtra.class);

        ChatFileMessageContent po = new ChatFileMessageContent();
        po.setFileSize(fileExtra.fileSize);
        po.setEtag(fileExtra.etag);
        po.setFileName(fileExtra.fileName);
        po.setDownloadUri(fileExtra.downloadUrl);

        return po;
    }

    /**
     * Converts the string "data" of every entry in each item's "msg_list" into a JSON object.
     * The entries are mutated in place.
     */
    private static JsonElement handleSyncMessageListElement(JsonArray jsonArray) {
        JsonArray handleJsonArray = new JsonArray();
        // Each element must be a JSON object with a msg_list array, or the cast or the chained
        // lookup fails. Because each item object is modified in place, the input array already
        // holds the decoded entries when it is returned.
        for (JsonElement temp : jsonArray) {
            handleJsonArray.add(handleSyncMessageListItemElement((JsonObject)temp));
        }
        return jsonArray;
    }

    /**
     * Each msg_list entry must be an object whose data is a JSON string. A missing data key makes
     * get return null, and the chained call then throws.
     */
    private static JsonObject handleSyncMessageListItemElement(JsonObject tempJo) {
        JsonArray messageList = tempJo.get("msg_list").getAsJsonArray();
        for(JsonElement temp: messageList){
            JsonObject tempData = (JsonObject)temp;
            String dataStr = tempData.get("data").getAsString();
            tempData.remove("data");
            tempData.add("data", ConvertGson.fromJson(dataStr,JsonObject.class));
        }
        return tempJo;
    }



    /**
     * Normalises msg_extra, which may arrive as an object, as a JSON-encoded string or as an
     * array. Null gives null. A primitive is logged as a warning and its string is parsed. An
     * array is treated as carrying no data and yields an object parsed from "{}", with default
     * field values. An object maps directly.
     */
    public static <T> T toExtraObject(JsonElement extra, Class<T> objectClass) {
        if (extra == null) {
            return null;
        }

        if (extra.isJsonPrimitive()) {
            InternalLog.warn("extra 应该是 jsonObject类型");
            return ConvertGson.fromJson(extra.getAsString(), objectClass);
        }

        if (extra.isJsonArray()) {
            return ConvertGson.fromJson("{}", objectClass);
        }

        return ConvertGson.fromJson(extra, objectClass);
    }

    public static class RemoteMessagePull {
        /**
         * 好友消息列表
         */
        @SerializedName("friend_message_list")
        public List<MessageConverter.RemoteC2CChatMessage> friendMessageList;
        /**
         * 群组消息列表
         */
        @SerializedName("group_message_list")
        public List<MessageConverter.RemoteGroupChatMessage> groupMessageList;
    }

    /**
     * Built by covertReadMessage from the response extra.
     */
    public static class ReadMessage {
        /**
         * 时间
         */
        public long time;

        /**
         * 消息ID
         */
        @SerializedName("msg_id")
        public String msgId;
    }

    /**
     * Built by covertRemoteGroupSystemMessage; sub_type is an int here, while
     * RemoteSystemMessage.Data keeps it as a String.
     */
    public static class RemoteGroupSystemMessage {
        /**
         * 子类别
         */
        @SerializedName("sub_type")
        public int subType;

        /**
         * 组id
         */
        @SerializedName("group_id")
        public String groupId;

        /**
         * 顺序id
         */
        @SerializedName("seq_id")
        public String seqId;

        /**
         * 组信息
         */
        @SerializedName("group_info")
        public GroupInfoModel groupInfo;

        /**
         * 相关人员信息
         */
        @SerializedName("member_list")
        public List<GroupMemberInfoModel> memberList;

        /**
         * 执行人
         */
        @SerializedName("current_operator")
        public GroupMemberInfoModel operator;
    }

    /**
     * Result of covertRemoteSyncMessage, built only after the data member of every nested message
     * has been decoded into an object.
     */
    public static class RemoteSyncMessage {
        @SerializedName("friend_list")
        public List<C2CChatItem> friendList;
        @SerializedName("group_list")
        public List<GroupChatItem> groupList;
        /**
         * 是否完成
         */
        public int is_over;

        public static class C2CChatItem {
            public String imid;
            public int count;
            /**
             * Entries here are mapped by Gson, but they are not converted into ChatMessageModel by
             * covertRemoteSyncMessage itself.
             */
            @SerializedName("msg_list")
            public List<RemoteC2CChatMessage> messageList;
        }

        public static class GroupChatItem {
            @SerializedName("group_id")
            public String groupId;
            public int count;
            @SerializedName("msg_list")
            public List<RemoteGroupChatMessage> messageList;
        }


    }

    public static class RemoteGroupChatMessage {
        public long time;

        public int type;

        @SerializedName("msg_id")
        public String msgId;

        /**
         * When true, remoteGroupMessageToPO files the message under a CUSTOMER chat instead of a
         * GROUP chat.
         */
        @SerializedName("service_msg")
        public boolean isServiceMsg;

        @SerializedName("id")
        public long serviceMsgId;

        @SerializedName("group_id")
        public String groupId;

        /**
         * Sender id; it becomes the sender of the local message.
         */
        @SerializedName("imid")
        public String appUserId;

        public String avatar;

        public String nickname;

        public String content;

        /**
         * 消息附加字段
         */
        @SerializedName("msg_extra")
        public JsonElement msgExtra;

    }

    public static class RemoteC2CChatMessage {

        public long time;

        public int type;

        @SerializedName("msg_id")
        public String msgId;

        @SerializedName("id")
        public long id;

        /**
         * Receiver id; together with imid it is compared with the current IM id to choose the chat
         * id.
         */
        @SerializedName("to_imid")
        public String toAppUserId;

        @SerializedName("imid")
        public String appUserId;

        public String avatar;

        public String nickname;

        public String content;

        /**
         * 消息附加字段
         */
        @SerializedName("msg_extra")
        public JsonElement msgExtra;

        /**
         * Copied to the local message unchanged; it stays 0 when the JSON has no status key.
         */
        public int status = 0;
    }

    public static class RemoteSystemMessage{
        public Data data;
        public long time;

        @SerializedName("msg_id")
        public String msgId;

        public static class Data{
            public int type;
            @SerializedName("group_id")
            public String groupId;
            @SerializedName("sub_type")
            public String subType;
            /**
             * Kept as a raw JsonElement. For sync messages, covertRemoteSyncMessage casts it to a
             * JsonObject and edits it in place.
             */
            public JsonElement extra;
        }
    }

    public static class RemoteCustomDiyMessage{
        @SerializedName("sub_type")
        public int subType;
        public long time;
        /**
         * Kept as a plain string; no converter here parses it further.
         */
        public String data;
    }

    /**
     * 图片消息扩展
     */
    public static class RemoteMessageImageExtra {
        /**
         * 是否是原图
         */
        @SerializedName("is_original")
        public int isOriginal;
        /**
         * 原图地址
         */
        public String url;
        /**
         * 缩略图
         */
        @SerializedName("thumb_url")
        public String thumbUrl;

        /**
         * 原图etag
         */
        public String etag;

    }

    /**
     * 音频消息扩展
     */
    public static class RemoteMessageSoundExtra {
        /**
         * 语音文件播放时间
         */
        public String duration;
        /**
         * 语音地址
         */
        @SerializedName("voice_url")
        public String voiceUrl;

        /**
         * 音频文件etag
         */
        public String etag;
    }

    /**
     * 视频消息扩展
     */
    public static class RemoteMessageVideoExtra {
        /**
         * 封面地址
         */
        @SerializedName("cover_url")
        public String coverUrl;

        /**
         * 视频总时长
         */
        @SerializedName("video_total_time")
        public int videoTotalTime;

        /**
         * 视频地址
         */
        @SerializedName("video_url")
        public String videoUrl;

        /**
         * 视频文件etag
         */
        public String etag;
    }

    /**
     * 文件消息扩展
     */
    public static class RemoteMessageFileExtra {
        /**
         * 文件大小
         */
        @SerializedName("file_size")
        public long fileSize;

        /**
         * 文件名
         */
        @SerializedName("file_name")
        public String fileName;

        /**
         * 文件下载地址
         */
        @SerializedName("download_url")
        public String downloadUrl;

        /**
         * 文件etag
         */
        public String etag;
    }
}
