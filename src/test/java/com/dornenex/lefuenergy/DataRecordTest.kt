/*
 * Seeds the stored record list with records of the signed-in user, another user and the guest
 * account, then opens the scan screen and its Records view. It checks the order of the rows, the
 * body fat chart, row colors, deletion from storage, and the detail dialog computed from each
 * record's stored data. Every record time is an offset in minutes from one Monday noon, so the
 * offsets alone decide the order.
 */
package com.dornenex.lefuenergy

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.assertCountEquals
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.DayOfWeek
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class DataRecordTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    // Monday noon of this week, so every record falls in the chart's first week.
    private val monday = LocalDateTime.now().with(DayOfWeek.MONDAY).withHour(12).withMinute(0)

    /**
     * Builds one stored record as JSON text. The time is this week's Monday plus the given
     * minutes, in yyyyMMdd_HHmmss_SSS form. data is spliced in raw after weightKg, so it must be
     * one or more complete key/value pairs.
     */
    private fun record(id: String, name: String, minutes: Long, type: Int, fat: Double, data: String) =
        """{"id":"$id","time":"${monday.plusMinutes(minutes).format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss_SSS"))}",
            "name":"$name","type":$type,"fat":$fat,"weight":70.0,"data":{"deviceName":"CF568_Torre","gender":1,"age":30,"heightCm":175,"weightKg":70.0,$data}}"""

    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun recordsOfTheUserAndGuestsWithChartDeleteAndDetail() {
        // Builds two impedance keys per segment, with the 20 kHz value 20 above the 100 kHz one;
        // for example, Trunk gives "z100Trunk":25,"z20Trunk":45.
        val segments = listOf("LeftArm" to 300, "RightArm" to 300, "Trunk" to 25, "LeftLeg" to 230, "RightLeg" to 230)
            .joinToString(",") { (part, z) -> "\"z100$part\":$z,\"z20$part\":${z + 20}" }
        val preferences = ApplicationProvider.getApplicationContext<Application>()
            .getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        // commit writes synchronously, so the list is stored before the activity starts reading
        // it.
        preferences.edit().putString("data", "[" + listOf(
            record("7", "Ann", 0, 0, 20.5, "\"impedance\":500"),
            record("8", "Bob", 90, 0, 30.0, "\"impedance\":450"),
            record("0", "Guests", 30, 0, 25.0, "\"impedance\":520"),
            record("7", "Ann", 60, 1, 22.0, segments)
        ).joinToString(",") + "]").commit()
        AppWorld.reset()
        // The signed-in user is id 7. Bob's record has id 8, and the guest record uses id 0.
        JsonBus.json = """{"id":7,"name":"Ann"}"""
        // The Records view starts closed; its close icon sets this back to false at the end.
        statusRecord.value = false
        Robolectric.buildActivity(ScanDeviceListActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()

        compose.onNodeWithText("Records").performClick()
        // Newest first; the other user's record isn't listed.
        assertTrue(top("Ann  八") < top("Guests  四"))
        // Rows are newest first: the type 1 Ann record (+60 min), then Guests (+30), then the type
        // 0 Ann record (+0).
        assertTrue(top("Guests  四") < top("Ann  四"))
        // Bob's record is the newest of all, yet it appears nowhere.
        compose.onAllNodesWithText("Bob", substring = true).assertCountEquals(0)
        compose.onNodeWithContentDescription("body fat", substring = true).assertExists()
        // An unselected guest row has no fill: its name must not take the page's background color.
        val guestName = mutableListOf<TextLayoutResult>()
        // GetTextLayoutResult hands over the laid-out text, whose style holds the color actually
        // drawn.
        compose.onNodeWithText("Guests  四").performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(guestName) }
        assertNotEquals(lightColorScheme().background, guestName.single().layoutInput.style.color)
        // The chart describes only Ann's fats, oldest first: 20.5 at +0, then 22.0 at +60. The
        // guest's 25.0 is left out.
        assertTrue(compose.onNodeWithContentDescription("body fat", substring = true).fetchSemanticsNode()
            .config[androidx.compose.ui.semantics.SemanticsProperties.ContentDescription].single().endsWith(": 20.5, 22.0"))

        // The Guests row's delete icon (the first icon closes the view).
        compose.onAllNodesWithContentDescription("Delete Icon")[2].performClick()
        // Deleting removes both the row and the record in the stored JSON.
        compose.onAllNodesWithText("Guests  四").assertCountEquals(0)
        assertFalse(preferences.getString("data", "")!!.contains("Guests"))

        // Details computed from the stored data: 70 kg at 175 cm is BMI 22.9.
        compose.onNodeWithText("Ann  四").performClick()
        // Tapping a row opens a dialog computed from the record's data object.
        compose.onNodeWithText("22.9").assertExists()
        // The type 0 record has no segment impedances, so no segment rows appear.
        compose.onAllNodesWithText("左臂脂肪").assertCountEquals(0)
        // The dialog's own delete icon closes the dialog.
        compose.onNode(hasContentDescription("Delete Icon") and hasAnyAncestor(isDialog())).performClick()
        compose.onNodeWithText("Ann  八").performClick()
        compose.onNode(hasScrollToNodeAction() and hasAnyAncestor(isDialog())).performScrollToNode(hasText("左臂脂肪"))
        // The dialog is scrolled until the left arm fat row is composed, then that row is checked.
        compose.onNodeWithText("左臂脂肪").assertExists()
        assertTrue(compose.onAllNodesWithText("kg / ", substring = true).fetchSemanticsNodes().isNotEmpty())
        // All five segments have both impedances, so no segment falls back to the -- / --
        // placeholder.
        compose.onAllNodesWithText("-- / --").assertCountEquals(0)
        compose.onNode(hasContentDescription("Delete Icon") and hasAnyAncestor(isDialog())).performClick()

        compose.onAllNodesWithContentDescription("Delete Icon")[0].performClick()
        // The first delete icon closes the Records view rather than deleting a row.
        assertFalse(statusRecord.value)
        // Closing the view takes its rows out of the tree.
        compose.onAllNodesWithText("Ann  八").assertCountEquals(0)
    }
}
