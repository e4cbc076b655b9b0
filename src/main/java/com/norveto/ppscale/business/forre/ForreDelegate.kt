/*
 * Adapts the inherited scale connection logic to Forre devices by installing the Forre protocol
 * helper and wiring three characteristics. Each targetF method first records the service and
 * characteristic UUID in inherited fields. It then subscribes, so every incoming packet goes to
 * the shared ProtocalForreDeviceHelper singleton along with the UUID of the channel it came from.
 * The first channel also gets a one-off read whose value becomes the device's calculation version.
 * The second requests the MTU once its subscription answers, and the third resets the body model
 * before data arrives.
 */
package com.norveto.ppscale.business.forre

import com.dornenex.bluetooth.library.connect.response.BleNotifyResponse
import com.dornenex.bluetooth.library.connect.response.BleReadResponse
import com.dornenex.ppbase.PPBodyBaseModel
import com.dornenex.ppbase.util.Logger
import com.dornenex.ppbase.vo.PPUnitType
import com.norveto.ppscale.business.torre.TorreConstants
import com.norveto.ppscale.business.torre.TorreDelegate
import com.norveto.ppscale.util.ByteUtil
import java.util.UUID

class ForreDelegate : TorreDelegate() {

    /**
     * Points the inherited protocalTorreDeviceHelper at the Forre helper singleton, so inherited
     * parsing and sending code uses Forre packet handling.
     */
    override fun initDeviceHelper() {
        Logger.e("liyp_ Forre initDeviceHelper")
        protocalTorreDeviceHelper = ProtocalForreDeviceHelper.getInstance()
    }

    /**
     * Runs on construction, so the delegate singleton already has the Forre helper installed
     * before any connection callback fires.
     */
    init {
        Logger.e("liyp_ ForreDelegate")
        initDeviceHelper()
    }


    override fun targetF1(serviceUUID: UUID, notiyCharaUUID: UUID, property: Int) {
        // All three target methods return early with only a log line when either the device or the
        // client is missing, leaving the UUID fields unchanged.
        if (currentDevice == null) {
            Logger.e("Forre targetF1 currentDevice is null")
            return
        }
        if (null == mBleClient) {
            Logger.e("Forre targetF1 mBleClient is null")
            return
        }
        // Stored before subscribing because the notify and read callbacks below read these fields
        // rather than the parameters.
        this.serverUUID = serviceUUID
        this.characterUUID1 = notiyCharaUUID
        mBleClient.notify(
            currentDevice.deviceMac,
            serverUUID,
            characterUUID1,
            object : BleNotifyResponse {
                override fun onNotify(service: UUID, character: UUID, value: ByteArray) {
                    // Notifications are passed on as hex text, and analyticalData receives
                    // characterUUID1 so the helper knows the packet came from the first channel.
                    val string = ByteUtil.byteToString(value)
                    Logger.d("Forre targetF1 onNotify1  mac = " + currentDevice.deviceMac + " value = " + string)

                    ProtocalForreDeviceHelper.getInstance().analyticalData(string, currentDevice, characterUUID1)
                }

                override fun onResponse(code: Int) {
                    Logger.d("Forre targetF1 onResponse  code = $code")
                }
            }
        )

        // Reads the same characteristic once. The returned bytes are hex-encoded, converted back
        // to text with hexStringToString and saved as the device's calculation version.
        mBleClient.read(
            currentDevice.deviceMac,
            this@ForreDelegate.serverUUID,
            this.characterUUID1,
            object : BleReadResponse {
                override fun onResponse(code: Int, data: ByteArray) {
                    if (currentDevice != null) {
                        val hexStr = ByteUtil.byteToString(data)
                        Logger.d("Forre 计算版本号 = $hexStr")
                        val calculateVersion = ByteUtil.hexStringToString(hexStr)
                        Logger.d("Forre 计算版本号Str = $calculateVersion")
                        currentDevice.setCalculateVersion(calculateVersion)
                    }
                }
            })
    }

    override fun targetF2(serviceUUID: UUID, notiyCharaUUID: UUID, property: Int) {
        if (currentDevice == null) {
            Logger.e("Forre targetF2 currentDevice is null")
            return
        }
        if (null == mBleClient) {
            Logger.e("Forre targetF2 mBleClient is null")
            return
        }
        this.serverUUID = serviceUUID
        this.characterUUID2 = notiyCharaUUID
        mBleClient.notify(
            currentDevice.deviceMac,
            serverUUID,
            characterUUID2,
            object : BleNotifyResponse {
                override fun onNotify(service: UUID, character: UUID, value: ByteArray) {
                    // Records the time of the latest packet from this channel in the shared
                    // TorreConstants field, including DFU acknowledgements.
                    TorreConstants.lastNotifyTime = System.currentTimeMillis()
                    val b = value[0]
                    //DFU数据传输ACK[设备 ->APP]
                    if ((b.toInt() and 0xb) == 0xb) {
                        Logger.d(
                            "Forre targetF2 onNotify2  mac = " + currentDevice.deviceMac + " DFU数据传输ACK[设备 ->APP]"
                        )
                        ProtocalForreDeviceHelper.getInstance()
                            .analyticalDFUData(value, currentDevice, characterUUID2)
                    } else {
                        val string = ByteUtil.byteToString(value)
                        ProtocalForreDeviceHelper.getInstance().analyticalData(string, currentDevice, characterUUID2)
                    }
                }

                // The MTU request is issued from the subscription response, so it only follows the
                // second channel's notify result, whatever the code. Its outcome goes to the
                // inherited mtuResponse.
                override fun onResponse(code: Int) {
                    Logger.d("Forre targetF2 onResponse  code = $code")
                    Logger.d("Forre requestMtu 开始请求mtu")
                    mBleClient.requestMtu(currentDevice.deviceMac, TorreConstants.MTU_SIZE, mtuResponse)
                }

            }
        )
    }

    override fun targetF3(serviceUUID: UUID, notiyCharaUUID: UUID, property: Int) {
        if (currentDevice == null) {
            Logger.e("Forre targetF3 currentDevice is null")
            return
        }
        if (null == mBleClient) {
            Logger.e("Forre targetF3 mBleClient is null")
            return
        }

        this@ForreDelegate.serverUUID = serviceUUID
        this.characterUUID3 = notiyCharaUUID

        // Replaces any previous body model with a blank one holding zero weight and impedance, the
        // kilogram unit, the current device and the user, so values parsed from this channel start
        // from that baseline.
        val bodyBaseModel = PPBodyBaseModel()
        bodyBaseModel.deviceModel = currentDevice
        bodyBaseModel.userModel = userModel
        bodyBaseModel.impedance = 0
        bodyBaseModel.ppImpedance100EnCode = 0
        bodyBaseModel.weight = 0
        bodyBaseModel.unit = PPUnitType.Unit_KG
        this.bodyBaseModel = bodyBaseModel

        // Unlike the first two channels, this one goes through notifyOrIndicate with the property
        // flags instead of calling notify directly.
        notifyOrIndicate(
            currentDevice.deviceMac,
            serverUUID,
            characterUUID3,
            property,
            object : BleNotifyResponse {
                override fun onNotify(service: UUID, character: UUID, value: ByteArray) {
                    val string = ByteUtil.byteToString(value)
                    Logger.d("Forre targetF3 onNotify  mac = " + currentDevice.deviceMac + " value = " + string)
                    ProtocalForreDeviceHelper.getInstance().analyticalData(string, currentDevice, characterUUID3)
                }

                override fun onResponse(code: Int) {
                    Logger.d("Forre targetF3 onResponse  code = $code")
                }
            }
        )
    }


    companion object {
        /**
         * Lazy singleton created on first access; Kotlin's default lazy is synchronized, so
         * concurrent callers get the same instance.
         */
        private val instance1: ForreDelegate by lazy { ForreDelegate() }

        /**
         * Returns the shared delegate typed as TorreDelegate, the type the device manager and
         * protocol helper work with.
         */
        fun getInstanceForre(): TorreDelegate {
            return instance1
        }
    }

}
