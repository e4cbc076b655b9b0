/*
 * Renders BodyDataDetailScreen with snapshot state for its text and its model, then checks the
 * heading, the one model section with its fields sorted by name, the copy and status buttons, and
 * the placeholder as that state changes. The host activity must be registered before the compose
 * rule starts, and the RuleChain below enforces that order.
 */
package com.dornenex.lefuenergy

import android.app.Application
import android.content.ClipboardManager
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.dornenex.ppbase.PPBodyBaseModel
import com.dornenex.ppbase.vo.PPUserGender
import com.dornenex.ppbase.vo.PPUserModel
import com.dornenex.ppcalculate.PPBodyFatModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BodyDataDetailScreenTest {
    /**
     * Not a rule itself: it runs only inside the chain below, after the host activity is
     * registered.
     */
    private val compose = createComposeRule()

    // The rule's host activity isn't in the app's manifest: registered before the rule starts it.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                val app = ApplicationProvider.getApplicationContext<Application>()
                shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
                // The compose rule's statement runs here, so its activity launch comes after the
                // registration above.
                base.evaluate()
            }
        }
    }.around(compose)

    /**
     * Vertical position of the single node with this text. fetchSemanticsNode fails the test if no
     * node or several nodes match, so each comparison also proves its label is unique.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun panelListsTheModelSortedAndTheButtonsCopyAndOpenStatus() {
        val base = PPBodyBaseModel()
        // Weight is kept in hundredths of a kilogram: 7000 is 70 kg, just as 6500 reads back as
        // 65.0 kg in the device screen test.
        base.weight = 7000
        base.userModel = PPUserModel.Builder().setSex(PPUserGender.PPUserGenderMale).setHeight(170).setAge(30).build()
        // Both values are snapshot state, so reassigning them later recomposes the screen in
        // place.
        var model by mutableStateOf<PPBodyFatModel?>(PPBodyFatModel(base))
        var text by mutableStateOf("body text")
        var copied = 0
        var status = 0
        compose.setContent { BodyDataDetailScreen(text, { copied++ }, { status++ }, model) }

        compose.onNodeWithText("体测数据").assertExists()
        // One section, the model's class, its fields sorted by name with two decimals.
        compose.onNodeWithText("PPBodyFatModel").assertExists()
        // Fields are in name order: ppAge before ppBMI before ppBMR, since 'A' < 'B' and 'I' <
        // 'R'.
        assertTrue(top("ppAge") < top("ppBMI") && top("ppBMI") < top("ppBMR"))
        // This is the BMI of 70 kg at 170 cm: 70 / 1.7² = 70 / 2.89 ≈ 24.2, printed with two
        // decimals.
        compose.onNodeWithText("24.20").assertExists()

        compose.onNodeWithText("复制").performClick()
        val clipboard = ApplicationProvider.getApplicationContext<Application>().getSystemService(ClipboardManager::class.java)!!
        // Besides calling its callback, the copy button puts the shown text on the system
        // clipboard.
        assertEquals("body text", clipboard.primaryClip!!.getItemAt(0).text.toString())
        compose.onNodeWithText("查看状态").performClick()
        // Each callback ran exactly once, one per click.
        assertEquals(1 to 1, copied to status)

        model = null
        compose.onNodeWithText("尚未有資料").assertExists()
        text = ""
        // The model is still null, yet an empty text removes the placeholder, so the placeholder
        // depends on the text being non-empty as well as on the null model.
        compose.onAllNodesWithText("尚未有資料").assertCountEquals(0)
    }
}
