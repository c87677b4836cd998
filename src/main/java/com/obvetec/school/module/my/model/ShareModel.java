package com.obvetec.school.module.my.model;

import com.google.gson.annotations.SerializedName;

/**
 * The app's share link: the web page to open and the title and description shown in the chat
 * card.
 */
public class ShareModel {

    @SerializedName("page_url")
    private String pageUrl;
    private String title;
    private String des;

    public String getPageUrl() {
        return pageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDes() {
        return des;
    }
}
