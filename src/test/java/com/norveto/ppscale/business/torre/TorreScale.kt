package com.norveto.ppscale.business.torre

import com.dornenex.bluetooth.library.BluetoothClient
import com.dornenex.bluetooth.library.SimulatedScale
import com.dornenex.ppbase.PPBodyBaseModel
import com.dornenex.ppbase.PPDeviceModel
import com.dornenex.ppbase.vo.PPUserGender
import com.dornenex.ppbase.vo.PPUserModel
import com.norveto.ppscale.PPBluetoothKit
import com.norveto.ppscale.business.ble.listener.PPHistoryDataInterface
import com.norveto.ppscale.business.ble.listener.PPTorreDeviceModeChangeInterface
import com.norveto.ppscale.business.ble.listener.PPUserInfoInterface
import com.norveto.ppscale.business.ble.profile.BleProfileHelper.uuid16
import com.norveto.ppscale.business.ble.profile.BleProfileHelper.handleProfile
import com.norveto.ppscale.business.torre.listener.OnDFUStateListener
import com.norveto.ppscale.util.ByteUtil
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The BLE stand-in as one Torre-family scale (service FFF0 with F1, F2, F3), and listeners that
 * write what they hear into [events].
 */
object TorreScale {
    const val MAC = "CF:E7:00:00:05:01"
    val SERVICE = uuid16(0xFFF0)
    val F1 = uuid16(0xFFF1)
    val F2 = uuid16(0xFFF2)
    val F3 = uuid16(0xFFF3)
    val events = mutableListOf<String>()

    fun reset(): SimulatedScale {
        BluetoothClient.clearScales()
        BluetoothClient.writes().clear()
        BluetoothClient.setWriteListener(null)
        events.clear()
        records.clear()
        return SimulatedScale(MAC, "scale", -50, ByteArray(0)).apply {
            listOf(F1, F2, F3).forEach { addCharacteristic(SERVICE, it, 0x10) }
            BluetoothClient.addScale(this)
        }
    }

    /** What a controller does once connected, for the scales that have none (Dorre, Forre). */
    fun connect(scale: SimulatedScale, delegate: TorreDelegate, device: PPDeviceModel) {
        delegate.bindBleClient(PPBluetoothKit.getBluetoothClient())
        delegate.bindDevice(device)
        handleProfile(scale.profile, delegate)
    }

    /** Hex of each write since the last call, with "n bytes" for the long ones. */
    fun written(): List<String> = BluetoothClient.writes().map { ByteUtil.byteToString(it.value) }
        .map { if (it.length > 40) "${it.length / 2} bytes" else it }.also { BluetoothClient.writes().clear() }

    fun notify(character: java.util.UUID, hex: String) =
        BluetoothClient.deliver(MAC, SERVICE, character, ByteUtil.stringToBytes(hex))

    /** The scale answers each F2 write with [answer] of its hex, when that is not null. */
    fun answerF2(answer: (String) -> String?) = BluetoothClient.setWriteListener { _, _, c, v ->
        if (c == F2) answer(ByteUtil.byteToString(v))?.let { notify(F2, it) }
    }

    /** The scale's acks to user-info and seven-day syncs: phase 01 to a start, 02 to an end. */
    val syncAcks: (String) -> String? = { hex ->
        when (hex.substring(2, 4)) {
            "03" -> hex.take(2) + "020001"
            "01" -> hex.take(2) + "020002"
            else -> null
        }
    }

    /** The scale's ACK to each DFU frame 0B [length][phase]..: 0B 02 [status][phase]. */
    fun dfuAcks(status: String) = { hex: String -> if (hex.startsWith("0B")) "0B02$status" + hex.substring(4, 6) else null }

    fun user(): PPUserModel = PPUserModel.Builder().setSex(PPUserGender.PPUserGenderMale).setHeight(170).setAge(30)
        .build().apply { memberID = "m1"; PIndex = 3; isAthleteMode = true; weightKg = 65.0 }

    /** A history frame 02 [length][member id "m1"][records]. */
    fun history(vararg records: String): String {
        val payload = ByteUtil.autoPadZero(ByteUtil.stringToHexString("m1"), TorreConstants.MEMBER_ID_LENGTH * 2) + records.joinToString("")
        return "02" + ByteUtil.longToHexAndSpecLen(payload.length / 2L, 2) + payload
    }

    fun le32(value: Long) = ByteUtil.hexToLittleEndianMode(ByteUtil.longToHexAndSpecLen(value, 8))

    fun zip(vararg entries: Pair<String, ByteArray>): String = File.createTempFile("dfu", ".zip").apply {
        deleteOnExit()
        ZipOutputStream(outputStream()).use { zip -> entries.forEach { zip.putNextEntry(ZipEntry(it.first)); zip.write(it.second) } }
    }.path

    val mode = object : PPTorreDeviceModeChangeInterface {
        override fun setRGBCallBack(state: Int) { events += "rgb set $state" }
        override fun getRGBModeCallBack(mode: Int, state: Int, defaultColor: String, againColor: String, lossColor: String) {
            events += "rgb $mode $state $defaultColor $againColor $lossColor"
        }
        override fun getUserInfoEditStateCallBack(state: Int) { events += "edit flag $state" }
        override fun setUserInfoEditStateCallBack(state: Int) { events += "edit set $state" }
    }
    val userInfo = object : PPUserInfoInterface {
        override fun syncUserInfoSuccess() { events += "user info synced" }
        override fun syncUserSevenWeightInfoSuccess() { events += "seven-day weights synced" }
    }
    val dfu = object : OnDFUStateListener {
        override fun onDfuStart() { events += "dfu start" }
        override fun onDfuProgress(progress: Int) { events += "dfu $progress" }
        override fun onDfuSucess() { events += "dfu success" }
        override fun onDfuFail(errorCode: String) { events += "dfu fail $errorCode" }
    }
    val records = mutableListOf<PPBodyBaseModel>()
    val history = object : PPHistoryDataInterface {
        override fun monitorHistoryData(bodyBaseModel: PPBodyBaseModel, dateTime: String) { records += bodyBaseModel }
    }
}
