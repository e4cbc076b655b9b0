/*
 * One required callback, with no arguments, for a reset reported as successful.
 */
package com.norveto.ppscale.business.ble.listener;

public interface PPDeviceSetInfoInterface {
    void monitorResetStateSuccess();
}
