package com.norveto.ppscale.business.command

import android.app.Application
import com.dornenex.ppbase.PPDeviceModel
import com.norveto.ppscale.Recorder
import com.norveto.ppscale.bytes
import com.norveto.ppscale.hex
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import kotlin.io.path.createTempDirectory

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScaleDataParserTest {

    @Test
    fun framesBecomeReadingsHistoryWifiRepliesAndTheLogFile() {
        val scale = PPDeviceModel("CF:E7:00:00:00:01", "CF568_Torre")
        val rec = Recorder()
        val parser = ScaleDataParser.getInstance().apply {
            currentModel = null
            setDataChangeListener(rec); setHistoryListener(rec); setWifiConfigListener(rec)
            setDeviceSetListener(rec); setOtaListener(rec)
            setDeviceLogListener(createTempDirectory().toString(), rec)
        }
        fun feed(vararg frames: String) = frames.forEach { parser.onDataReceived(it, scale) }

        // CE/CF: command, heart rate, flags, weight LE (62.35 kg = 0x185B), reserved, state, unit;
        // the repeated lock frame is the same lock
        feed("CE00005B18000000000100", "CE00000000000000000200", "CE00006018000000000001", "CE00006018000000000001")
        assertEquals(listOf("process 6235 Unit_KG", "overweight", "lock Unit_LB 6240 hr0"), rec.take())

        // BF 20 kHz, DF 100 kHz arms and legs, carried into the CF lock; then heart rate (flags 80, then C0)
        val z20 = (0..4).joinToString("") { "F${4 + it}010000" }
        feed("BF00$z20", "DF000001E8030000E9030000EA030000", "DF000101EB030000EC030000",
            "CF0000581B000000000100", "CF0000581B000000000800", "CF0000621B000000000000", "CF0000621B000000000000",
            "CF00806C1B000000000500", "CF48C00000000000000000")
        assertEquals(listOf("process 7000 Unit_KG", "impedance measuring",
            "lock Unit_KG 7010 hr0 z=500,501,502,503,504,1000,1001,1002,1003,1004",
            "heart rating", "lock Unit_KG 7020 hr72"), rec.take())

        // History: 6-byte packet header, then weight LE, clock (year LE), heart rate, ten impedances;
        // a record without a set clock is dropped. Then one synced record of type-length items.
        val record = "E8070506070809" + "48" + "F4010000".repeat(5) + "E8030000".repeat(5)
        parser.clearHistoryBuffer()
        parser.addReceivedBytes(bytes("01AA00000000" + "6419" + record), scale)
        parser.addReceivedBytes(bytes("01AA00000000" + "7017" + "0".repeat(96)), scale)
        feed("F200")
        parser.parseSyncHistory(bytes("010FAA" + "E9070C1F173B00" + "0102A00F" + "0404F4010000" + "0E0148"), scale)
        assertEquals(listOf("history 2024-05-06 07:08:09 6500 hr72 z=500,500,500,500,500,1000,1000,1000,1000,1000",
            "history end", "history 2025-12-31 23:59:00 4000 hr72 z=500,0,0,0,0,0,0,0,0,0"), rec.take())

        // Wi-Fi list: entries of signal, MAC text and SSID, each ended by 00
        parser.clearHistoryBuffer()
        parser.clearWifiList()
        parser.addReceivedPacket("0001" + "3C" + hex("AA:BB:CC:DD:EE:FF") + hex("HomeNet") + "00"
                + "28" + hex("11:22:33:44:55:66") + hex("Cafe") + "00", scale)
        feed("FB00")
        // SN, SSID in two chunks (total, index), password, server IP/domain, reset, OTA results
        feed("06" + hex("SN001"), "0A020004" + hex("Home") + "00", "0A020103" + hex("Net") + "00",
            "0B010006" + hex("pw1234") + "00", "F700", "F800", "F901", "EF00", "EF01", "EF02", "EF03")
        assertEquals(listOf("wifi HomeNet/60, Cafe/40", "sn=SN001", "ssid=HomeNet", "password=pw1234", "ip set",
            "domain set", "reset", "ota done", "ota fail 3", "ota fail 2", "ota fail 4"), rec.take())
        // SSID and password read again in two chunks each, numbered (index, last index - 1): each
        // read starts afresh
        feed("0A010104" + hex("Home") + "00", "0A020103" + hex("Net") + "00",
            "0B010103" + hex("pw1") + "00", "0B020103" + hex("234") + "00")
        assertEquals(listOf("ssid=HomeNet", "password=pw1234"), rec.take())

        // Log: start (size 10 bytes), two data packets, end writes the file
        PPBleCommandSender.getInstance().setDeviceModel(scale)
        listOf("0101010A00000000000000", "0000" + hex("hello "), "0001" + hex("log!"), "010103")
            .forEach { parser.receiveProtocolData(bytes(it), scale) }
        assertEquals(listOf("log start", "log 60%", "log 100%", "log file hello log!"), rec.take())
    }
}
