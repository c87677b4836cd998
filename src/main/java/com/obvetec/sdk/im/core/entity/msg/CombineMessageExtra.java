/*
 * Serializable extra data for a combined message, stored through MessageExtra with resolve type
 * 11. It keeps the source chat's type and nicknames and a list of ItemContent entries. Each
 * entry's content field is a plain Object, so it can hold an ImageContent, VideoContent,
 * LocationContent, FileContent or any other value. ImageContent and VideoContent also implement
 * IMediaInfo, so code that takes an IMediaInfo can use them directly.
 */
package com.obvetec.sdk.im.core.entity.msg;

import com.obvetec.sdk.im.module.chat.ui.media.entity.IMediaInfo;

import java.io.Serializable;
import java.util.List;

public class CombineMessageExtra extends MessageExtra {

    //合并消息对应聊天类型（单聊，群聊）
    private int chatType;

    //合并消息对应聊天昵称（单聊：自己昵称，群聊:群昵称）
    private String chatNickname;

    //单聊其他人昵称/群聊没有
    private String otherNickname;

    //合并的文本内容
    private List<ItemContent> contents;

    /**
     * Passes 11 as the resolve type. Because that field in MessageExtra is final and has no
     * setter, every CombineMessageExtra reports getResolveType() == 11.
     */
    public CombineMessageExtra() {
        super(11);
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(final int chatType) {
        this.chatType = chatType;
    }

    public String getChatNickname() {
        return chatNickname;
    }

    public void setChatNickname(final String chatNickname) {
        this.chatNickname = chatNickname;
    }

    public String getOtherNickname() {
        return otherNickname;
    }

    public void setOtherNickname(final String otherNickname) {
        this.otherNickname = otherNickname;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that changes it also changes this
     * extra.
     */
    public List<ItemContent> getContents() {
        return contents;
    }

    public void setContents(final List<ItemContent> contents) {
        this.contents = contents;
    }

    /**
     * One item of the combined message; msgType defaults to -1. Because content is typed Object,
     * whatever it holds must also be Serializable when the extra is written with Java
     * serialization, or writing fails with NotSerializableException. The four content classes
     * below meet this rule.
     */
    public static class ItemContent implements Serializable {

        //发送者id/账号
        private String senderId;

        //发送者昵称
        private String senderNickname;

        //发送者头像
        private String senderAvatar;

        //消息类型
        private int msgType = -1;

        //消息时间
        private long time;

        //内容
        private String text;

        //内容
        private Object content;

        public String getSenderId() {
            return senderId;
        }

        public void setSenderId(final String senderId) {
            this.senderId = senderId;
        }

        public String getSenderNickname() {
            return senderNickname;
        }

        public void setSenderNickname(final String senderNickname) {
            this.senderNickname = senderNickname;
        }

        public String getSenderAvatar() {
            return senderAvatar;
        }

        public void setSenderAvatar(final String senderAvatar) {
            this.senderAvatar = senderAvatar;
        }

        public int getMsgType() {
            return msgType;
        }

        public void setMsgType(final int msgType) {
            this.msgType = msgType;
        }

        public long getTime() {
            return time;
        }

        public void setTime(final long time) {
            this.time = time;
        }

        public String getText() {
            return text;
        }

        public void setText(final String text) {
            this.text = text;
        }

        public Object getContent() {
            return content;
        }

        public void setContent(final Object content) {
            this.content = content;
        }
    }


    /**
     * Image part of an item. Its own getters expose the stored fields, while the IMediaInfo
     * methods map them onto the shared media view.
     */
    public static class ImageContent implements IMediaInfo, Serializable {

        private String thumbUrl;

        private boolean isOriginal;

        private String originalUrl;

        private String etag;

        public String getThumbUrl() {
            return thumbUrl;
        }

        public boolean isOriginal() {
            return isOriginal;
        }

        public String getOriginalUrl() {
            return originalUrl;
        }

        public String getEtag() {
            return etag;
        }

        public void setThumbUrl(final String thumbUrl) {
            this.thumbUrl = thumbUrl;
        }

        public void setOriginal(final boolean original) {
            isOriginal = original;
        }

        public void setOriginalUrl(final String originalUrl) {
            this.originalUrl = originalUrl;
        }

        public void setEtag(final String etag) {
            this.etag = etag;
        }

        /**
         * The media URL is the original image URL, not the thumbnail, even when isOriginal is
         * false.
         */
        @Override
        public String getMediaUrl() {
            return getOriginalUrl();
        }

        /**
         * Images have no duration, so this is 0.
         */
        @Override
        public long getMediaDuration() {
            return 0;
        }

        /**
         * No local file is tracked, so the local path is an empty string.
         */
        @Override
        public String getMediaLocalPath() {
            return "";
        }

        /**
         * The media thumbnail is an empty string even though thumbUrl is stored; only VideoContent
         * returns its thumbnail through this method.
         */
        @Override
        public String getMediaThumbUrl() {
            return "";
        }

        /**
         * Type code 1 marks an image, while VideoContent uses 2.
         */
        @Override
        public int getMediaType() {
            return 1;
        }
    }


    /**
     * Video part of an item. Its int videoTotalTime is widened to long when it is read through
     * getMediaDuration.
     */
    public static class VideoContent implements IMediaInfo, Serializable {

        private String thumbUrl;

        private String videoUrl;

        private String etag;

        private int videoTotalTime;

        public String getThumbUrl() {
            return thumbUrl;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public String getEtag() {
            return etag;
        }

        public int getVideoTotalTime() {
            return videoTotalTime;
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

        public void setVideoTotalTime(final int videoTotalTime) {
            this.videoTotalTime = videoTotalTime;
        }

        //兼容音频，视频播放，相关接口

        @Override
        public String getMediaUrl() {
            // Unlike ImageContent, the video maps its own URL and thumbnail straight onto the
            // media view.
            return videoUrl;
        }

        @Override
        public String getMediaThumbUrl() {
            return thumbUrl;
        }

        @Override
        public long getMediaDuration() {
            // The int duration is widened to long: a videoTotalTime of 125 returns 125L, in
            // whatever unit the sender stored.
            return videoTotalTime;
        }

        @Override
        public String getMediaLocalPath() {
            // No local file is tracked for the video either, so the path is empty.
            return "";
        }

        @Override
        public int getMediaType() {
            // Type code 2 marks a video.
            return 2;
        }
    }

    /**
     * Location part of an item. Longitude and latitude are kept as strings, so callers must parse
     * them before any arithmetic, and a malformed value only fails at that point.
     */
    public static class LocationContent implements Serializable {

        //经度
        private String longitude;

        //纬度
        private String latitude;

        private String location;

        private String detailLocation;

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(final String longitude) {
            this.longitude = longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(final String latitude) {
            this.latitude = latitude;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(final String location) {
            this.location = location;
        }

        public String getDetailLocation() {
            return detailLocation;
        }

        public void setDetailLocation(final String detailLocation) {
            this.detailLocation = detailLocation;
        }
    }

    /**
     * File part of an item. fileSize is a long, so sizes beyond the int range fit, and etag is the
     * file's identifying tag.
     */
    public static class FileContent implements Serializable {

        //文件地址
        private String downloadUri;

        //文件名称
        private String fileName;

        //文件大小
        private long fileSize;

        //唯一标识
        private String etag;

        public String getFileName() {
            return fileName;
        }

        public long getFileSize() {
            return fileSize;
        }

        public String getDownloadUri() {
            return downloadUri;
        }

        public String getEtag() {
            return etag;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        public void setDownloadUri(String downloadUri) {
            this.downloadUri = downloadUri;
        }

        public void setEtag(final String etag) {
            this.etag = etag;
        }
    }



}
