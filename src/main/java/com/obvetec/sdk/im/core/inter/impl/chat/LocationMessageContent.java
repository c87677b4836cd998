package com.obvetec.sdk.im.core.inter.impl.chat;

import com.obvetec.sdk.im.core.inter.IChatMessageContent;
import com.obvetec.sdk.im.core.utils.Clones;

/*
 * 消息：位置
 *
 * Filled by Gson from the message extra (keys longitude, latitude, location, detailLocation).
 * Coordinates stay strings, as in CombineMessageExtra.LocationContent.
 */
public class LocationMessageContent implements IChatMessageContent {

    //经度
    private String longitude;

    //纬度
    private String latitude;

    private String location;

    private String detailLocation;

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLocation() {
        return location;
    }

    public String getDetailLocation() {
        return detailLocation;
    }

    @Override
    public LocationMessageContent clone() {
        try {
            return (LocationMessageContent) super.clone();
        } catch (Exception e) {
            return Clones.handleCloneException(LocationMessageContent.class, e);
        }
    }
}
