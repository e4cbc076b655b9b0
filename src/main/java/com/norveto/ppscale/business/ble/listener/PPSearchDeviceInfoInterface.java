package com.norveto.ppscale.business.ble.listener;

import com.dornenex.ppbase.PPDeviceModel;

/**
 * One call per advertisement of a known scale; deviceType is its peripheral type's name.
 */
public interface PPSearchDeviceInfoInterface {
    void onSearchDevice(PPDeviceModel deviceModel, String deviceType);
}
