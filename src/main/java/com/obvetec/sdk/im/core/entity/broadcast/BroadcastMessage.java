package com.obvetec.sdk.im.core.entity.broadcast;

/**
 * A broadcast pushed by the server, such as a group change. content holds the parsed body, for
 * type 1 a BroadcastGroupChangedModel; broadcastId is the server's id of the broadcast and msgId
 * the local message id made for it.
 */
public class BroadcastMessage {

    private int type;

    private String broadcastId;

    private String msgId;

    private Object content;

    public void setType(int type) {
        this.type = type;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }
}
