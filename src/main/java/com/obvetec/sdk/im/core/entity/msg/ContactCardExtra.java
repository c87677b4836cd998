package com.obvetec.sdk.im.core.entity.msg;

/**
 * Extra data of a contact card message (type 8): the recommended user's IM id, nickname, avatar
 * and shown account id. Resolve type 8 matches the message type, as 11 does for
 * CombineMessageExtra.
 */
public class ContactCardExtra extends MessageExtra {

    private String imId;

    private String nickname;

    private String head;

    private String showId;

    public ContactCardExtra() {
        super(8);
    }

    public String getImId() {
        return imId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHead() {
        return head;
    }

    public String getShowId() {
        return showId;
    }
}
