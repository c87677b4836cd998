package com.obvetec.school.module.work_study.entity;

/**
 * A place found by the map search: its distance from the current location in metres (-1 when
 * unknown), address, name and coordinates.
 */
public class LocalModel {

    private final float distance;
    private final String address;
    private final String name;
    private final double lat;
    private final double log;

    public LocalModel(float distance, String address, String name, double lat, double log) {
        this.distance = distance;
        this.address = address;
        this.name = name;
        this.lat = lat;
        this.log = log;
    }

    public float getDistance() {
        return distance;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public double getLat() {
        return lat;
    }

    /**
     * The longitude.
     */
    public double getLog() {
        return log;
    }
}
