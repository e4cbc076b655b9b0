/*
 * Log sync callbacks for the start, an int progress and the resulting file path.
 */
package com.norveto.ppscale.business.ble.listener;

public interface PPDeviceLogInterface {
    default void syncLogStart() {}

    default void syncLoging(int progress) {}

    default void syncLogEnd(String logFilePath) {}
}
