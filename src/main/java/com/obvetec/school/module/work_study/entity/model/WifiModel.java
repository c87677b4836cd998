package com.obvetec.school.module.work_study.entity.model;

import java.util.Objects;

/**
 * A Wi-Fi network allowed for attendance: its name (SSID) and MAC (BSSID). Two models are equal
 * when both values match, so a scanned network matches a saved one.
 */
public class WifiModel {

    private String wifiName;
    private String bsssiD;

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getBsssiD() {
        return bsssiD;
    }

    public void setBsssiD(String bsssiD) {
        this.bsssiD = bsssiD;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WifiModel)) {
            return false;
        }
        WifiModel other = (WifiModel) o;
        return Objects.equals(wifiName, other.wifiName) && Objects.equals(bsssiD, other.bsssiD);
    }

    @Override
    public int hashCode() {
        return Objects.hash(wifiName, bsssiD);
    }
}
