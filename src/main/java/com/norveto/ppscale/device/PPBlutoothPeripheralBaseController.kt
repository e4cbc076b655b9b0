/*
 * Base controller for one scale: startConnect stores the device model and state listener, then
 * asks the kit's Bluetooth client to connect, and subclasses get the outcome in onConnectResponse.
 * Advertisement data goes to onSearchResponse; both hooks do nothing here.
 */
package com.norveto.ppscale.device

import com.dornenex.bluetooth.library.connect.options.BleConnectOptions
import com.dornenex.bluetooth.library.model.BleGattProfile
import com.dornenex.ppbase.PPDeviceModel
import com.dornenex.ppbase.util.Logger
import com.norveto.ppscale.PPBluetoothKit
import com.norveto.ppscale.business.ble.listener.PPBleStateInterface
import com.norveto.ppscale.business.state.PPBleWorkState
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * One scale: connects to it and hands the discovered profile on (onConnectResponse), or parses
 * its advertisements (onSearchResponse).
 */
open class PPBlutoothPeripheralBaseController {
    var tag: String = javaClass.simpleName
    var deviceModel: PPDeviceModel? = null
    var bleStateInterface: PPBleStateInterface? = null
    /**
     * Epoch milliseconds of the last connect attempt; disConnect resets it to 0.
     */
    var lastConnectTime = 0L
    var executorService: ExecutorService? = Executors.newSingleThreadExecutor()

    open fun startConnect(deviceModel: PPDeviceModel, bleStateInterface: PPBleStateInterface?) {
        this.deviceModel = deviceModel
        this.bleStateInterface = bleStateInterface
        lastConnectTime = System.currentTimeMillis()
        val client = PPBluetoothKit.getBluetoothClient()
        // With no client the attempt fails at once, and the listener hears ConnectFailed instead
        // of a connect result.
        if (client == null) {
            Logger.e("$tag startConnect but the SDK has no Bluetooth client")
            bleStateInterface?.monitorBluetoothWorkState(PPBleWorkState.PPBleWorkStateConnectFailed, deviceModel)
            return
        }
        // Two retries and 10-second timeouts, for both the connection and service discovery.
        val options = BleConnectOptions.Builder()
            .setConnectRetry(2)
            .setConnectTimeout(10000)
            .setServiceDiscoverRetry(2)
            .setServiceDiscoverTimeout(10000)
            .build()
        // The outcome arrives later through onConnectResponse with the code and the discovered
        // profile.
        client.connect(deviceModel.deviceMac, options) { code, profile -> onConnectResponse(code, profile) }
    }

    open fun disConnect() {
        lastConnectTime = 0
        // With no client nothing is called.
        PPBluetoothKit.getBluetoothClient()?.disconnect(deviceModel?.deviceMac)
    }

    open fun onConnectResponse(code: Int, data: BleGattProfile?) {
    }

    open fun onSearchResponse(data: String?) {
    }
}
