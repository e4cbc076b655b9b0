package com.norveto.ppscale.business.ble.listener;

import com.dornenex.ppbase.PPBodyBaseModel;
import com.dornenex.ppbase.PPDeviceModel;

/**
 * Weight readings of the scale: measuring, locked, overweight and impedance measuring.
 */
public interface PPDataChangeListener {
    default void monitorProcessData(PPBodyBaseModel bodyBaseModel, PPDeviceModel deviceModel) {}

    default void monitorLockData(PPBodyBaseModel bodyBaseModel, PPDeviceModel deviceModel) {}

    default void monitorOverWeight() {}

    default void onImpedanceFatting() {}
}
