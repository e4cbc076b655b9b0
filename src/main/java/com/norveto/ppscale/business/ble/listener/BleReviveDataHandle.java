package com.norveto.ppscale.business.ble.listener;

/**
 * Receives the scale's replies that no parser branch matched.
 */
public interface BleReviveDataHandle {
    void onReciveData(byte[] data);

    void onReciveDataHex(String dataString);
}
