/*
 * Starts Calculate4ACActivitiy with a device name, weight and impedance in its intent and fills
 * the height, age and gender form. For each electrode mode picked from the dropdown, it presses
 * calculate, opens the detail activity that was launched and finds the expected body fat in the
 * report. All activities share one empty compose rule, so each detail screen is destroyed before
 * the next one is built.
 */
package com.dornenex.lefuenergy

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class Calculate4ACActivitiyTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun eachProductCalculatesItsOwnBodyData() {
        // setup() runs the activity through resume, so its compose content is in the rule's tree
        // before the checks.
        val activity = Robolectric.buildActivity(Calculate4ACActivitiy::class.java, Intent()
            .putExtra(Calculate4ACActivitiy.EXTRA_DEVICE_NAME, "CF577_Torre")
            .putExtra(Calculate4ACActivitiy.EXTRA_WEIGHT_KG, 70.0)
            .putExtra(Calculate4ACActivitiy.EXTRA_IMPEDANCE, 500L)).setup().get()
        compose.onNodeWithText("CF577_Torre").assertExists()
        compose.onNodeWithText("weight: 70.0 kg").assertExists()
        compose.onNodeWithText("impedance: 500 Ω").assertExists()
        compose.onNodeWithText("Height (30-220 cm)").performTextInput("170")
        compose.onNodeWithText("Age (10-99)").performTextInput("30")
        compose.onNodeWithText("Gender (0 female, 1 male)").performTextInput("1")

        // Body fat of 70 kg, 500 Ω, 170 cm, 30 years, male: Kushner, Sun, then Deurenberg (no impedance).
        val labels = listOf("4-electrode AC", "4-electrode AC, 2 channels", "4-electrode DC")
        // The map iterates in insertion order, so each pass switches to a different label, and the
        // last pass returns to the label shown at the start.
        val fat = mapOf(labels[1] to "24.5%", labels[2] to "19.8%", labels[0] to "24.6%")
        // The dropdown's field shows the current label, so that text is the node to click to open
        // the menu.
        var shown = labels[0]
        for ((label, expected) in fat) {
            compose.onNode(hasText(shown) and hasClickAction()).performClick()
            // The popup ancestor picks the menu item rather than the field that shows the same
            // label.
            compose.onNode(hasText(label) and hasAnyAncestor(isPopup())).performClick()
            shown = label
            compose.onNodeWithText("计算").performClick()

            // Takes the intent that the calculate click started and removes it from the queue, so
            // the next pass sees only its own intent.
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(BodyDataDetailActivity::class.java.name, intent.component?.className)
            val detail = Robolectric.buildActivity(BodyDataDetailActivity::class.java, intent).setup()
            shadowOf(Looper.getMainLooper()).idle()
            // The report's container is the scroll node that holds 体测报告. Scrolling brings the 体脂率
            // row into the tree before its value is checked.
            compose.onNode(hasScrollToNodeAction() and hasAnyDescendant(hasText("体测报告"))).performScrollToNode(hasText("体脂率"))
            compose.onNodeWithText(expected).assertExists()
            // Without this, the next pass would find two report containers, and onNode would fail
            // on the duplicate.
            detail.pause().stop().destroy()
        }
    }
}
