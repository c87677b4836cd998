/*
 * Gson result of a friend application, carrying its id from the JSON key "apply_id".
 */
package com.obvetec.sdk.im.repository.model;

import com.google.gson.annotations.SerializedName;

public class ApplyResultModel {

    @SerializedName("apply_id")
    public String applyId;
}
