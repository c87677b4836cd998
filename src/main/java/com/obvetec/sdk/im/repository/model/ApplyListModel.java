/*
 * Gson model of friend applications: a count read from "apply_count" plus the entries under
 * "list".
 */
package com.obvetec.sdk.im.repository.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApplyListModel {

    @SerializedName("apply_count")
    public int applyCount;
    public List<ApplyFriendModel> list;
}
