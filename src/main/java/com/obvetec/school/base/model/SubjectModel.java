package com.obvetec.school.base.model;

import com.google.gson.annotations.SerializedName;
import com.obvetec.sdk.picker.wheelview.interfaces.IPickerViewData;

/**
 * A subject a teacher can publish tasks for. Built locally from the user's positions, or read from
 * the subject list endpoint. The picker shows the name.
 */
public class SubjectModel implements IPickerViewData {

    @SerializedName("subject_id")
    private int id;
    @SerializedName("subject_name")
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getPickerViewText() {
        return name == null ? "" : name;
    }
}
