/*
 * Singleton that runs a BLE scan and reports the scales the kit recognises: each advertisement
 * becomes a device model through PPBluetoothKit.createDeviceModel, and only non-null models reach
 * the search listener, with the peripheral type's name. Scan start, stop and cancel become
 * work-state events, and Bluetooth on/off changes become switch-state events, all sent to the most
 * recent state listener.
 */
package com.norveto.ppscale.search

import com.dornenex.bluetooth.library.connect.listener.BluetoothStateListener
import com.dornenex.bluetooth.library.search.SearchRequest
import com.dornenex.bluetooth.library.search.SearchResult
import com.dornenex.bluetooth.library.search.response.SearchResponse
import com.dornenex.ppbase.util.Logger
import com.norveto.ppscale.PPBluetoothKit
import com.norveto.ppscale.business.ble.listener.PPBleStateInterface
import com.norveto.ppscale.business.ble.listener.PPSearchDeviceInfoInterface
import com.norveto.ppscale.business.state.PPBleSwitchState
import com.norveto.ppscale.business.state.PPBleWorkState

/**
 * Searches for the scales that the device configuration knows, by advertised name.
 */
class PPSearchManager private constructor() {

    /**
     * Replaced by each startSearchDeviceList call; the switch listener reads it, so switch events
     * go to the latest caller.
     */
    private var bleStateInterface: PPBleStateInterface? = null

    private val bluetoothStateListener = object : BluetoothStateListener() {
        override fun onBluetoothStateChanged(openOrClosed: Boolean) {
            bleStateInterface?.monitorBluetoothSwitchState(
                if (openOrClosed) PPBleSwitchState.PPBleSwitchStateOn else PPBleSwitchState.PPBleSwitchStateOff
            )
        }
    }

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so racing threads still get a single instance.
         */
        private val instance1 by lazy { PPSearchManager() }

        @JvmStatic
        fun getInstance(): PPSearchManager = instance1
    }

    fun startSearchDeviceList(
        durationMs: Int,
        searchDeviceInfoInterface: PPSearchDeviceInfoInterface?,
        bleStateInterface: PPBleStateInterface?
    ) {
        this.bleStateInterface = bleStateInterface
        // With no client no scan starts and no callback fires.
        val client = PPBluetoothKit.getBluetoothClient() ?: return
        // Registered again at every search start.
        client.registerBluetoothStateListener(bluetoothStateListener)
        val request = SearchRequest.Builder().searchBluetoothLeDevice(durationMs, 1).build()
        client.search(request, object : SearchResponse {
            override fun onSearchStarted() {
                bleStateInterface?.monitorBluetoothWorkState(PPBleWorkState.PPBleWorkStateSearching, null)
            }

            override fun onDeviceFounded(device: SearchResult) {
                // Names the kit doesn't know give null, and the device is skipped.
                val deviceModel = PPBluetoothKit.createDeviceModel(device.name, device.address) ?: return
                deviceModel.rssi = device.rssi
                Logger.d("search found ${device.name} ${device.address} rssi:${device.rssi}")
                searchDeviceInfoInterface?.onSearchDevice(deviceModel, deviceModel.devicePeripheralType.name)
            }

            override fun onSearchStopped() {
                // Every stop is reported as a search timeout.
                bleStateInterface?.monitorBluetoothWorkState(PPBleWorkState.PPBleWorkSearchTimeOut, null)
            }

            override fun onSearchCanceled() {
                bleStateInterface?.monitorBluetoothWorkState(PPBleWorkState.PPBleStateSearchCanceled, null)
            }
        })
    }

    fun stopSearch() {
        PPBluetoothKit.getBluetoothClient()?.stopSearch()
    }
}
