/*
 * Bean for one network in the scale's Wi-Fi list: its SSID and the int sign, read and written
 * through plain getters and setters.
 */
package com.norveto.ppscale.vo;

/**
 * One network of the scale's Wi-Fi list.
 */
public class PPWifiModel {
    private String ssid;
    private int sign;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getSign() {
        return sign;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }
}
