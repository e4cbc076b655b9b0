/*
 * Connects a CF610_Forre device and feeds ForreDeviceManager light replies, history frames in two
 * record layouts and a firmware update. It then checks the parsed records and the order of the
 * listener events.
 */
package com.norveto.ppscale.business.torre

import com.dornenex.ppbase.PPDeviceModel
import com.dornenex.ppbase.PPScaleDefine.PPDeviceCalcuteType
import com.norveto.ppscale.business.forre.ForreDelegate
import com.norveto.ppscale.business.forre.ForreDeviceManager
import com.norveto.ppscale.business.torre.TorreScale.F1
import com.norveto.ppscale.business.torre.TorreScale.F2
import com.norveto.ppscale.business.torre.TorreScale.events
import com.norveto.ppscale.business.torre.TorreScale.le32
import com.norveto.ppscale.business.torre.TorreScale.notify
import com.norveto.ppscale.business.torre.TorreScale.written
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ForreScaleTest {
    @Test
    fun forreReportsRgbRepliesHistoryDfuAndMeasureStart() {
        val device = PPDeviceModel(TorreScale.MAC, "CF610_Forre").apply { deviceCalcuteType = PPDeviceCalcuteType.PPDeviceCalcuteTypeAlternate }
        TorreScale.connect(TorreScale.reset(), ForreDelegate.getInstanceForre(), device)
        val manager = ForreDeviceManager.getInstance()
        manager.getDeviceHelper().setTorreDeviceModeChangeInterface(TorreScale.mode)
        manager.getDeviceHelper().setHistoryDataInterface(TorreScale.history)
        notify(F1, "390101")
        notify(F1, "450B0105123456000000010203")

        // 4-electrode records of 40 hex chars, a trailing part of one dropped; then one of 96
        notify(F2, TorreScale.history("E803" + le32(1_700_000_000) + le32(480) + le32(460) + "48" + "00".repeat(5),
            "D007" + le32(1_700_086_400) + le32(500) + le32(470) + "41" + "00".repeat(5), "0102"))
        // With Alternate8_3, the next frame parses as 48-byte records: weight 0x0BB8 = 3000, time,
        // impedances 1 to 10 and heart rate 0x3C = 60.
        device.deviceCalcuteType = PPDeviceCalcuteType.PPDeviceCalcuteTypeAlternate8_3
        notify(F2, TorreScale.history("B80B" + le32(1_700_172_800) + (1L..10L).joinToString("") { le32(it) } + "3C00"))
        val r = TorreScale.records
        assertEquals(listOf(1000, 2000, 3000), r.map { it.weight })
        assertEquals(listOf(480L to 460L, 500L to 470L), r.take(2).map { it.impedance to it.ppImpedance100EnCode })
        assertEquals(listOf(72, 65, 60), r.map { it.heartRate })
        assertEquals(listOf(1L, 6L, 10L), listOf(r[2].z20KhzRightArmEnCode, r[2].z100KhzRightArmEnCode, r[2].z100KhzLeftLegEnCode))

        TorreScale.answerF2(TorreScale.dfuAcks("00"))
        manager.startDFU(TorreScale.zip("2.0.0.bin" to byteArrayOf(1, 2, 3)), TorreScale.dfu)
        // A 3-byte file is announced as 03000000 and sent in one piece before the end frame, so
        // progress goes straight from 0 to 100.
        assertEquals(listOf("0B050003000000", "0B0401010203", "0B0102"), written())
        manager.startMeasure { events += "measure $it" }
        assertEquals(listOf("rgb set 1", "rgb 1 5 123456 000000 010203", "dfu start", "dfu 0", "dfu 100",
            "dfu success", "measure PP_SEND_SUCCESS"), events)
    }
}
