// Stand-in for the outside BLE client library (not available here): told when the (simulated)
// Bluetooth adapter is switched on or off.
package com.dornenex.bluetooth.library.connect.listener;

public abstract class BluetoothStateListener {
    public abstract void onBluetoothStateChanged(boolean openOrClosed);
}
