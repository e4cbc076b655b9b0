/*
 * Test helpers shared by the ppscale tests. hex and bytes convert between text, hex strings and
 * byte arrays through ByteUtil. Recorder implements the listener interfaces so that one object can
 * be passed to every listener setter. Tests drive the code under test, then call take() and
 * compare the lines with an expected list. The order of the lines is therefore the order in which
 * the callbacks ran, across all listener kinds.
 */
package com.norveto.ppscale

import com.dornenex.ppbase.PPBodyBaseModel
import com.dornenex.ppbase.PPDeviceModel
import com.norveto.ppscale.business.ble.configWifi.PPConfigWifiAppleStateMenu
import com.norveto.ppscale.business.ble.configWifi.PPConfigWifiInfoInterface
import com.norveto.ppscale.business.ble.listener.*
import com.norveto.ppscale.business.ota.OnOTAStateListener
import com.norveto.ppscale.util.ByteUtil
import com.norveto.ppscale.vo.PPScaleSendState
import com.norveto.ppscale.vo.PPWifiModel
import java.io.File

fun hex(text: String): String = ByteUtil.stringToHexString(text)

fun bytes(hex: String): ByteArray = ByteUtil.stringToBytes(hex)

/** Every SDK listener at once: each callback is written down as a line, in order. */
class Recorder : PPDataChangeListener, PPHistoryDataInterface, PPConfigWifiInfoInterface, PPDeviceSetInfoInterface,
    OnOTAStateListener, PPDeviceLogInterface, PPTorreDeviceModeChangeInterface, PPDeviceInfoInterface,
    PPBleSendResultCallBack {
    // Read and written only under its own lock in add and take, because some tests fire callbacks
    // from a worker thread and read them later on the test thread.
    private val events = mutableListOf<String>()

    fun add(event: String) = synchronized(events) { events += event }

    /** The lines so far; the record starts again empty. */
    fun take(): List<String> = synchronized(events) { events.toList().also { events.clear() } }

    // Weight and heart rate first, then the ten impedances, 20 kHz before 100 kHz, only when at
    // least one is non-zero. Weight 6500, heart rate 72 and all ten at zero give "6500 hr72". Any
    // non-zero value adds " z=" and all ten joined by commas, e.g. " z=500,0,0,0,0,0,0,0,0,0".
    private fun body(m: PPBodyBaseModel) = "${m.weight} hr${m.heartRate}" + with(m) {
        listOf(z20KhzRightArmEnCode, z20KhzLeftArmEnCode, z20KhzTrunkEnCode, z20KhzRightLegEnCode, z20KhzLeftLegEnCode,
            z100KhzRightArmEnCode, z100KhzLeftArmEnCode, z100KhzTrunkEnCode, z100KhzRightLegEnCode, z100KhzLeftLegEnCode)
    }.takeIf { z -> z.any { it != 0L } }?.joinToString(",", " z=").orEmpty()

    override fun monitorProcessData(bodyBaseModel: PPBodyBaseModel, deviceModel: PPDeviceModel?) =
        add("process ${bodyBaseModel.weight} ${bodyBaseModel.unit}")
    // A lock reading flagged as heart rating records only "heart rating", with no weight or unit.
    override fun monitorLockData(bodyBaseModel: PPBodyBaseModel, deviceModel: PPDeviceModel?) =
        add(if (bodyBaseModel.isHeartRating) "heart rating" else "lock ${bodyBaseModel.unit} ${body(bodyBaseModel)}")
    override fun monitorOverWeight() = add("overweight")
    override fun onImpedanceFatting() = add("impedance measuring")
    override fun monitorHistoryData(bodyBaseModel: PPBodyBaseModel, dateTime: String) = add("history $dateTime ${body(bodyBaseModel)}")
    override fun monitorHistoryEnd(deviceModel: PPDeviceModel?) = add("history end")
    override fun monitorConfigSn(sn: String, deviceModel: PPDeviceModel?) = add("sn=$sn")
    override fun monitorConfigSsid(ssid: String, deviceModel: PPDeviceModel?) = add("ssid=$ssid")
    override fun monitorConfigPassword(password: String, deviceModel: PPDeviceModel?) = add("password=$password")
    override fun monitorConfigFail(state: PPConfigWifiAppleStateMenu) = add("fail $state")
    override fun monitorModifyServerIpSuccess() = add("ip set")
    override fun monitorModifyServerDomainSuccess() = add("domain set")
    override fun getDeviceDomainSuccess(domain: String) = add("domain=$domain")
    override fun monitorWiFiListSuccess(wifiList: List<PPWifiModel>) = add("wifi " + wifiList.joinToString { "${it.ssid}/${it.sign}" })
    override fun monitorResetStateSuccess() = add("reset")
    override fun onStartUpdate() = add("ota start")
    override fun onUpdateFail(code: Int) = add("ota fail $code")
    override fun onUpdateSucess() = add("ota done")
    override fun syncLogStart() = add("log start")
    override fun syncLoging(progress: Int) = add("log $progress%")
    // The file's contents are recorded instead of its path, so expected lines do not depend on the
    // temporary directory.
    override fun syncLogEnd(logFilePath: String) = add("log file " + File(logFilePath).readText())
    override fun controlImpendanceCallBack(phase: Int, state: Int) = add("impedance $phase $state")
    override fun readHeartRateStateCallBack(phase: Int, state: Int) = add("heart rate $phase $state")
    override fun readDeviceInfoComplete(deviceModel: PPDeviceModel) = add("firmware ${deviceModel.firmwareVersion}")
    override fun readDevicePower(power: Int, state: Int) = add("power $power $state")
    override fun onResult(sendState: PPScaleSendState) = add("sent $sendState")
}
