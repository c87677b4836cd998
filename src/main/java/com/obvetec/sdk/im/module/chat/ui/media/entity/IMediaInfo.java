/*
 * Describes one media item, a picture or a video per the type constants, with its URL, thumbnail,
 * duration and local path, and is Serializable.
 */
package com.obvetec.sdk.im.module.chat.ui.media.entity;

import java.io.Serializable;

public interface IMediaInfo extends Serializable {

    /**图片类型*/
    int TYPE_PICTURE   = 1;

    /**视频类型*/
    int TYPE_VIDEO     = 2;

    /**获取媒体URL*/
    String getMediaUrl();

    /**获取缩略图*/
    String getMediaThumbUrl();

    /**获取媒体时长*/
    long getMediaDuration();

    /**获取媒体类型*/
    int getMediaType();

    String getMediaLocalPath();

}
