package com.norveto.ppscale.business.torre.listener;

/**
 * The scale's Wi-Fi state: 1 when it is on a network.
 */
public abstract class PPTorreConfigWifiInterface {
    public void configWifiState(int state) {
    }
}
