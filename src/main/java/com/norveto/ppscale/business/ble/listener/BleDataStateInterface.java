/*
 * Declares a single callback, stopRetryConfig, that implementers must provide.
 */
package com.norveto.ppscale.business.ble.listener;

public interface BleDataStateInterface {
    void stopRetryConfig();
}
