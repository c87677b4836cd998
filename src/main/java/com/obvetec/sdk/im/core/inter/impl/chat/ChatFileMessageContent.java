/*
 * Holds the description of a file attachment in a chat message: its name, its size as a long, a
 * download address and an etag. Every field is read and written through plain getters and setters
 * with no checks, so any field may be null or 0. toString prints all four fields, and clone gives
 * a field-by-field copy that can be handed around apart from the original.
 */
package com.obvetec.sdk.im.core.inter.impl.chat;

import com.obvetec.sdk.im.core.inter.IChatMessageContent;
import com.obvetec.sdk.im.core.utils.Clones;

/**
 * 消息：文件模板
 */
public class ChatFileMessageContent implements IChatMessageContent {
    /**
     * 文件名称
     */
    private String fileName;

    /**
     * 文件大小
     */
    private long fileSize;

    /**
     * 文件下载地址
     */
    private String downloadUri;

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

    @Override
    public String toString() {
        // The text starts with the label QIMChatFileMessageContent and then lists every field,
        // with the string values in quotes; null fields print as null.
        return "QIMChatFileMessageContent{" +
                "fileName='" + fileName + '\'' +
                ", fileSize=" + fileSize +
                ", downloadUri='" + downloadUri + '\'' +
                ", etag='" + etag + '\'' +
                '}';
    }

    /**
     * Object.clone copies the four fields into a new instance and shares the strings, which cannot
     * change. If cloning throws, the exception goes to Clones.handleCloneException, and whatever
     * it returns becomes the result.
     */
    @Override
    public ChatFileMessageContent clone() {
        try {
            return (ChatFileMessageContent)super.clone();
        }catch (Exception e){
            return Clones.handleCloneException(ChatFileMessageContent.class,e);
        }
    }
}
