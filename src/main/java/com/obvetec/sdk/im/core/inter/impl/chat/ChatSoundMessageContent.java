/*
 * Describes a voice clip sent as a chat message: an int duration, an address and an etag, each a
 * plain unchecked field that defaults to 0 or null. clone returns a shallow copy made by
 * Object.clone, or whatever Clones.handleCloneException returns if cloning throws.
 */
package com.obvetec.sdk.im.core.inter.impl.chat;

import com.obvetec.sdk.im.core.inter.IChatMessageContent;
import com.obvetec.sdk.im.core.utils.Clones;

/*
 * 消息：语音
 */
public class ChatSoundMessageContent implements IChatMessageContent {
    private int duration;
    private String uri;
    private String etag;

    public int getDuration() {
        return duration;
    }

    public String getUri() {
        return uri;
    }

    public String getEtag() {
        return etag;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    @Override
    public ChatSoundMessageContent clone() {
        try {
            return (ChatSoundMessageContent)super.clone();
        }catch (Exception e){
            return Clones.handleCloneException(ChatSoundMessageContent.class,e);
        }
    }
}
