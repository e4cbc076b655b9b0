/*
 * Runs the Dorre channel of the Torre protocol as a single shared delegate. Building it installs
 * the Dorre device helper. The targetF1/F2/F3 methods subscribe to the three characteristics and
 * send incoming data to that helper. F1 is also read once to get the calculation version. The F2
 * subscription response triggers the MTU request. User info sync is two steps on F2: a start
 * packet, then the encoded user split by MTU. Edit-state get and set register the caller's
 * listener on the helper, then send a fixed F1 command.
 */
package com.norveto.ppscale.business.dorre

import com.dornenex.bluetooth.library.connect.response.BleNotifyResponse
import com.dornenex.bluetooth.library.connect.response.BleReadResponse
import com.dornenex.ppbase.PPBodyBaseModel
import com.dornenex.ppbase.util.Logger
import com.dornenex.ppbase.vo.PPUnitType
import com.dornenex.ppbase.vo.PPUserModel
import com.norveto.ppscale.business.ble.listener.PPBleSendResultCallBack
import com.norveto.ppscale.business.ble.listener.PPTorreDeviceModeChangeInterface
import com.norveto.ppscale.business.forre.ForreHelper
import com.norveto.ppscale.business.torre.TorreConstants
import com.norveto.ppscale.business.torre.TorreDelegate
import com.norveto.ppscale.util.ByteUtil
import com.norveto.ppscale.vo.PPScaleSendState
import java.util.UUID

/**
* Dorre 协议通道 代理管理类
*/
class DorreDelegate : TorreDelegate() {

    // Companion object to provide getInstance method
    companion object {
        private val instance1: DorreDelegate by lazy { DorreDelegate() }

        val instanceDorre: DorreDelegate
            get() = instance1
    }

    /**
     * Assigning the helper at construction means every send or parse path finds
     * protocalTorreDeviceHelper already set.
     */
    init {
        Logger.e("dev_ DorreDelegate")
        initDeviceHelper()
    }

    override fun initDeviceHelper() {
        Logger.e("dev_ initDeviceHelper")
        protocalTorreDeviceHelper = ProtocalDorreDeviceHelper.instance
    }

    /**
     * 获取设备用户信息修改标识
     */
    fun getUserInfoEditState(modeChangeInterface: PPTorreDeviceModeChangeInterface?){
        Logger.d("Dorre getUserInfoEditState 获取设备用户信息修改标识")
        // The listener is registered before the command goes out, so the helper can deliver the
        // device's reply to it.
        protocalTorreDeviceHelper.setTorreDeviceModeChangeInterface(modeChangeInterface);
        sendDataToF1("46020200")
    }

    /**
     * 设置设备用户信息修改标识
     */
    fun setUserInfoEditState(isEdit: Boolean, modeChangeInterface: PPTorreDeviceModeChangeInterface?){
        Logger.d("Dorre setUserInfoEditState 设置设备用户信息修改标识")
        protocalTorreDeviceHelper.setTorreDeviceModeChangeInterface(modeChangeInterface);
        // The get command and the two set commands differ only in their last two bytes, which
        // carry the query or the flag.
        sendDataToF1(if (isEdit) "46020101" else "46020100")
    }
    /**
     * 设备同步用户信息开始
     */
    override fun syncUserInfoStart(userModel: PPUserModel) {
        // Kept so that the later syncUserInfo call encodes this user rather than the delegate's
        // default.
        syncUserModel = userModel
        Logger.d("Dorre syncUserInfo 开始同步用户信息")
        sendDataToF2("0503018C00")
    }

    /**
     * 设备同步用户信息
     */
    override fun syncUserInfo() {
        // This local shadows the userModel field. It falls back to the field only when
        // syncUserInfoStart has stored no user.
        var userModel = if (syncUserModel == null) userModel else syncUserModel
        val syncUserInfoHex = ForreHelper.getSyncUserInfoHex(userModel)
        // The encoded user is cut into pieces that fit the current MTU, so that value is correct
        // only after the MTU exchange started from targetF2.
        var value = ByteUtil.subAccordToMTU(syncUserInfoHex, currentDevice.mtu)
        sendDataToF2List(value,
            object : PPBleSendResultCallBack {
                override fun onResult(code: PPScaleSendState?) {
                    // setUserInfoEnd runs only on PP_SEND_SUCCESS. Any other result ends the flow
                    // without an end packet or a retry.
                    if (code === PPScaleSendState.PP_SEND_SUCCESS) {
                        Logger.d("Dorre syncUserInfo 用户信息发送结束")
                        setUserInfoEnd()
                    }
                }
            });
    }

    override fun targetF1(service: UUID?, character: UUID?, property: Int) {
        // Both guards return before serverUUID is touched, so the previously stored UUIDs stay in
        // place.
        if (currentDevice == null) {
            Logger.e("Dorre targetF1 currentDevice is null");
            return;
        }
        if (mBleClient == null) {
            Logger.e("Dorre targetF1 mBleClient is null");
            return;
        }
        // serverUUID is shared by all three targets and ends up holding the service from whichever
        // target ran last.
        serverUUID = service;
        characterUUID1 = character;
        // 设备通知  Notify
        mBleClient.notify(currentDevice.deviceMac, serverUUID, characterUUID1, object : BleNotifyResponse {
            override fun onNotify(service: UUID, character: UUID, value: ByteArray) {
                val result = ByteUtil.byteToString(value)
                Logger.d("Dorre targetF1 onNotify1  mac = " + currentDevice.deviceMac + " value = " + result);
                // characterUUID1 goes along with the hex string, so the helper can tell which
                // channel the data came from.
                ProtocalDorreDeviceHelper.instance.analyticalData(result, currentDevice, characterUUID1);
            }

            override fun onResponse(code: Int) {
                Logger.d("Dorre targetF1 onResponse  code = $code");
            }
        })
        // 设备ReadData 计算版本号
        mBleClient.read(currentDevice.deviceMac, serverUUID, characterUUID1, object : BleReadResponse {
            override fun onResponse(code: Int, value: ByteArray?) {
                if (currentDevice != null) {
                    val hexString = ByteUtil.byteToString(value)
                    Logger.d("Dorre 计算版本号 = $hexString")
                    val calculateVersion = ByteUtil.hexStringToString(hexString)
                    Logger.d("Dorre 计算版本号Str = $calculateVersion")
                    currentDevice.calculateVersion = calculateVersion
                }
            }
        })
    }

    override fun targetF2(service: UUID?, character: UUID?, property: Int) {
        if (currentDevice == null) {
            Logger.e("Dorre targetF2 currentDevice is null")
            return
        }
        if (mBleClient == null) {
            Logger.e("Dorre targetF2 mBleClient is null")
            return
        }
        serverUUID = service
        characterUUID2 = character
        mBleClient.notify(currentDevice.deviceMac, serverUUID, characterUUID2, object : BleNotifyResponse {
            override fun onNotify(service: UUID, character: UUID, value: ByteArray) {
                // The timestamp is refreshed on every F2 notification, DFU or not, before any
                // parsing.
                TorreConstants.lastNotifyTime = System.currentTimeMillis()
                // This is true only when bits 0, 1 and 3 of the first byte are all set. For
                // example, 0x0B, 0x1B and 0xFF take the DFU path, while 0x0A and 0x09 do not.
                if ((value[0].toInt() and 0xb) == 0xb) {
                    Logger.d("Dorre targetF2 onNotify2  mac = " + currentDevice.deviceMac + " DFU数据传输ACK[设备 ->APP]");
                    // DFU acknowledgements are passed as raw bytes, while all other data goes in
                    // as a hex string.
                    ProtocalDorreDeviceHelper.instance.analyticalDFUData(value, currentDevice, characterUUID2);
                } else {
                    val data = ByteUtil.byteToString(value)
                    ProtocalDorreDeviceHelper.instance.analyticalData(data, currentDevice, characterUUID2);
                }
            }

            override fun onResponse(code: Int) {
                Logger.d("Dorre targetF2 onResponse  code = $code")
                Logger.d("Dorre requestMtu 开始请求mtu")
                // The MTU is requested only once the F2 subscription answers, whatever its code
                // is.
                mBleClient.requestMtu(currentDevice.deviceMac, TorreConstants.MTU_SIZE, mtuResponse)
            }
        })
    }

    override fun targetF3(service: UUID?, character: UUID?, property: Int) {
        if (currentDevice == null) {
            Logger.e("Dorre targetF3 currentDevice is null")
            return
        }
        if (mBleClient == null) {
            Logger.e("Dorre targetF3 mBleClient is null")
            return
        }
        serverUUID = service;
        characterUUID3 = character;
        // A new zeroed model (no impedance, weight 0, kilograms) replaces any earlier
        // bodyBaseModel each time F3 is wired.
        val bodyBaseModel = PPBodyBaseModel()
        bodyBaseModel.deviceModel = currentDevice
        bodyBaseModel.userModel = userModel
        bodyBaseModel.impedance = 0L
        bodyBaseModel.ppImpedance100EnCode = 0L
        bodyBaseModel.weight = 0
        bodyBaseModel.unit = PPUnitType.Unit_KG
        this.bodyBaseModel = bodyBaseModel

        // 设备通知  Notify
        notifyOrIndicate(currentDevice.deviceMac, serverUUID, characterUUID3, property, object : BleNotifyResponse {
            override fun onNotify(service: UUID, character: UUID, value: ByteArray) {
                Logger.d("Dorre targetF3 onNotify  mac = " + currentDevice.deviceMac + " value = " + ByteUtil.byteToString(value));
                val result = ByteUtil.byteToString(value)
                ProtocalDorreDeviceHelper.instance.analyticalData(result, currentDevice, characterUUID3)
            }

            override fun onResponse(code: Int) {
                Logger.d("Dorre targetF3 onResponse  code = $code")
            }
        })
    }

}
