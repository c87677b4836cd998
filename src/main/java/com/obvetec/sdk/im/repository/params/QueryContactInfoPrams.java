/*
 * Contact lookup parameters: contactId is serialized as "contact_id", and the nullable Integer
 * fields go out under their own names.
 */
package com.obvetec.sdk.im.repository.params;

import com.google.gson.annotations.SerializedName;

public class QueryContactInfoPrams {

    @SerializedName(value = "contact_id")
    public String contactId;
    public Integer child_user_id;
    public Integer friend_child_user_id;
}
