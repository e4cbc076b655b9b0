/*
 * Receives the device model with work states and MTU changes, but only the new state for Bluetooth
 * switch changes.
 */
package com.norveto.ppscale.business.ble.listener;

import com.dornenex.ppbase.PPDeviceModel;
import com.norveto.ppscale.business.state.PPBleSwitchState;
import com.norveto.ppscale.business.state.PPBleWorkState;

/**
 * Search, connection and Bluetooth switch states. Every callback is optional.
 */
public interface PPBleStateInterface {
    default void monitorBluetoothWorkState(PPBleWorkState ppBleWorkState, PPDeviceModel deviceModel) {}

    default void monitorBluetoothSwitchState(PPBleSwitchState ppBleSwitchState) {}

    /**
     * Comes after the model's mtu has been updated, just before the Writable state is reported.
     */
    default void monitorMtuChange(PPDeviceModel deviceModel) {}
}
