/*
 * Connects a CF597_Dorre device through DorreDelegate and works the user-info edit flag over F1:
 * it reads the flag, then sets it true and then false. A user info sync follows, whose data write
 * is 140 bytes, the length ForreHelperTest asserts for getSyncUserInfoHex.
 */
package com.norveto.ppscale.business.torre

import com.dornenex.ppbase.PPDeviceModel
import com.dornenex.ppbase.PPScaleDefine.PPDeviceCalcuteType
import com.norveto.ppscale.business.dorre.DorreDelegate
import com.norveto.ppscale.business.dorre.DorreDeviceManager
import com.norveto.ppscale.business.torre.TorreScale.F1
import com.norveto.ppscale.business.torre.TorreScale.events
import com.norveto.ppscale.business.torre.TorreScale.notify
import com.norveto.ppscale.business.torre.TorreScale.written
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DorreScaleTest {
    @Test
    fun dorreReadsAndSetsTheUserInfoEditFlagAndSyncsUserInfo() {
        val device = PPDeviceModel(TorreScale.MAC, "CF597_Dorre").apply { deviceCalcuteType = PPDeviceCalcuteType.PPDeviceCalcuteTypeAlternate }
        TorreScale.connect(TorreScale.reset(), DorreDelegate.instanceDorre, device)
        val manager = DorreDeviceManager.instance
        manager.getUserInfoEditState(TorreScale.mode)
        notify(F1, "46020002")
        notify(F1, "4603000201")
        manager.setUserInfoEditState(true, TorreScale.mode)
        notify(F1, "4603000101")
        manager.setUserInfoEditState(false, TorreScale.mode)
        notify(F1, "4603010100")
        // The read ends 0200; setting true ends 0101 and setting false 0100.
        assertEquals(listOf("46020200", "46020101", "46020100"), written())

        TorreScale.answerF2(TorreScale.syncAcks)
        manager.syncUserInfo(TorreScale.user(), TorreScale.userInfo)
        // 8C00 is 140 little-endian, matching the 140-byte write that follows, as 8700 matches
        // Borre's 135.
        assertEquals(listOf("0503018C00", "140 bytes", "050102"), written())
        assertEquals(listOf("edit flag 1", "edit set 0", "edit set 1", "user info synced"), events)
    }
}
