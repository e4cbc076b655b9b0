/*
 * Starts the scan screen among simulated scales chosen to test its filter: two known names in
 * range, a known name too weak at -90 dBm, and an unknown name. It checks that each accepted scale
 * is listed once across repeated advertisements, that the refresh button clears the list and
 * rescans, and that Bluetooth on and off raise toasts. It also checks the timed-out state when
 * nothing is found, and that only a Torre scale opens the device screen.
 */
package com.dornenex.lefuenergy

import android.os.Looper
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dornenex.bluetooth.library.BluetoothClient
import com.dornenex.bluetooth.library.SimulatedScale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScanDeviceListActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Builds a fresh world with four scales, then the scan screen. Idling runs the scan's first
     * results into the list.
     */
    private fun scan(): ScanDeviceListActivity {
        AppWorld.reset(
            SimulatedScale("CF:E7:00:00:00:01", "CF568_Torre", -55, ByteArray(0)),
            SimulatedScale("CF:E7:00:00:00:02", "CF539_Borre", -70, ByteArray(0)),
            SimulatedScale("CF:E7:00:00:00:03", "CF577_Torre", -90, ByteArray(0)),
            SimulatedScale("AA:00:00:00:00:04", "Kitchen", -40, ByteArray(0))
        )
        val activity = Robolectric.buildActivity(ScanDeviceListActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun listsEachAcceptedScaleOnceAndRescans() {
        scan()
        // The scales advertise again a second later: still one entry each.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Both accepted scales, at -55 and -70 dBm, are listed exactly once each.
        compose.onAllNodesWithText("CF568_Torre").assertCountEquals(1)
        compose.onAllNodesWithText("CF539_Borre").assertCountEquals(1)
        compose.onAllNodesWithText("CF577_Torre").assertCountEquals(0) // below -80 dBm
        compose.onAllNodesWithText("Kitchen").assertCountEquals(0) // not a known scale
        // The scan reports that it is done.
        compose.onNodeWithText("掃描完成").assertExists()

        // The refresh button searches again: the scale now in range shows, the previous list goes.
        AppWorld.reset(SimulatedScale("CF:E7:00:00:00:03", "CF577_Torre", -60, ByteArray(0)))
        // The world now holds only CF577_Torre at -60 dBm, above the -80 limit.
        compose.onNodeWithContentDescription("重新掃描").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        compose.onAllNodesWithText("CF577_Torre").assertCountEquals(1)
        // The previous results are cleared before the new search.
        compose.onAllNodesWithText("CF568_Torre").assertCountEquals(0)

        BluetoothClient.setBluetoothOpened(false)
        // Switching Bluetooth off or on raises a toast each time.
        assertEquals("Bluetooth is off", ShadowToast.getTextOfLatestToast())
        BluetoothClient.setBluetoothOpened(true)
        assertEquals("Bluetooth is on", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aSearchThatFindsNothingEndsWithItsStateAndTheRefreshButton() {
        // Only an unknown name advertises, so the search finds nothing.
        AppWorld.reset(SimulatedScale("AA:00:00:00:00:04", "Kitchen", -40, ByteArray(0)))
        Robolectric.buildActivity(ScanDeviceListActivity::class.java).setup()
        // 301 simulated seconds let the scan run into its timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301))
        compose.onNodeWithText("Bluetooth: scan timed out").assertExists()
        // The refresh button stays available to search again.
        compose.onNodeWithContentDescription("重新掃描").assertExists()
    }

    @Test
    fun tappingATorreScaleOpensItsDeviceScreen() {
        val activity = scan()
        compose.onNodeWithText("CF539_Borre").performClick()
        // CF539_Borre is listed, but tapping it starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)
        compose.onNodeWithText("CF568_Torre").performClick()
        assertEquals(PeripheralTorreActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // The device screen gets the model of the tapped scale, address included.
        assertEquals("CF:E7:00:00:00:01", PeripheralTorreActivity.deviceModel?.deviceMac)
    }
}
