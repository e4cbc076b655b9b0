package com.dornenex.lefuenergy

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.dornenex.bluetooth.library.SimulatedScale
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun startOpensTheScanScreenListingTheSimulatedScale() {
        AppWorld.reset(SimulatedScale("CF:E7:00:00:00:01", "CF568_Torre", -55, ByteArray(0)))
        AppWorld.grantPermissions()
        AppWorld.follow(AppWorld.startMain(), ScanDeviceListActivity::class.java)
        compose.onNodeWithText("CF568_Torre").assertExists()
        compose.onNodeWithText("MAC: CF:E7:00:00:00:01").assertExists()
    }
}
