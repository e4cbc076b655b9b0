/*
 * Drives BorreDeviceManager over a connected Borre controller through the TorreScale helpers. The
 * first test checks connecting, the light colours, user sync and history. The second checks
 * firmware updates. Each step compares the frames listed by written() and the lines gathered in
 * events with fixed lists.
 */
package com.norveto.ppscale.business.torre

import android.os.Looper
import com.dornenex.ppbase.PPDeviceModel
import com.norveto.ppscale.PPBluetoothKit
import com.norveto.ppscale.business.ble.listener.PPBleStateInterface
import com.norveto.ppscale.business.borre.BorreDeviceManager
import com.norveto.ppscale.business.state.PPBleWorkState
import com.norveto.ppscale.business.torre.TorreScale.F1
import com.norveto.ppscale.business.torre.TorreScale.F2
import com.norveto.ppscale.business.torre.TorreScale.events
import com.norveto.ppscale.business.torre.TorreScale.le32
import com.norveto.ppscale.business.torre.TorreScale.notify
import com.norveto.ppscale.business.torre.TorreScale.written
import com.norveto.ppscale.device.PeripheralBorre.PPBlutoothPeripheralBorreController
import com.norveto.ppscale.util.DateUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BorreScaleTest {
    private val manager = BorreDeviceManager.getInstance()

    /** Connects the Borre controller to the stand-in, first to a scale that is not there. */
    private fun connect(): PPDeviceModel {
        // The F1 read value "V2.1" is what the connected device reports afterwards as its
        // calculateVersion.
        TorreScale.reset().setReadValue(F1, "V2.1".toByteArray())
        val device = PPBluetoothKit.createDeviceModel("CF539_Borre", TorreScale.MAC)!!
        val controller = PPBlutoothPeripheralBorreController()
        val states = object : PPBleStateInterface {
            override fun monitorBluetoothWorkState(state: PPBleWorkState, deviceModel: PPDeviceModel?) {
                events += "${deviceModel?.deviceMac} $state"
            }
        }
        controller.startConnect(PPDeviceModel("CF:E7:00:00:05:99", "CF539_Borre"), states)
        // Idling the main looper runs the posted connection callbacks, so the failed first attempt
        // is reported before the second starts.
        shadowOf(Looper.getMainLooper()).idle()
        controller.startConnect(device, states)
        shadowOf(Looper.getMainLooper()).idle()
        return device
    }

    @Test
    fun borreConnectsSetsItsLightSyncsUsersAndReportsHistory() {
        val device = connect()
        assertEquals(listOf("CF:E7:00:00:05:99 PPBleWorkStateConnectFailed", "${TorreScale.MAC} PPBleWorkStateWritable"), events)
        assertEquals(listOf(244, "V2.1"), listOf(device.mtu, device.calculateVersion))
        events.clear()

        // "#80FF0000" goes out as FF0000 and the unparseable "bad" as FFFFFF, as the expected 39
        // frame shows.
        manager.getDelegate().setRGB("#80FF0000", "00FF00", "bad", 1, 0, TorreScale.mode)
        notify(F1, "390100")
        notify(F1, "390101")
        manager.getRGBMode(TorreScale.mode)
        notify(F1, "450B0201FF000000FF000000FF")
        assertEquals(listOf("390B0100FF000000FF00FFFFFF", "450100"), written())

        TorreScale.answerF2(TorreScale.syncAcks)
        val user = TorreScale.user()
        manager.syncUserInfo(user, TorreScale.userInfo)
        manager.syncUserSevenWeighInfo(user, TorreScale.userInfo)
        val sent = com.dornenex.bluetooth.library.BluetoothClient.writes().map { it.value }
        // 135 and 193 bytes are the lengths ForreHelperTest asserts for the CF608 user info and
        // the seven-day weights.
        assertEquals(listOf("0503018700", "135 bytes", "050102", "0A0301C100", "193 bytes", "0A0102"), written())
        // an 8-electrode scale turns athlete mode off: index 3, athlete bit 0
        assertEquals(0x06, sent[1][132].toInt())
        assertFalse(user.isAthleteMode)

        manager.getDeviceHelper()!!.setHistoryDataInterface(TorreScale.history)
        val impedances = (501L..510L).joinToString("") { le32(it) }
        // Weight 0x1860 = 6240, then the time 1_700_000_000 seconds, read back as
        // 1_700_000_000_000 ms, then impedances 501 to 510 and heart rate 0x48 = 72.
        notify(F2, TorreScale.history("6018" + le32(1_700_000_000) + impedances + "4800"))
        manager.startMeasure { events += "measure $it" }
        assertEquals(listOf("rgb set 0", "rgb set 1", "rgb 2 1 FF0000 00FF00 0000FF", "user info synced",
            "seven-day weights synced", "measure PP_SEND_SUCCESS"), events)
        val r = TorreScale.records.single()
        assertEquals(listOf("m1", 6240, 1_700_000_000_000L, 72), listOf(r.userModel.memberID, r.weight, DateUtil.stringToLong(r.dateStr), r.heartRate))
        assertEquals((501L..510L).toList(), listOf(r.z20KhzRightArmEnCode, r.z20KhzLeftArmEnCode, r.z20KhzTrunkEnCode,
            r.z20KhzRightLegEnCode, r.z20KhzLeftLegEnCode, r.z100KhzRightArmEnCode, r.z100KhzLeftArmEnCode,
            r.z100KhzTrunkEnCode, r.z100KhzRightLegEnCode, r.z100KhzLeftLegEnCode))
    }

    @Test
    fun borreDfuSendsTheZippedFirmwareInMtuPiecesEachAfterTheScalesAck() {
        connect()
        val zip = TorreScale.zip("fw/" to ByteArray(0), "fw/1.0.3.bin" to ByteArray(500) { it.toByte() })
        events.clear()
        TorreScale.answerF2(TorreScale.dfuAcks("00"))
        manager.startDFU(zip, TorreScale.dfu)
        val sent = com.dornenex.bluetooth.library.BluetoothClient.writes().map { it.value }
        // 500 bytes are announced as F4010000, then sent as 3 header bytes plus 241, 241 and 18
        // data bytes. Byte 1 of each piece, F2 or 13, is 242 or 19: one more than its data length.
        assertEquals(listOf("0B0500F4010000", "244 bytes", "244 bytes", "21 bytes", "0B0102"), written())
        assertEquals((0 until 500).map { it.toByte() }, (1..3).flatMap { sent[it].drop(3) })
        assertEquals(listOf("F2", "F2", "13"), (1..3).map { "%02X".format(sent[it][1]) })
        // The requested version matches the file name's 1.0.3, so nothing is written and success
        // is reported without a start.
        manager.startSmartDFU(zip, "1.0.3", TorreScale.dfu)
        assertEquals(emptyList<String>(), written())

        TorreScale.answerF2(TorreScale.dfuAcks("03"))
        // The scale answers the announce frame with status 03, so the update stops. The zip
        // holding only a directory then fails with DFU_FILE_ERROR and writes nothing.
        manager.startSmartDFU(zip, "1.0.2", TorreScale.dfu)
        manager.startDFU(TorreScale.zip("fw/" to ByteArray(0)), TorreScale.dfu)
        assertEquals(listOf("0B0500F4010000"), written())
        // Progress is the share of data bytes sent, rounded down: 241 of 500 gives 48, 482 gives
        // 96.
        assertEquals(listOf("dfu start", "dfu 0", "dfu 48", "dfu 96", "dfu 100", "dfu success", "dfu success",
            "dfu start", "dfu fail DFU_STATUS_03", "dfu fail DFU_FILE_ERROR"), events)
    }
}
