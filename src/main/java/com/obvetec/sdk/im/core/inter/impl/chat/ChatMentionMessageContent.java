/*
 * Marks a chat message as mentioning users through a list of user ids and a separate mention flag.
 * The id "-1" is the marker that mentionAll puts in a new list, along with setting the flag, and
 * that isAllMention looks for.
 */
package com.obvetec.sdk.im.core.inter.impl.chat;

import com.obvetec.sdk.im.core.inter.IChatMessageContent;
import com.obvetec.sdk.im.core.utils.Clones;

import java.util.ArrayList;
import java.util.List;

public class ChatMentionMessageContent implements IChatMessageContent {
    private List<String> userIds;
    private boolean isMention;

    public List<String> getUserIds() {
        return userIds;
    }

    public boolean isMention() {
        return isMention;
    }


    /**
     * A null list gives false. Otherwise the result is true as soon as "-1" is one of the ids,
     * even when real ids sit beside it.
     */
    public boolean isAllMention() {
        if (userIds == null) {
            return false;
        }
        return userIds.contains("-1");
    }

    public void setUserIds(final List<String> userIds) {
        this.userIds = userIds;
    }

    public void setMention(boolean mention) {
        isMention = mention;
    }

    public static ChatMentionMessageContent mentionAll(){
       ChatMentionMessageContent content=new ChatMentionMessageContent();
       List<String> list=new ArrayList<>();
       list.add("-1");
       content.setUserIds(list);
       content.setMention(true);
       return content;
    }

    /**
     * Object.clone is shallow, so the copy shares the same userIds list object, and an id added
     * through one instance shows in the other.
     */
    @Override
    public ChatMentionMessageContent clone() {
        try {
            return (ChatMentionMessageContent) super.clone();
        } catch (Exception e) {
            return Clones.handleCloneException(ChatMentionMessageContent.class, e);
        }
    }
}
