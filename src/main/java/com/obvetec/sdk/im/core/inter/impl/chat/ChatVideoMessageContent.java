/*
 * Describes a video in a chat message: a video address, a thumbnail address, an etag and a total
 * time held as an int. All fields are plain and unchecked and default to null or 0, and clone
 * produces an independent shallow copy.
 */
package com.obvetec.sdk.im.core.inter.impl.chat;

import com.obvetec.sdk.im.core.inter.IChatMessageContent;
import com.obvetec.sdk.im.core.utils.Clones;

/*
 * 消息：视频
 */
public class ChatVideoMessageContent implements IChatMessageContent {
    /**
     * 原始视频地址
     */
    private String videoUrl;

    /**
     * 缩略图地址
     */
    private String thumbUrl;

    private String etag;

    private  int  videoTotalTime;

    public int getVideoTotalTime() {
        return videoTotalTime;
    }

    public void setVideoTotalTime(int videoTotalTime) {
        this.videoTotalTime = videoTotalTime;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getEtag() {
        return etag;
    }

    public void setThumbUrl(final String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setVideoUrl(final String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setEtag(final String etag) {
        this.etag = etag;
    }

    /**
     * Object.clone copies every field into a new instance. If it throws,
     * Clones.handleCloneException supplies the result.
     */
    @Override
    public ChatVideoMessageContent clone() {
        try {
            return (ChatVideoMessageContent)super.clone();
        }catch (Exception e){
            return Clones.handleCloneException(ChatVideoMessageContent.class,e);
        }
    }
}
