package com.norveto.ppscale

import android.content.Context
import com.dornenex.bluetooth.library.BluetoothClient
import com.dornenex.ppbase.PPDeviceModel
import com.dornenex.ppbase.PPScaleDefine
import com.dornenex.ppbase.util.Logger
import org.json.JSONArray

/**
 * The SDK's entry: its Bluetooth client and the device configuration, a JSON array of
 * {"deviceName", "peripheralType", "calcuteType"} naming the scales it knows.
 */
object PPBluetoothKit {
    private var bluetoothClient: BluetoothClient? = null
    private var deviceConfig = JSONArray()

    @JvmStatic
    fun setDebug(debug: Boolean) {
        Logger.debug = debug
    }

    /**
     * configAssetName: the device configuration shipped as an asset.
     */
    @JvmStatic
    fun initSdk(context: Context, appKey: String, appSecret: String, configAssetName: String) {
        bluetoothClient = BluetoothClient(context.applicationContext)
        deviceConfig = JSONArray(context.assets.open(configAssetName).bufferedReader().use { it.readText() })
    }

    /**
     * Replaces the device configuration with the one fetched from the server.
     */
    @JvmStatic
    fun setNetConfig(context: Context, appKey: String, appSecret: String, configJson: String) {
        deviceConfig = JSONArray(configJson)
    }

    @JvmStatic
    fun getBluetoothClient(): BluetoothClient? = bluetoothClient

    @JvmStatic
    fun isBluetoothOpened(): Boolean = bluetoothClient?.isBluetoothOpened == true

    /**
     * The model of a scale the configuration names, or null for any other device.
     */
    @JvmStatic
    fun createDeviceModel(deviceName: String?, deviceMac: String): PPDeviceModel? {
        for (i in 0 until deviceConfig.length()) {
            val config = deviceConfig.getJSONObject(i)
            if (config.getString("deviceName") == deviceName) {
                val deviceModel = PPDeviceModel(deviceMac, deviceName)
                deviceModel.devicePeripheralType =
                    PPScaleDefine.PPDevicePeripheralType.valueOf(config.getString("peripheralType"))
                deviceModel.deviceCalcuteType =
                    PPScaleDefine.PPDeviceCalcuteType.valueOf(config.getString("calcuteType"))
                return deviceModel
            }
        }
        return null
    }
}
