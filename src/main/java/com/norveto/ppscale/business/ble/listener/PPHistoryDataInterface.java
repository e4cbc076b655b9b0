/*
 * Gets each history record with its time text, then one end call that carries the device.
 */
package com.norveto.ppscale.business.ble.listener;

import com.dornenex.ppbase.PPBodyBaseModel;
import com.dornenex.ppbase.PPDeviceModel;

public interface PPHistoryDataInterface {
    default void monitorHistoryData(PPBodyBaseModel bodyBaseModel, String dateTime) {}

    default void monitorHistoryEnd(PPDeviceModel deviceModel) {}
}
