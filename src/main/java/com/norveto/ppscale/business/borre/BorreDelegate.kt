/*
 * Runs the BLE side of this scale protocol on top of TorreDelegate. It subscribes to three
 * characteristics (F1, F2, F3) and passes each notified payload to the ProtocalBorreDeviceHelper
 * singleton, either as a hex string or, for F2 DFU ACKs, as raw bytes. It writes commands back to
 * F1 and F2. User info and seven-day weight sync each take two steps: a start method stores
 * syncUserModel and sends a short F2 command, and a matching send method splits the payload by MTU
 * and calls its end hook on success. One lazily created instance is shared, and its init installs
 * the Borre helper.
 */
package com.norveto.ppscale.business.borre

import com.dornenex.bluetooth.library.connect.response.BleNotifyResponse
import com.dornenex.bluetooth.library.connect.response.BleReadResponse
import com.dornenex.ppbase.PPBodyBaseModel
import com.dornenex.ppbase.util.Logger
import com.dornenex.ppbase.vo.PPUnitType
import com.dornenex.ppbase.vo.PPUserModel
import com.dornenex.ppbase.PPScaleHelper
import com.norveto.ppscale.business.ble.listener.PPBleSendResultCallBack
import com.norveto.ppscale.business.ble.listener.PPTorreDeviceModeChangeInterface
import com.norveto.ppscale.business.forre.ForreHelper
import com.norveto.ppscale.business.torre.TorreConstants
import com.norveto.ppscale.business.torre.TorreDelegate
import com.norveto.ppscale.util.ByteUtil
import com.norveto.ppscale.vo.PPScaleSendState
import java.util.UUID

class BorreDelegate : TorreDelegate() {

    /**
     * 方法作用：  补充F1特征交互功能
     */
    fun getRGBMode(modeChangeInterface: PPTorreDeviceModeChangeInterface?) {
        Logger.d("Borre getRGBMode")
        // The listener is set on the shared helper before the command is written, so it is already
        // in place when F1 data arrives.
        protocalTorreDeviceHelper.setTorreDeviceModeChangeInterface(modeChangeInterface)
        sendDataToF1("450100")
    }

    /**
     * 方法作用：十六进制字符串颜色转RGB颜色
     */
    fun hexToRgb(hexColor: String): IntArray? {
        // A leading "#" is removed and an 8-digit value drops its first two digits. For example,
        // "#80FF8000" becomes "FF8000", which gives [255, 128, 0]. Any other length, such as
        // "#FFF", returns null. A non-hex character throws NumberFormatException rather than
        // returning null.
        val hex = hexColor.replace("#", "")
        var finalHex = hex
        if (hex.length == 8) {
            finalHex = hex.substring(2)
        }

        return if (finalHex.length == 6) {
            val r = Integer.parseInt(finalHex.substring(0, 2), 16)
            val g = Integer.parseInt(finalHex.substring(2, 4), 16)
            val b = Integer.parseInt(finalHex.substring(4, 6), 16)
            intArrayOf(r, g, b)
        } else {
            null
        }
    }

    companion object {
        /**
         * The declared type is TorreDelegate, so BorreDeviceManager.getDelegate casts it back to
         * BorreDelegate.
         */
        fun getInstanceBorre(): TorreDelegate = instance
        /**
         * Synchronized lazy init means the first caller creates the single instance and every
         * later call returns that same object.
         */
        private val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            BorreDelegate()
        }
    }

    /**
     * This runs after the superclass constructor, so protocalTorreDeviceHelper ends up as the
     * Borre helper.
     */
    init {
        Logger.e("liyp_ BorreDelegate")
        initDeviceHelper()
    }

    override fun initDeviceHelper() {
        Logger.e("liyp_ initDeviceHelper")
        protocalTorreDeviceHelper = ProtocalBorreDeviceHelper.getInstance()
    }

    override fun setRGB(
        defaultColor: String,
        againColor: String,
        lossColor: String,
        lightEnable: Int,
        lightMode: Int,
        modeChangeInterface: PPTorreDeviceModeChangeInterface?
    ) {
        protocalTorreDeviceHelper.setTorreDeviceModeChangeInterface(modeChangeInterface)
        // Only the value 1 maps to "01"; every other value, including 0 and 2, maps to "00".
        val enableFlag = if (lightEnable == 1) "01" else "00"
        val modeFlag = if (lightMode == 1) "01" else "00"
        // Any color that hexToRgb cannot read becomes white (FFFFFF) below, so the command always
        // carries three full colors.
        val defaultRgb = hexToRgb(defaultColor)
        val againRgb = hexToRgb(againColor)
        val lossRgb = hexToRgb(lossColor)
        val defaultHex: String
        val againHex: String
        val lossHex: String
        if (defaultRgb != null) {
            defaultHex = String.format("%02X%02X%02X", defaultRgb[0], defaultRgb[1], defaultRgb[2])
        } else {
            defaultHex = "FFFFFF"
        }
        if (againRgb != null) {
            againHex = String.format("%02X%02X%02X", againRgb[0], againRgb[1], againRgb[2])
        } else {
            againHex =  "FFFFFF"
        }
        if (lossRgb != null) {
            lossHex = String.format("%02X%02X%02X", lossRgb[0], lossRgb[1], lossRgb[2])
        } else {
            lossHex = "FFFFFF"
        }
        // The length byte 0B is 11: one byte each for the enable and mode flags plus three bytes
        // for each of the three colors. For example, enable 1, mode 0 and three red colors give
        // "390B0100FF0000FF0000FF0000".
        sendDataToF1("390B$enableFlag$modeFlag$defaultHex$againHex$lossHex")
    }

    /**
     * 发送用户信息
     */
    override fun syncUserInfo() {
        // The user hex is built from syncUserModel when it is set, otherwise from userModel, and
        // then split into chunks that fit currentDevice.mtu.
        sendDataToF2List(
            ByteUtil.subAccordToMTU(
                ForreHelper.getSyncUserInfoCF608Hex(
                    syncUserModel ?: userModel
                ), currentDevice.mtu
            ),
            object : PPBleSendResultCallBack {
                /**
                 * 方法作用： 透传项目发送用户信息
                 */
                override fun onResult(code: PPScaleSendState?) {
                    // Only PP_SEND_SUCCESS ends the step; any other result is only ignored here.
                    if (code == PPScaleSendState.PP_SEND_SUCCESS) {
                        Logger.d("Borre syncUserInfo 用户信息发送结束")
                        setUserInfoEnd()
                    }
                }
            })
    }

    /**
     * 方法作用：开始同步用户信息
     */
    override fun syncUserInfoStart(userModel: PPUserModel) {
        Logger.d("Borre syncUserInfo 开始同步用户信息")
        if (currentDevice != null) {
            // On devices whose calculate type passes isCalcute8, athlete mode is switched off on
            // the caller's own model object.
            if (PPScaleHelper.isCalcute8(currentDevice.deviceCalcuteType.getType())) {
                userModel.isAthleteMode = false
            }
        }
        // The model is stored before the start command is sent, because syncUserInfo later reads
        // syncUserModel.
        syncUserModel = userModel
        sendDataToF2("0503018700")
    }

    /**
     * 方法作用： 同步用户7天体重 CF608
     */
    override fun syncUserSevenWeightInfoCF608() {
        sendDataToF2List(
            ByteUtil.subAccordToMTU(
                ForreHelper.getSyncUserSevenWeightInfoHex(syncUserModel ?: userModel),
                currentDevice.mtu
            ),
            object : PPBleSendResultCallBack {
                /**
                 * 方法作用： 透传项目发送7天体重
                 */
                override fun onResult(code: PPScaleSendState?) {
                    if (code == PPScaleSendState.PP_SEND_SUCCESS) {
                        Logger.d("Borre syncUserSevenWeightInfo 用户7天体重信息发送结束")
                        setUserSevenWeighInfoEnd()
                    }
                }
            })
    }

    /**
     * 方法作用：协议设备开始同步用户7天体重
     */
     fun syncUserSevenWeightStart(userModel: PPUserModel?) {
        // A null model is accepted here, and syncUserSevenWeightInfoCF608 then falls back to
        // userModel.
        syncUserModel = userModel
        Logger.d("Borre syncUserSevenWeightStart 开始同步用户7天体重信息")
        sendDataToF2("0A0301C100")
    }

    override fun targetF1(
        service: UUID?,
        character: UUID?,
        property: Int
    ) {
        // If either the device or the client is missing, the method returns before any UUID is
        // stored or any subscription is made.
        if (currentDevice == null) {
            Logger.e("Borre targetF1 currentDevice is null")
            return
        }
        if (mBleClient == null) {
            Logger.e("Borre targetF1 mBleClient is null")
            return
        }
        serverUUID = service
        characterUUID1 = character
        // characterUUID1 is passed to the helper so it can tell F1 data apart from F2 and F3 data.
        mBleClient.notify(
            currentDevice.getDeviceMac(),
            serverUUID,
            characterUUID1,
            object : BleNotifyResponse {
                override fun onNotify(
                    serviceUUID: UUID,
                    characterUUID: UUID,
                    value: ByteArray
                ) {
                    val data = ByteUtil.byteToString(value)
                    Logger.d("Borre targetF1 onNotify1  mac = " + currentDevice.getDeviceMac() + " value = " + data)
                    ProtocalBorreDeviceHelper.getInstance()
                        .analyticalData(data, currentDevice, characterUUID1)
                }

                override fun onResponse(code: Int) {
                    Logger.d("Borre targetF1 onResponse  code = $code")
                }
            })
        // 读取计算版本号
        mBleClient.read(
            currentDevice.getDeviceMac(),
            serverUUID,
            characterUUID1,
            BleReadResponse { code, data ->
                currentDevice?.let {
                    // The value read from F1 is turned into hex and then into text, and that text
                    // is stored as the device's calculate version; the code argument is not
                    // checked.
                    val hexStr = ByteUtil.byteToString(data)
                    Logger.d("Borre 计算版本号 = $hexStr")
                    val calculateVersion = ByteUtil.hexStringToString(hexStr)
                    Logger.d("Borre 计算版本号Str = $calculateVersion")
                    it.setCalculateVersion(calculateVersion)
                }
            })
    }

    /**
     * 方法作用： 此处用于开启打开Notify、注册蓝牙数据传输通道和MTU请求
     */
    override fun targetF2(service: UUID?, character: UUID?, property: Int) {
        if (currentDevice == null) {
            Logger.e("Borre targetF2 currentDevice is null")
            return
        }
        if (mBleClient == null) {
            Logger.e("Borre targetF2 mBleClient is null")
            return
        }
        serverUUID = service
        characterUUID2 = character

        mBleClient.notify(
            currentDevice.getDeviceMac(),
            serverUUID,
            characterUUID2,
            object : BleNotifyResponse {
                override fun onNotify(
                    serviceUUID: UUID,
                    characterUUID: UUID,
                    value: ByteArray
                ) {
                    // The shared timestamp is updated for every F2 notification, whichever branch
                    // handles it.
                    TorreConstants.lastNotifyTime = System.currentTimeMillis()
                    // The mask keeps bits 0, 1 and 3, so any first byte with all three set, such
                    // as 0x0B, 0x0F or 0x1B, takes the DFU path with raw bytes.
                    if ((value[0].toInt() and 0xb) == 11) { // DFU数据传输ACK
                        Logger.d("Borre targetF2 onNotify2  mac = " + currentDevice.getDeviceMac() + " DFU数据传输ACK[设备 ->APP]")
                        ProtocalBorreDeviceHelper.getInstance()
                            .analyticalDFUData(value, currentDevice, characterUUID2)
                    } else {
                        val data = ByteUtil.byteToString(value)
                        ProtocalBorreDeviceHelper.getInstance()
                            .analyticalData(data, currentDevice, characterUUID2)
                    }
                }

                override fun onResponse(code: Int) {
                    Logger.d("Borre targetF2 onResponse  code = $code")
                    Logger.d("Borre requestMtu 开始请求mtu")
                    // The MTU request is made only after the F2 notify response arrives, whatever
                    // its code, and its result goes to mtuResponse.
                    mBleClient.requestMtu(
                        currentDevice.getDeviceMac(),
                        TorreConstants.MTU_SIZE,
                        mtuResponse
                    )
                }
            })
    }

    /**
     * 方法作用： Borre如果需要新添加特征处理，可以参考此处添加代码片段
     */
    override fun targetF3(service: UUID?, character: UUID?, property: Int) {
        if (currentDevice == null) {
            Logger.e("Borre targetF3 currentDevice is null")
            return
        }
        if (mBleClient == null) {
            Logger.e("Borre targetF3 mBleClient is null")
            return
        }
        serverUUID = service
        characterUUID3 = character
        // A zeroed body model in kilograms, tied to the current device and user, is stored before
        // subscribing.
        val bodyBaseModel = PPBodyBaseModel()
        bodyBaseModel.deviceModel = currentDevice
        bodyBaseModel.userModel = userModel
        bodyBaseModel.impedance = 0
        bodyBaseModel.ppImpedance100EnCode = 0
        bodyBaseModel.weight = 0
        bodyBaseModel.unit = PPUnitType.Unit_KG
        this.bodyBaseModel = bodyBaseModel
        // Unlike F1 and F2, F3 passes property to notifyOrIndicate instead of always calling
        // notify.
        notifyOrIndicate(
            currentDevice.getDeviceMac(),
            serverUUID,
            characterUUID3,
            property,
            object : BleNotifyResponse {
                override fun onNotify(
                    serviceUUID: UUID,
                    characterUUID: UUID,
                    value: ByteArray
                )
                {
                    Logger.d("Borre targetF3 onNotify  mac = " + currentDevice.getDeviceMac() + " value = " + ByteUtil.byteToString(value))
                    val data = ByteUtil.byteToString(value)
                    ProtocalBorreDeviceHelper.getInstance()
                        .analyticalData(data, currentDevice, characterUUID3)
                }

                override fun onResponse(code: Int) {
                    Logger.d("Borre targetF3 onResponse  code = $code")
                }
            })
    }

}
