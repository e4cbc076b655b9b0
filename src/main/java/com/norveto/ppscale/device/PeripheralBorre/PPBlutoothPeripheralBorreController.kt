/*
 * Connects a Borre peripheral through the shared Bluetooth client and hands GATT setup to
 * BorreDelegate. Building the controller binds the client to the delegate. startConnect gives the
 * state listener to ProtocalBorreDeviceHelper and BorreDelegate before the base connect runs. A
 * zero response code binds the device and processes the profile, while any other code reports
 * PPBleWorkStateConnectFailed. disConnect clears the client's cache and queued requests for the
 * MAC before disconnecting.
 */
package com.norveto.ppscale.device.PeripheralBorre

import com.dornenex.bluetooth.library.model.BleGattProfile
import com.dornenex.ppbase.PPDeviceModel
import com.dornenex.ppbase.util.Logger
import com.norveto.ppscale.PPBluetoothKit
import com.norveto.ppscale.business.ble.profile.BleProfileHelper
import com.norveto.ppscale.business.ble.listener.PPBleStateInterface
import com.norveto.ppscale.business.borre.BorreDelegate
import com.norveto.ppscale.business.borre.BorreDeviceManager
import com.norveto.ppscale.business.borre.ProtocalBorreDeviceHelper
import com.norveto.ppscale.business.state.PPBleWorkState
import com.norveto.ppscale.device.PPBlutoothPeripheralBaseController

/**
 *
 * 外设Borre
 *
 */
open class PPBlutoothPeripheralBorreController : PPBlutoothPeripheralBaseController() {

    /**
     * Runs for every new instance and rebinds the singleton delegate to the current client.
     */
    init {
        BorreDelegate.getInstanceBorre().bindBleClient(PPBluetoothKit.getBluetoothClient())
    }
    /**
     * Open so subclasses can supply another manager; by default it returns the singleton.
     */
    open fun  getTorreDeviceManager():BorreDeviceManager{
        return BorreDeviceManager.getInstance()
    }


    override fun disConnect() {
        lastConnectTime = 0
        Logger.d("$tag disConnect")
        // Each client call is skipped if the client is null, and a null deviceModel passes a null
        // MAC.
        PPBluetoothKit.getBluetoothClient()?.refreshCache(deviceModel?.deviceMac)
        PPBluetoothKit.getBluetoothClient()?.clearRequest(deviceModel?.deviceMac, 0)
        PPBluetoothKit.getBluetoothClient()?.disconnect(deviceModel?.deviceMac)
    }

    override fun onConnectResponse(code: Int, data: BleGattProfile?) {
        if (code == 0) {
            Logger.d("$tag connect device onResponse code:$code deviceMac" + deviceModel?.deviceMac)
            // The delegate receives deviceModel before handleProfile runs, so the device is bound
            // when the profile is processed.
            BorreDelegate.getInstanceBorre().bindDevice(deviceModel)
            BleProfileHelper.handleProfile(data, BorreDelegate.getInstanceBorre())
        } else {
            Logger.e("$tag connect device onResponse code:$code deviceMac:" + deviceModel?.deviceMac)
            bleStateInterface?.monitorBluetoothWorkState(
                PPBleWorkState.PPBleWorkStateConnectFailed,
                deviceModel
            )
        }
    }

    override fun startConnect(deviceModel: PPDeviceModel, bleStateInterface: PPBleStateInterface?) {
        // The listener is set on both helpers before super.startConnect, so they can report state
        // from the moment connecting begins.
        ProtocalBorreDeviceHelper.getInstance().setBleStateInterface(bleStateInterface)
        BorreDelegate.getInstanceBorre().setBleStateInterface(bleStateInterface)
        super.startConnect(deviceModel, bleStateInterface)
    }
}
