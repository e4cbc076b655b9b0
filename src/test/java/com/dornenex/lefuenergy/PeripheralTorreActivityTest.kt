/*
 * Drives PeripheralTorreActivity against a simulated scale whose notification, command and
 * device-information characteristics AppWorld serves. Readings are pushed with scale, writes are
 * answered by answer, and the screen's printed lines are found by scrolling its list. The tests
 * follow locked readings through the form to the detail, state and 4-electrode calculator screens.
 * They then check the detail screen's copy, status and save buttons, the unit command, user OTA
 * and DFU. Screens stay composed until tearDown destroys them, so lookups take the last matching
 * node.
 */
package com.dornenex.lefuenergy

import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.dornenex.bluetooth.library.BluetoothClient
import com.dornenex.bluetooth.library.SimulatedScale
import com.dornenex.ppcalculate.PPBodyFatModel
import com.norveto.ppscale.PPBluetoothKit
import com.norveto.ppscale.business.ble.profile.BleProfileHelper.uuid16
import com.norveto.ppscale.util.ByteUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class PeripheralTorreActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Destroys every activity the test launched, so none carries over into the next test.
     */
    @After
    fun tearDown() = AppWorld.destroyAll()

    /**
     * One address shared by the simulated scale, the device model, and every delivery and write
     * listener below.
     */
    private val mac = "CF:E7:00:00:00:01"
    /** The lines the newest device screen printed. */
    private fun printed(vararg lines: String) = lines.forEach {
        // Scrolls the newest scrollable list until each line is composed. performScrollToNode
        // fails when no such text exists, so this also asserts that the line was printed.
        compose.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText(it))
    }


    /** The device screen of a simulated scale: Torre channels FFF1-3, command channels FFB1-3, device information. */
    private fun open(name: String, firmware: String? = "1.0.0"): PeripheralTorreActivity {
        AppWorld.reset(SimulatedScale(mac, name, -50, ByteArray(0)).apply {
            listOf(0xFFF1, 0xFFF2, 0xFFF3).forEach { addCharacteristic(uuid16(0xFFF0), uuid16(it), 0x10) }
            listOf(0xFFB1, 0xFFB2, 0xFFB3).forEach { addCharacteristic(uuid16(0xFFB0), uuid16(it), 0x1A) }
            addCharacteristic(uuid16(0x180A), uuid16(0x2A24), 2).setReadValue(uuid16(0x2A24), "CF5".toByteArray())
            // Without a firmware value, the 2A26 characteristic is left out; the DFU test uses
            // this for a device whose version is unknown.
            firmware?.let { addCharacteristic(uuid16(0x180A), uuid16(0x2A26), 2).setReadValue(uuid16(0x2A26), it.toByteArray()) }
        })
        // User id 7 and the name Ann reach the reading's user model and the saved records.
        JsonBus.json = """{"id":7,"name":"Ann"}"""
        // The screen takes its device from this static field, so it is set before launch.
        PeripheralTorreActivity.deviceModel = PPBluetoothKit.createDeviceModel(name, mac)
        // Idling runs the work the launch posted to the main looper before the first reading is
        // sent.
        return AppWorld.launch(PeripheralTorreActivity::class.java)
            .also { shadowOf(Looper.getMainLooper()).idle() }
    }

    /**
     * Pushes hex bytes as a notification on the FFF0 service. The assert fails the test when
     * deliver reports false.
     */
    private fun scale(character: Int, hex: String) =
        assertTrue(BluetoothClient.deliver(mac, uuid16(0xFFF0), uuid16(character), ByteUtil.stringToBytes(hex)))

    /** The scale answers writes that start with prefix on a characteristic. */
    private fun answer(vararg replies: Triple<Int, String, (String) -> Pair<Int, String>>) =
        BluetoothClient.setWriteListener { _, _, c, v ->
            val hex = ByteUtil.byteToString(v)
            // The first reply whose characteristic and hex prefix both match wins. Its function
            // gets the written hex and returns the characteristic and hex to notify with. A write
            // with no match gets no answer.
            replies.firstOrNull { uuid16(it.first) == c && hex.startsWith(it.second) }?.let { reply ->
                reply.third(hex).let { (character, answer) -> scale(character, answer) }
            }
        }

    /** The newest screen's node with this text (earlier screens stay composed). */
    private fun node(text: String) = compose.onAllNodesWithText(text).onLast()

    private fun form(height: String, age: String, sex: String) {
        node("Height (30-220 cm)").performTextInput(height)
        node("Age (10-99)").performTextInput(age)
        node("Gender (0 female, 1 male)").performTextInput(sex)
        // 计算 runs the calculation and starts the next screen.
        node("计算").performClick()
    }

    @Test
    fun lockedReadingsGoThroughTheCalculatorsToTheDetailScreen() {
        // 8 electrodes: impedances at 20 kHz and 100 kHz (right arm, left arm, trunk, right leg, left leg), then the lock at 65.00 kg.
        val screen = open("CF568_Torre")
        scale(0xFFF3, "BF00" + "40010000400100001C000000FA000000FA000000")
        scale(0xFFF3, "BF01" + "2C0100002C01000019000000E6000000E6000000")
        scale(0xFFF3, "CF00006419000000000000")
        compose.onNodeWithText("weight: 65.0 kg").assertExists()
        form("175", "30", "1")
        // The calculation opens the detail screen from the device screen itself.
        assertEquals(BodyDataDetailActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        val reading = DataUtil.bodyBaseModel!!
        // weight 6500 is 65.00 kg in hundredths. Height, age and sex come from the form, and
        // userID 7 comes from the JsonBus user.
        assertEquals(listOf(6500, 25L, 28L, 175, 30, "PPUserGenderMale", "7"), with(reading) {
            listOf(weight, z100KhzTrunkEnCode, z20KhzTrunkEnCode, userModel.userHeight, userModel.age, userModel.sex.name, userModel.userID)
        })
        // The segment results come from the 8-electrode impedances.
        assertTrue(DataUtil.bodyDataModel!!.ppBodyFatKgTrunk > 0f)

        // 4 electrodes: the lock (70.00 kg, 500 Ω at bytes 5-8) opens the 4-electrode form with the reading.
        val four = open("CF577_Torre")
        scale(0xFFF3, "CF0000581BF40100000000")
        // The 4-electrode lock starts Calculate4ACActivitiy, and follow builds that activity from
        // the started intent.
        val calculator = AppWorld.follow(four, Calculate4ACActivitiy::class.java)
        node("weight: 70.0 kg").assertExists()
        node("impedance: 500 Ω").assertExists()
        form("180", "35", "1")
        assertEquals(BodyDataDetailActivity::class.java.name, shadowOf(calculator).nextStartedActivity.component?.className)
        // The calculator keeps the locked 70 kg and gives 16.6% fat for 180 cm, 35 years, male.
        assertEquals(listOf(70.0f, 16.6f), with(DataUtil.bodyDataModel!!) { listOf(ppWeightKg, ppFat) })
    }

    @Test
    fun theDetailScreenCopiesShowsStatusAndSavesRecords() {
        val screen = open("CF568_Torre")
        // Only the BF01 frame is sent before the lock, yet the form still reaches the detail
        // screen.
        scale(0xFFF3, "BF01" + "2C0100002C01000019000000E6000000E6000000")
        scale(0xFFF3, "CF0000C819000000000000")
        form("175", "30", "1")
        val detail = AppWorld.follow(screen, BodyDataDetailActivity::class.java)
        // The buttons sit below the report, so the detail screen's list is scrolled to them first.
        compose.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText("Copy data"))
        compose.onNodeWithText("Copy data").performClick()
        val clip = ApplicationProvider.getApplicationContext<Application>().getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        // The copied text includes the segment fat section.
        assertTrue(clip.getItemAt(0).text.contains("[节段脂肪]"))
        compose.onNodeWithText("Body data status").performClick()
        assertEquals(BodyDataStateActivity::class.java.name, shadowOf(detail).nextStartedActivity.component?.className)

        // Reads the stored list afresh on each call, giving [] when nothing is stored yet.
        val stored = { ApplicationProvider.getApplicationContext<Application>().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("data", "[]")!! }
        val before = com.eclipsesource.json.Json.parse(stored()).asArray().size()
        compose.onNodeWithText("保存").performClick()
        // Saving returns to the device screen.
        assertEquals(PeripheralTorreActivity::class.java.name, shadowOf(detail).nextStartedActivity.component?.className)
        // Saving the same reading a second time stores a second record.
        compose.onNodeWithText("保存").performClick()
        val records = com.eclipsesource.json.Json.parse(stored()).asArray()
        assertEquals(before + 2, records.size())
        // The first new record carries the JsonBus user, id 7 and Ann, with type 1 for this
        // 8-electrode scale.
        assertEquals(listOf("7", "Ann", 1), records[before].asObject().let { listOf(it.getString("id", ""), it.getString("name", ""), it.getInt("type", -1)) })
    }

    @Test
    fun theStateScreenNamesTheValues() {
        open("CF577_Torre")
        // Uses the reading left by open when there is one. Otherwise it builds a 70 kg, 500 Ω
        // reading, with weight in hundredths of a kilogram.
        DataUtil.bodyDataModel = PPBodyFatModel(DataUtil.bodyBaseModel ?: com.dornenex.ppbase.PPBodyBaseModel().apply {
            weight = 7000; impedance = 500
            deviceModel = PPBluetoothKit.createDeviceModel("CF577_Torre", mac)
            userModel = DataUtil.userModel("1", "175", "30")
        })
        AppWorld.launch(BodyDataStateActivity::class.java)
        // Substring matching lets the check ignore the rest of the long state text.
        compose.onNodeWithText("体重:70.0kg standTile:标准", substring = true).assertExists()
        // Without a model, the state text is a single dash.
        assertEquals("—", buildBodyStateText(null))
    }

    @Test
    fun setUnitWritesTheUnitCommand() {
        open("CF568_Torre")
        // The button writes the unit command straight away, with no reply needed from the scale.
        compose.onNodeWithText("Change unit").performClick()
        // FD00, unit 1 (lb), seven zero bytes and the XOR check byte.
        assertEquals("FD000100000000000000FC", ByteUtil.byteToString(BluetoothClient.writes().last().value))
        // The command goes to the FFB2 command channel, not to the Torre channels.
        assertEquals(uuid16(0xFFB2), BluetoothClient.writes().last().character)
        // The screen then prints that the unit was set.
        printed("setUnit Success")
    }

    @Test
    fun userOtaStartsOnlyOnANetwork() {
        open("CF568_Torre")
        // Sets two replies: a 47 write on FFF1 is answered 47020001, and an EF00 write on FFB2 is
        // answered EF00 on FFB1.
        answer(Triple(0xFFF1, "47", { _ -> 0xFFF1 to "47020001" }), Triple(0xFFB2, "EF00", { _ -> 0xFFB1 to "EF00" }))
        compose.onNodeWithText("Start user OTA").performClick()
        printed("The device has been connected to the network and the user upgrade has been initiated", "OTA start", "OTA success")

        // The same answer with a last byte of 00 instead of 01 makes the screen report that there
        // is no network.
        answer(Triple(0xFFF1, "47", { _ -> 0xFFF1 to "47020000" }))
        // Cleared so that the check below sees only this attempt's writes.
        BluetoothClient.writes().clear()
        compose.onNodeWithText("Start user OTA").performClick()
        printed("Please first equip the device with a network")
        // The upgrade never starts: no command reaches FFB2.
        assertTrue(BluetoothClient.writes().none { uuid16(0xFFB2) == it.character })
    }

    private fun pickFirmware(screen: PeripheralTorreActivity): String {
        // A zip with one 300-byte entry named fw/1.0.3.bin, a version above the scale's 1.0.0.
        val zip = File.createTempFile("dfu", ".zip").apply {
            ZipOutputStream(outputStream()).use { it.putNextEntry(ZipEntry("fw/1.0.3.bin")); it.write(ByteArray(300) { i -> i.toByte() }) }
        }
        // With all-files access the picker opens at once.
        ShadowEnvironment.addExternalDir("storage")
        // The button shows whole and readable inside the window.
        val label = compose.onAllNodesWithText("Start DFU", useUnmergedTree = true).onLast().fetchSemanticsNode().boundsInWindow
        // The label starts at or after the window's left edge, ends within its width and is wider
        // than 40 px.
        assertTrue(label.left >= 0f && label.right <= screen.window.decorView.width && label.width > 40f)
        node("Start DFU").performClick()
        // The picker is started for a result, and the test answers it with the zip's file Uri as
        // the picked file.
        val picker = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(zip)))
        return zip.path
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text takes its real width, as at the start
    fun aPickedFirmwareIsUpgradedWhenItsVersionIsNewer() {
        val screen = open("CF568_Torre")
        // Each 0B write on FFF2 is answered with 0B0200 followed by the write's third byte (hex
        // characters 4-5), echoed back.
        answer(Triple(0xFFF2, "0B", { hex -> 0xFFF2 to "0B0200" + hex.substring(4, 6) }))
        pickFirmware(screen)
        printed("firmwareVersion: 1.0.0", "DFU start", "DFU success")
        // More than two 0B writes were answered in turn, so the transfer went beyond its opening
        // commands.
        assertTrue(BluetoothClient.writes().count { it.character == uuid16(0xFFF2) && it.value[0] == 0x0B.toByte() } > 2)

        // A second screen, for a scale that has no firmware value.
        val unknown = open("CF568_Torre", firmware = null)
        pickFirmware(unknown)
        printed("deviceModel or firmwareVersion is null")
        // With the version unknown, nothing is written to FFF2.
        assertTrue(BluetoothClient.writes().none { it.character == uuid16(0xFFF2) })
    }
}
