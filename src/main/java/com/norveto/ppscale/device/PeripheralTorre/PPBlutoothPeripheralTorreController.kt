/*
 * Connects a Torre scale and wires both protocol handlers to it: TorreDelegate for the Torre
 * characteristics and PPBleCommandSender for the command channel. startConnect gives the state
 * listener to both before the base class connects. On a successful connect, each handler gets the
 * client and device model before BleProfileHelper hands it the discovered profile. Measurements
 * reach the listener set on ScaleDataParser.
 */
package com.norveto.ppscale.device.PeripheralTorre

import com.dornenex.bluetooth.library.model.BleGattProfile
import com.dornenex.ppbase.PPDeviceModel
import com.dornenex.ppbase.util.Logger
import com.norveto.ppscale.PPBluetoothKit
import com.norveto.ppscale.business.ble.listener.PPBleStateInterface
import com.norveto.ppscale.business.ble.listener.PPDataChangeListener
import com.norveto.ppscale.business.ble.profile.BleProfileHelper
import com.norveto.ppscale.business.command.PPBleCommandSender
import com.norveto.ppscale.business.command.ScaleDataParser
import com.norveto.ppscale.business.state.PPBleWorkState
import com.norveto.ppscale.business.torre.TorreDelegate
import com.norveto.ppscale.business.torre.TorreDeviceManager
import com.norveto.ppscale.device.PPBlutoothPeripheralBaseController

/**
 * 外设Torre: the Torre channels go to TorreDelegate, the command channels to PPBleCommandSender.
 */
open class PPBlutoothPeripheralTorreController : PPBlutoothPeripheralBaseController() {

    /**
     * Binds the client at construction, so the delegate has one before any connect; it may still
     * be null if the kit has none yet.
     */
    init {
        TorreDelegate.getInstance().bindBleClient(PPBluetoothKit.getBluetoothClient())
    }

    open fun getTorreDeviceManager(): TorreDeviceManager {
        return TorreDeviceManager.getInstance()
    }

    /**
     * Measurements of the connected scale (F3 and command notifications) go to this listener.
     */
    fun registDataChangeListener(dataChangeListener: PPDataChangeListener?) {
        ScaleDataParser.getInstance().setDataChangeListener(dataChangeListener)
    }

    override fun startConnect(deviceModel: PPDeviceModel, bleStateInterface: PPBleStateInterface?) {
        // Set before connecting, so both handlers report state for this connection.
        TorreDelegate.getInstance().setBleStateInterface(bleStateInterface)
        PPBleCommandSender.getInstance().setBleStateListener(bleStateInterface)
        super.startConnect(deviceModel, bleStateInterface)
    }

    override fun onConnectResponse(code: Int, data: BleGattProfile?) {
        // Code 0 is success; any other code reports ConnectFailed and binds nothing.
        if (code == 0) {
            Logger.d("$tag connect device onResponse code:$code deviceMac:" + deviceModel?.deviceMac)
            bleStateInterface?.monitorBluetoothWorkState(PPBleWorkState.PPBleWorkStateConnected, deviceModel)
            // Bound again because the kit's client may have been created after this controller.
            TorreDelegate.getInstance().bindBleClient(PPBluetoothKit.getBluetoothClient())
            TorreDelegate.getInstance().bindDevice(deviceModel)
            val sender = PPBleCommandSender.getInstance()
            sender.setDeviceModel(deviceModel)
            sender.setBluetoothClient(PPBluetoothKit.getBluetoothClient())
            // Handed over only after client and device are bound to both handlers, so each can use
            // its characteristics at once.
            BleProfileHelper.handleProfile(data, TorreDelegate.getInstance())
            BleProfileHelper.handleProfile(data, sender)
        } else {
            Logger.e("$tag connect device onResponse code:$code deviceMac:" + deviceModel?.deviceMac)
            bleStateInterface?.monitorBluetoothWorkState(PPBleWorkState.PPBleWorkStateConnectFailed, deviceModel)
        }
    }
}
