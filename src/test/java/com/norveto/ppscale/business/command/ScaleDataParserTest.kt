package com.norveto.ppscale.business.command

import android.app.Application
import com.dornenex.ppbase.PPBodyBaseModel
import com.dornenex.ppbase.PPDeviceModel
import com.dornenex.ppbase.vo.PPUnitType
import com.norveto.ppscale.business.ble.listener.PPDataChangeListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScaleDataParserTest {

    @Test
    fun weightFramesReportMeasuringThenLocked() {
        val events = mutableListOf<String>()
        val parser = ScaleDataParser.getInstance()
        parser.setDataChangeListener(object : PPDataChangeListener {
            override fun monitorProcessData(bodyBaseModel: PPBodyBaseModel, deviceModel: PPDeviceModel?) {
                events += "process ${bodyBaseModel.weight} ${bodyBaseModel.unit}"
            }

            override fun monitorLockData(bodyBaseModel: PPBodyBaseModel, deviceModel: PPDeviceModel?) {
                events += "lock ${bodyBaseModel.weight} ${bodyBaseModel.unit}"
            }
        })
        val scale = PPDeviceModel("CF:E7:00:00:00:01", "CF568_Torre")
        // CF, heart rate, flags, weight 62.35 kg (0x185B little-endian), 4 reserved, state, unit
        parser.onDataReceived("CF00005B18000000000100", scale)
        parser.onDataReceived("CF00006018000000000001", scale)
        assertEquals(listOf("process 6235 Unit_KG", "lock 6240 Unit_LB"), events)
    }
}
