/*
 * Drives PPBleCommandSender against one SimulatedScale registered with BluetoothClient. Each write
 * the sender makes is recorded as the characteristic's short id and the bytes in hex. Frames
 * handed back on the notify characteristic reach the Recorder's callbacks. Because writes and
 * callbacks share one Recorder, the final list checks both what each command sends and that its
 * replies arrive in order.
 */
package com.norveto.ppscale.business.command

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.dornenex.bluetooth.library.BluetoothClient
import com.dornenex.bluetooth.library.SimulatedScale
import com.dornenex.ppbase.PPDeviceModel
import com.dornenex.ppbase.vo.PPUnitType
import com.norveto.ppscale.Recorder
import com.norveto.ppscale.business.ble.profile.BleProfileHelper.*
import com.norveto.ppscale.bytes
import com.norveto.ppscale.hex
import com.norveto.ppscale.util.ByteUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PPBleCommandSenderTest {

    @Test
    fun commandsAreWrittenToTheScaleAndItsAnswersReachTheListener() {
        val mac = "CF:E7:00:00:00:02"
        val service = uuid16(0xFFB0)
        val battery = uuid16(0x180F)
        // The scale answers reads with model and firmware text under the device information
        // service and a battery level of 85, which comes back as "power 85 0".
        val scale = SimulatedScale(mac, "CF568_Torre", -50, null)
            .addCharacteristic(service, COMMAND_NOTIFY, 0).addCharacteristic(service, COMMAND_WRITE, 0)
            .addCharacteristic(service, COMMAND_LOG, 0).addCharacteristic(battery, BATTERY_LEVEL, 0)
            .addCharacteristic(DEVICE_INFO_SERVICE, uuid16(0x2A24), 0).addCharacteristic(DEVICE_INFO_SERVICE, uuid16(0x2A26), 0)
            .setReadValue(uuid16(0x2A24), "CF568".toByteArray()).setReadValue(uuid16(0x2A26), "1.2.3".toByteArray())
            .setReadValue(BATTERY_LEVEL, byteArrayOf(85))
        val rec = Recorder()
        BluetoothClient.clearScales()
        BluetoothClient.addScale(scale)
        BluetoothClient.setWriteListener { _, _, character, value ->
            rec.add("${character.toString().substring(4, 8)}:${ByteUtil.byteToString(value)}")
        }
        fun reply(vararg frames: String) = frames.forEach { BluetoothClient.deliver(mac, service, COMMAND_NOTIFY, bytes(it)) }
        val sender = PPBleCommandSender.getInstance()
        sender.setBluetoothClient(BluetoothClient(ApplicationProvider.getApplicationContext()))
        sender.setDeviceModel(PPDeviceModel(mac, "CF568_Torre"))
        handleProfile(scale.profile, sender)

        sender.configWifi("Home", "pw1234", rec)
        reply("06" + hex("SN001"))
        sender.configServerDomain("a.io", rec)
        reply("F800", "0C0101", "0C010D", "0C0106")
        sender.startOta(rec)
        reply("EF00")
        sender.setUnit(PPUnitType.Unit_LB, rec)
        // Set in the default time zone; the written frame carries year 2024 little-endian as E807,
        // then 05 06 07 08 09.
        sender.syncTime(Calendar.getInstance().apply { set(2024, Calendar.MAY, 6, 7, 8, 9) }.timeInMillis, rec)
        // 2550 is 0x09F6, so the written frame carries it little-endian as F609.
        sender.syncFat(2550, rec)
        sender.controlImpedance(0, rec)
        reply("55FD41BCAA", "FDA00100")
        sender.requestHistoryData(rec)
        // The header, then weight 0x1964 = 6500 as 6419, the clock and heart rate 0x48 = 72. The
        // 80 zero hex digits make ten zero impedances, so the history line has no z= part. F200
        // ends the history.
        reply("01AA00000000" + "6419" + "E8070506070809" + "48" + "0".repeat(80), "F200")
        sender.readBattery(rec)
        // A later notification on the battery characteristic is reported as its own "power 0 1"
        // line after the read's "power 85 0".
        BluetoothClient.deliver(mac, battery, BATTERY_LEVEL, byteArrayOf(0))
        sender.readDeviceInfo(rec)
        BluetoothClient.setWriteListener(null)

        assertEquals(listOf(
            "ffb2:060E0104486F6D650206707731323334", "sn=SN001",
            "ffb2:F8060304612E696F", "domain set", "fail CONFIG_STATE_LOW_BATTERY_LEVEL",
            "fail CONFIG_STATE_REGIST_FAIL", "fail CONFIG_STATE_PASSWORD_ERR",
            "ffb2:EF00", "ota start", "ota done",
            "ffb2:FD000100000000000000FC", "sent PP_SEND_SUCCESS",
            "ffb2:FD37E80705060708090020", "sent PP_SEND_SUCCESS",
            "ffb2:FD40F60900000000000042", "sent PP_SEND_SUCCESS",
            "ffb2:FD410000000000000000BC", "impedance 1 0", "impedance 2 1", "heart rate 2 0",
            "ffb2:F200", "history 2024-05-06 07:08:09 6500 hr72", "history end",
            "power 85 0", "power 0 1", "firmware 1.2.3"), rec.take())
    }
}
