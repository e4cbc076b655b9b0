package com.norveto.ppscale.business.ble.listener;

import com.dornenex.ppbase.PPDeviceModel;

public interface PPDeviceInfoInterface {
    default void readDeviceInfoComplete(PPDeviceModel deviceModel) {}

    /**
     * state 0: power is valid; 1: out of range (charging).
     */
    default void readDevicePower(int power, int state) {}
}
