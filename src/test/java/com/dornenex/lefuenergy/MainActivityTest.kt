/*
 * Runs the start screen through AppWorld, against either a local configuration server or none.
 * With permissions and Bluetooth ready, the start fetches the device configuration, hands the user
 * JSON to JsonBus and opens the scan screen. Otherwise it asks for the missing permissions or for
 * Bluetooth to be turned on, and its button retries. A third case lowers SDK_INT to Android 11,
 * where only location is granted, and restores it afterwards.
 */
package com.dornenex.lefuenergy

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Build
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.dornenex.bluetooth.library.BluetoothClient
import com.dornenex.bluetooth.library.SimulatedScale
import com.dornenex.server.DeviceConfigServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Stores the configuration server's address under server_url in the setting preferences.
     * commit writes it before the activity starts.
     */
    private fun pointAt(url: String) {
        ApplicationProvider.getApplicationContext<Application>()
            .getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("server_url", url).commit()
    }

    @Test
    fun startFetchesTheDeviceConfigurationAndOpensTheScanScreen() {
        // CF599_Torre is known only to the server's configuration.
        val server = DeviceConfigServer("""[{"deviceName":"CF599_Torre","peripheralType":"PeripheralTorre","calcuteType":"PPDeviceCalcuteTypeAlternate"}]""")
        // The server is stopped in finally, so a failed assertion does not leave it running.
        server.start()
        try {
            AppWorld.reset(SimulatedScale("CF:E7:00:00:00:09", "CF599_Torre", -50, ByteArray(0)))
            pointAt(server.url())
            AppWorld.grantPermissions()
            // The argument is the user JSON that the start passes on; the next line checks that it
            // reached JsonBus unchanged.
            val main = AppWorld.startMain("""{"id":7,"name":"Ann"}""")
            assertEquals("""{"id":7,"name":"Ann"}""", JsonBus.json)
            // The configuration arrives asynchronously, so this waits until the kit can build a
            // model for the name that only the server knows.
            AppWorld.waitFor { com.norveto.ppscale.PPBluetoothKit.createDeviceModel("CF599_Torre", "m") != null }
            AppWorld.follow(main, ScanDeviceListActivity::class.java)
            compose.onNodeWithText("CF599_Torre").assertExists()
        } finally {
            server.stop()
        }
    }

    @Test
    fun withoutPermissionsOrBluetoothTheStartAsksForThem() {
        AppWorld.reset()
        // No config server answers: the start goes on with the shipped configuration.
        pointAt(DeviceConfigServer("[]").run { start(); stop(); url() })
        // Nothing is granted yet, so the start asks for permissions instead of scanning.
        val asking = AppWorld.startMain()
        val requested = shadowOf(asking).lastRequestedPermission.requestedPermissions.toList()
        assertTrue(requested.containsAll(listOf(android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT)))
        // The permission request shows up as a started activity with the platform's request
        // action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(asking).nextStartedActivity.action)
        assertTrue(com.norveto.ppscale.PPBluetoothKit.createDeviceModel("CF568_Torre", "m") != null)

        AppWorld.grantPermissions()
        // Permissions are granted but Bluetooth is off, so the start asks to enable it through an
        // activity started for a result.
        BluetoothClient.setBluetoothOpened(false)
        val off = AppWorld.startMain()
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(off).nextStartedActivityForResult.intent.action)

        // The retry button repeats the flow once Bluetooth is on.
        BluetoothClient.setBluetoothOpened(true)
        // Both started screens stay composed under the empty rule, so index 1 is the button on the
        // second screen.
        compose.onAllNodesWithText("Start scan")[1].performClick()
        // With Bluetooth on, the retry goes straight to the scan screen.
        assertEquals(ScanDeviceListActivity::class.java.name, shadowOf(off).nextStartedActivity.component?.className)
    }

    @Test
    fun belowAndroid12LocationIsEnoughToAskToEnableBluetooth() {
        AppWorld.reset()
        pointAt(DeviceConfigServer("[]").run { start(); stop(); url() })
        // Android 11 has no BLUETOOTH_CONNECT: only location is granted there
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
        try {
            // Only fine location is granted, with no Bluetooth permissions.
            shadowOf(ApplicationProvider.getApplicationContext<Application>())
                .grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
            BluetoothClient.setBluetoothOpened(false)
            val off = AppWorld.startMain()
            // Location alone passes the permission step on R, so the next request is the Bluetooth
            // one.
            assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(off).nextStartedActivityForResult.intent.action)
            compose.onNodeWithText("Start scan").performClick()
            // Bluetooth is still off, so the retry asks to enable it again.
            assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(off).nextStartedActivityForResult.intent.action)
        } finally {
            // SDK_INT is a static field, so it is restored even when an assertion fails.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM)
        }
    }
}
