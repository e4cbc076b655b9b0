package com.norveto.ppscale.device.PeripheralBanana

import android.app.Application
import com.dornenex.ppbase.PPDeviceModel
import com.norveto.ppscale.Recorder
import com.norveto.ppscale.bytes
import com.norveto.ppscale.util.ByteUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PPBlutoothPeripheralBananaControllerTest {

    @Test
    fun signedAdvertisementsBecomeReadings() {
        val rec = Recorder()
        val controller = PPBlutoothPeripheralBananaController()
        controller.deviceModel = PPDeviceModel("CF:E7:00:00:00:04", "CF_Banana")
        controller.registDataChangeListener(rec)
        fun signed(frame: String) = ByteUtil.byteToString(ByteUtil.getXor(bytes(frame)))

        // 16 leading characters before a lock of 60.00 kg, 12 before a measuring 60.10 kg, then a
        // lock whose check byte is wrong
        controller.onSearchResponse("1AFFC0A8E7000004" + signed("CF00007017000000000000"))
        controller.onSearchResponse("E70000040201" + signed("CF00007A17000000000100"))
        controller.onSearchResponse("1AFFC0A8E7000004" + signed("CF00008417000000000000").dropLast(2) + "00")
        controller.executorService!!.apply { shutdown(); awaitTermination(10, TimeUnit.SECONDS) }

        assertEquals(listOf("lock Unit_KG 6000 hr0", "process 6010 Unit_KG"), rec.take())
    }
}
