package com.obvetec.school.base.model;

/**
 * One pie slice: its size (rate) and its label (desc).
 */
public class PieDataModel {

    private float rate;
    private String desc;

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public String getDesc() {
        return desc;
    }
}
