package com.norveto.ppscale.business.protocol

import android.app.Application
import android.os.Looper
import com.dornenex.ppbase.PPDeviceModel
import com.norveto.ppscale.Recorder
import com.norveto.ppscale.business.command.ScaleDataParser
import com.norveto.ppscale.bytes
import com.norveto.ppscale.hex
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConfigWifiResponseHandlerTest {

    @Test
    fun repliesReachTheListenersOnTheMainThread() {
        val scale = PPDeviceModel("CF:E7:00:00:00:03", "CF568_Torre")
        val rec = Recorder()
        val handler = ConfigWifiResponseHandler.getInstance().apply {
            reset(); setWifiInfoListener(rec); setDeviceSetInfoListener(rec); setOTAStateListener(rec)
            setBleDataStateListener { rec.add("stop retry") }
        }
        ScaleDataParser.getInstance().setDataChangeListener(rec)
        // F501 announces a 15-byte domain that follows in packets; the CE weight frame in between is
        // not part of it and, matching no reply, goes on to the frame parser. A length packet may carry
        // the whole domain, and a last packet may run past it.
        val replies = listOf("06" + hex("SN001"), "0A020004" + hex("Home") + "00", "0A020103" + hex("Net") + "00",
            "0B010006" + hex("pw1234") + "00", "0C0105", "0C010E",
            "F5010F00", hex("api.exam"), "CE0000A00F000000000100", hex("ple.com"),
            "F5010500" + hex("a.com"), "F5010500", hex("b.com") + "00",
            "F501", "F700", "F800", "F900", "EF00", "EF03")
        thread { replies.forEach { handler.handleResponse(bytes(it), scale) } }.join()
        assertEquals(listOf("stop retry", "process 4000 Unit_KG"), rec.take())

        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("sn=SN001", "ssid=HomeNet", "password=pw1234", "fail CONFIG_STATE_ROUTER_FAIL",
            "fail CONFIG_STATE_GET_CONFIG_FAIL", "domain=api.example.com", "domain=a.com", "domain=b.com", "ssid=", "ip set", "domain set", "reset",
            "ota start", "ota fail 4"), rec.take())
    }
}
