/*
 * Mutable holder of attendance settings: morning and afternoon start and end times as strings, an
 * address with lng, lat and range, and a single wifiName beside a wifiInfo list. It also keeps int
 * isOpenAddress and isOpenWifi values, a webUrl and an id. The accessors only read and write
 * fields.
 */
package com.obvetec.school.module.work_study.entity.model;

import java.util.List;

public class AttendInfoModel {

    private String address;
    private String amEndTime;
    private String amStartTime;
    /**
     * Starts at -1 rather than 0, so an object whose id was never set or filled still returns -1
     * from getId.
     */
    private int id=-1;
    /**
     * Stored as an int rather than a boolean, so callers compare it against a number; isOpenWifi
     * works the same way.
     */
    private int isOpenAddress;
    private int isOpenWifi;
    private String pmEndTime;
    private String pmStartTime;
    private String wifiName;
    private String webUrl;
    /**
     * Stays null until setWifiInfo is called or data fills it, and it sits alongside the single
     * wifiName field.
     */
    private List<WifiModel> wifiInfo;
    /**
     * Coordinates are kept as strings, so callers must parse lng and lat before any numeric use.
     */
    private String lng;
    private String lat;
    private int range;

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public List<WifiModel> getWifiInfo() {
        return wifiInfo;
    }

    public void setWifiInfo(List<WifiModel> wifiInfo) {
        this.wifiInfo = wifiInfo;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAmEndTime() {
        return amEndTime;
    }

    public void setAmEndTime(String amEndTime) {
        this.amEndTime = amEndTime;
    }

    public String getAmStartTime() {
        return amStartTime;
    }

    public void setAmStartTime(String amStartTime) {
        this.amStartTime = amStartTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsOpenAddress() {
        return isOpenAddress;
    }

    public void setIsOpenAddress(int isOpenAddress) {
        this.isOpenAddress = isOpenAddress;
    }

    public int getIsOpenWifi() {
        return isOpenWifi;
    }

    public void setIsOpenWifi(int isOpenWifi) {
        this.isOpenWifi = isOpenWifi;
    }

    public String getPmEndTime() {
        return pmEndTime;
    }

    public void setPmEndTime(String pmEndTime) {
        this.pmEndTime = pmEndTime;
    }

    public String getPmStartTime() {
        return pmStartTime;
    }

    public void setPmStartTime(String pmStartTime) {
        this.pmStartTime = pmStartTime;
    }
}
