/*
 * Checks ForreHelper's hex encodings of one user against fixed strings, and its decoders on small
 * samples. Multi-byte numbers are little-endian and kg values go as hundredths, so 65.437 kg
 * becomes 6544 = 0x1990, written 9019. Fields stamped with the current time are checked by isNow,
 * which accepts a value 0 to 60 seconds after the test's start.
 */
package com.norveto.ppscale.business.forre

import android.app.Application
import com.dornenex.ppbase.vo.PPUnitType
import com.dornenex.ppbase.vo.PPUserGender
import com.dornenex.ppbase.vo.PPUserModel
import com.norveto.ppscale.business.torre.TorreConstants
import com.norveto.ppscale.hex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ForreHelperTest {

    @Test
    fun encodesTheUserForTheScaleAndDecodesItsValues() {
        val user = PPUserModel.Builder().setSex(PPUserGender.PPUserGenderMale).setHeight(170).setAge(30).build().apply {
            userID = "u1"; PIndex = 2; weightKg = 65.437; targetWeight = 65.1; ideaWeight = 60.0
            userWeightArray = doubleArrayOf(60.0, 61.5); userWeightTimeArray = longArrayOf(1_700_000_000_000, -5_000)
            bmi = 22.5; bodyfat = 18.25; heartRate = 72; muscleRate = 40.0; muscle = 26.0; bone = 3.5; boneRate = 4.5
            waterRate = 55.5
        }
        val now = System.currentTimeMillis() / 1000
        fun isNow(hexLE: String) = assertTrue(hexLE, TorreConstants.hexToLong(hexLE) - now in 0..60)
        // 64-byte user id, then the empty member id as 64 zero bytes
        val ids = hex("u1").padEnd(128, '0') + "00".repeat(64)

        // index 2, age 30, male, 170 cm LE, not athlete, 65.44 kg LE, update time (seconds LE)
        val info = ForreHelper.getSyncUserInfoHex(user)
        // The last eight hex digits are the update time, so they are cut off here and checked by
        // isNow instead.
        assertEquals(ids + "021E01AA00009019", info.dropLast(8))
        isNow(info.takeLast(8))
        // index 2 and athlete bit in one byte
        val cf608 = ForreHelper.getSyncUserInfoCF608Hex(user)
        assertEquals(ids + "1E01AA00049019", cf608)
        // target 65.10 and ideal 60.00 kg, two of seven weights and their times (seconds; none given: now)
        val seven = ForreHelper.getSyncUserSevenWeightInfoHex(user)
        // After the 128 id bytes come target 6510 as 6E19 and ideal 6000 as 7017, then a 00 byte.
        // Next are seven 2-byte weight slots holding 60.00 and 61.50, and the first time,
        // 1_700_000_000 seconds, as 00F15365.
        assertEquals(ids + "6E197017" + "00" + "70170618".padEnd(28, '0') + "00F15365", seven.substring(0, 302))
        // The second time, -5_000, is written as the current time.
        isNow(seven.substring(302, 310))
        // Five empty time slots complete seven; the tail holds BMI 22.5 as 2250 = 0x08CA, written
        // CA08.
        assertEquals("0".repeat(40) + "FF00CA082107D002A00F280A5E01C201AE15", seven.substring(310))
        // 128 id bytes plus 12, plus 7 and plus 65 respectively.
        assertEquals(listOf(140, 135, 193), listOf(info, cf608, seven).map { it.length / 2 })

        assertEquals(10.0, ForreHelper.getWeightKg("E803"), 0.0)
        assertEquals(1000, ForreHelper.getWeightKgInt("E803"))
        assertEquals(1_700_000_000_000, ForreHelper.getTimeL("00F15365"))
        assertEquals(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(1_700_000_000_000)), ForreHelper.getTime("00F15365"))
        assertEquals(513, ForreHelper.getImpedance("01020000"))
        assertEquals(listOf(0, 0, 72), listOf("00", "FF", "48").map { ForreHelper.getHeartRate(it) })
        assertEquals(PPUnitType.Unit_LB, ForreHelper.getPpUnitType("E8030000000001"))
        assertEquals("7017", ForreHelper.weightKgToHex(60.0))
    }
}
