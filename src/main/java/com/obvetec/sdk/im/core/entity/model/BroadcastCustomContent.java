/*
 * Holds the payload of a custom broadcast: a data string, a list of receiver ids and a sub-type
 * that Gson maps from the "sub_type" key. Callers fill the receiver list either all at once
 * through setReceiveIdList or one id at a time through addReceiveId.
 */
package com.obvetec.sdk.im.core.entity.model;

import com.google.gson.annotations.SerializedName;
import com.obvetec.sdk.base.utils.ConvertGson;

import java.util.ArrayList;

public class BroadcastCustomContent {

    private String data;//通知的数据
    private ArrayList<String> receiveIdList;//接收者id列表
    @SerializedName("sub_type")
    private int subType;//子类型

    public ArrayList<String> getReceiveIdList() {
        return receiveIdList;
    }

    public void setReceiveIdList(ArrayList<String> receiveIdList) {
        this.receiveIdList = receiveIdList;
    }

    /**
     * Adds an id only once. If the list exists, an id already present is skipped. If the list is
     * null, it is replaced by a new list holding just this id. A null reId is treated like any
     * other value.
     */
    public void addReceiveId(String reId) {
        if(receiveIdList != null) {
            if (!receiveIdList.contains(reId)) {
                receiveIdList.add(reId);
            }
        } else {
            ArrayList<String> reIds = new ArrayList<>();
            reIds.add(reId);
            receiveIdList = reIds;
        }
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    /**
     * Writes the receiver list as JSON through ConvertGson instead of using the list's own
     * toString.
     */
    @Override
    public String toString() {
        return "QIMBroadcastCustomContent{" +
                "data='" + data + '\'' +
                ", receiveIdList=" + ConvertGson.toJson(receiveIdList) +
                ", subType=" + subType +
                '}';
    }
}
