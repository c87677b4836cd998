/*
 * Defines the integer codes for chat message kinds. getMsgType maps a content object to one of
 * these codes, and toTypeName turns a code into a Chinese display name. getMsgType never returns
 * TEXT, RECALL, CONTACT_CARD, COMBINE or LOCAL, because no content class is checked for them.
 * Those codes come only from whoever sets the type directly.
 */
package com.obvetec.sdk.im.core.code;

import com.obvetec.sdk.im.core.inter.IChatMessageContent;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatFileMessageContent;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatImageMessageContent;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatMentionMessageContent;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatSoundMessageContent;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatStickerMessageContent;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatVideoMessageContent;
import com.obvetec.sdk.im.core.inter.impl.chat.LocationMessageContent;

public class ChatMessageType {

    public static final int UNDEFINED = -1;//未定义
    public static final int LOCAL=0;//本地消息
    public static final int TEXT = 1;//文本
    public static final int SOUND = 2;//声音
    public static final int PICTURE = 3;//图像
    public static final int VIDEO = 4;//视频
    public static final int FILE = 5;//普通文件
    public static final int RECALL = 6;//撤回消息
    public static final int MENTION=7;//提及消息
    public static final int CONTACT_CARD=8;//联系人名片
    public static final int STICKER=9;//表情
    public static final int LOCATION=10;//地区
    public static final int COMBINE=11;//组合消息

    /**
     * Not part of the chat-kind range 0 to 11, so toTypeName has no case for it and returns an
     * empty string.
     */
    public static final int MSG_RESPONSE=100;//服务器返回

    /**
     * Runs the instanceof checks in order and returns on the first match. A null argument or a
     * class outside the seven listed both give UNDEFINED. For example, a ChatStickerMessageContent
     * skips the five earlier checks and returns 9.
     */
    public static int getMsgType(IChatMessageContent contentData){
        if (contentData==null)
            return UNDEFINED;
        if(contentData instanceof ChatImageMessageContent)
            return PICTURE;
        else if(contentData instanceof ChatVideoMessageContent)
            return VIDEO;
        else if(contentData instanceof ChatSoundMessageContent)
            return SOUND;
        else if(contentData instanceof ChatFileMessageContent)
            return FILE;
        else if(contentData instanceof ChatMentionMessageContent)
            return MENTION;
        else if(contentData instanceof ChatStickerMessageContent)
            return STICKER;
        else if(contentData instanceof LocationMessageContent)
            return LOCATION;
        else
            return UNDEFINED;
    }

    /**
     * Looks the code up in the switch. For example, 3 gives "图片" and -1 gives "未定义消息". A code with
     * no case, such as 100 or 12, falls to the default branch.
     */
    public static String toTypeName(int msgType) {
        String typeName;
        switch (msgType) {
            case TEXT:
                typeName="文本";
                break;
            case SOUND:
                typeName="语音";
                break;
            case PICTURE:
                typeName="图片";
                break;
            case VIDEO:
                typeName="视频";
                break;
            case FILE:
                typeName="文件";
                break;
            case MENTION:
                typeName="提及消息";
                break;
            case RECALL:
                typeName="撤回";
                break;
            case CONTACT_CARD:
                typeName="联系人名片";
                break;
            case STICKER:
                typeName="表情";
                break;
            case LOCATION:
                typeName="地区";
                break;
            case COMBINE:
                typeName="组合消息";
                break;
            case LOCAL:
                typeName="本地消息";
                break;
            case UNDEFINED:
                typeName="未定义消息";
                break;
            // Unknown codes yield an empty string rather than null, so callers can concatenate the
            // result without a null check.
            default:
                typeName="";
                break;
        }
        return typeName;
    }

}
