package com.obvetec.school.request;

/**
 * Body of the attendance address update: the address text, the attendance id, the coordinates as
 * text and the check-in radius in metres.
 */
public class AttendLocationRequest {

    private String address;
    private int id;
    private String lat;
    private String lng;
    private int range;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setRange(int range) {
        this.range = range;
    }
}
