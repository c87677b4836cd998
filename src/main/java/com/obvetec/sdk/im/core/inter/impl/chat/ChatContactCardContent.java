/*
 * Holds the content of a contact card message: the recommended user's IM id, nickname, head image
 * and shown id. Each is a plain String read and written through its getter and setter, and the
 * whole object is copied by clone.
 */
package com.obvetec.sdk.im.core.inter.impl.chat;

import com.obvetec.sdk.im.core.inter.IChatMessageContent;
import com.obvetec.sdk.im.core.utils.Clones;

/*
 * 消息：联系人名片
 *
 */
public class ChatContactCardContent implements IChatMessageContent {
    /**
     * IM id of the recommended user; the wire key is "appUserId".
     */
    private String appUserId;

    private String nickname;

    private String head;

    private String showId;

    public String getAppUserId() {
        return appUserId;
    }

    public void setAppUserId(final String appUserId) {
        this.appUserId = appUserId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(final String nickname) {
        this.nickname = nickname;
    }

    public String getHead() {
        return head;
    }

    public void setHead(final String head) {
        this.head = head;
    }

    public String getShowId() {
        return showId;
    }

    public void setShowId(final String showId) {
        this.showId = showId;
    }

    /**
     * All fields are Strings, so the copy is independent.
     */
    @Override
    public ChatContactCardContent clone() {
        // Object.clone copies each field reference into a new instance of this class. On any
        // exception, the failure goes to Clones.handleCloneException, and whatever that returns is
        // handed back as the copy.
        try {
            return (ChatContactCardContent) super.clone();
        } catch (Exception e) {
            return Clones.handleCloneException(ChatContactCardContent.class, e);
        }
    }
}
