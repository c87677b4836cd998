/*
 * Carries one send request from a caller into the send pipeline: chat target, optional quoted
 * message, text, extra data, message type and, for file-like messages, a FileExtra with local and
 * remote file details. The outer class has no setters, so its fields are filled only by
 * Builder.build; FileExtra by contrast stays mutable through its setters. Handlers read the
 * request in onPrepareInsertMessage to fill the stored message.
 */
package com.obvetec.sdk.im.module.chat.message.send;

import android.net.Uri;

import com.obvetec.sdk.im.core.entity.msg.MessageExtra;

public class SendMessageDTO {
    private int chatType;
    private String chatId;
    private String quoteMsgId;
    private String quoteNickname;
    private String text;
    private MessageExtra extra;
    /**
     * Holds -1 when the builder's setMsgType was never called.
     */
    private int msgType;
    /**
     * Null unless setFileExtra was called; the file and image handlers dereference it without a
     * check.
     */
    private FileExtra fileExtra;

    public int getChatType() {
        return chatType;
    }

    public String getChatId() {
        return chatId;
    }

    public String getQuoteMsgId() {
        return quoteMsgId;
    }

    public String getQuoteNickname() {
        return quoteNickname;
    }

    public String getText() {
        return text;
    }

    public MessageExtra getExtra() {
        return extra;
    }

    public int getMsgType() {
        return msgType;
    }

    public FileExtra getFileExtra() {
        return fileExtra;
    }

    /**
     * Mutable holder of a file's local and remote details; string fields start as empty strings
     * rather than null so callers can test them with an emptiness check.
     */
    public static class FileExtra {
        private Uri originalUri;
        private String path = "";
        /**
         * -1 until setDuration is called.
         */
        private int duration = -1;
        /**
         * Zero until setSize is called.
         */
        private long size;
        private String fileName = "";
        private boolean isOriginal;
        private String mimeType = "";
        private String ext = "";
        /**
         * Zero until setFileType is called.
         */
        private int fileType = 0;
        private String etag = "";
        private String thumbPath = "";
        /**
         * Both remote urls default to empty, but their setters store null as given, unlike
         * setFileName.
         */
        private String remoteUrl = "";
        private String remoteThumbUrl = "";

        public Uri getOriginalUri() {
            return originalUri;
        }

        public void setOriginalUri(Uri originalUri) {
            this.originalUri = originalUri;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public String getFileName() {
            return fileName;
        }

        /**
         * A null name is replaced by an empty string so getFileName never returns null; the file
         * handler stores this value as message text.
         */
        public void setFileName(String fileName) {
            this.fileName = fileName;
            if (fileName == null) {
                this.fileName = "";
            }
        }

        public boolean isOriginal() {
            return isOriginal;
        }

        public void setOriginal(boolean original) {
            isOriginal = original;
        }

        public String getMimeType() {
            return mimeType;
        }

        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }

        public String getExt() {
            return ext;
        }

        public void setExt(String ext) {
            this.ext = ext;
        }

        public int getFileType() {
            return fileType;
        }

        public void setFileType(int fileType) {
            this.fileType = fileType;
        }

        public String getEtag() {
            return etag;
        }

        public void setEtag(String etag) {
            this.etag = etag;
        }

        public String getThumbPath() {
            return thumbPath;
        }

        public void setThumbPath(String thumbPath) {
            this.thumbPath = thumbPath;
        }

        public String getRemoteUrl() {
            return remoteUrl;
        }

        public void setRemoteUrl(String remoteUrl) {
            this.remoteUrl = remoteUrl;
        }

        public String getRemoteThumbUrl() {
            return remoteThumbUrl;
        }

        public void setRemoteThumbUrl(String remoteThumbUrl) {
            this.remoteThumbUrl = remoteThumbUrl;
        }
    }

    /**
     * The Builder's constructor is private, so this is the only way to obtain one.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Mirrors the outer fields; unset reference fields stay null, chatType stays 0 and msgType
     * stays -1.
     */
    public static final class Builder {
        private int chatType;
        private String chatId;
        private String quoteMsgId;
        private String quoteNickname;
        private String text;
        private MessageExtra extra;
        private int msgType = -1;
        private FileExtra fileExtra;

        private Builder() {
        }

        public Builder setChatType(int chatType) {
            this.chatType = chatType;
            return this;
        }

        public Builder setChatId(String chatId) {
            this.chatId = chatId;
            return this;
        }

        public Builder setQuoteMsgId(String quoteMsgId) {
            this.quoteMsgId = quoteMsgId;
            return this;
        }

        public Builder setQuoteNickname(String quoteNickname) {
            this.quoteNickname = quoteNickname;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setExtra(MessageExtra extra) {
            this.extra = extra;
            return this;
        }

        public Builder setFileExtra(FileExtra fileExtra) {
            this.fileExtra = fileExtra;
            return this;
        }

        public Builder setMsgType(int msgType) {
            this.msgType = msgType;
            return this;
        }

        /**
         * Each call creates a fresh request, but extra and fileExtra are shared by reference, so
         * changing a FileExtra afterwards also changes every request built from it.
         */
        public SendMessageDTO build() {
            SendMessageDTO sendMessageDTO = new SendMessageDTO();
            sendMessageDTO.extra = this.extra;
            sendMessageDTO.chatType = this.chatType;
            sendMessageDTO.quoteNickname = this.quoteNickname;
            sendMessageDTO.quoteMsgId = this.quoteMsgId;
            sendMessageDTO.chatId = this.chatId;
            sendMessageDTO.text = this.text;
            sendMessageDTO.msgType = this.msgType;
            sendMessageDTO.fileExtra = this.fileExtra;
            return sendMessageDTO;
        }
    }
}
