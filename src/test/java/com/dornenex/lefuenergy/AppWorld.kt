package com.dornenex.lefuenergy

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.dornenex.bluetooth.library.BluetoothClient
import com.dornenex.bluetooth.library.SimulatedScale
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/**
 * The app's world in tests and the start: the simulated scales, the permissions a user grants,
 * and the app started from its launcher activity.
 */
object AppWorld {
    fun reset(vararg scales: SimulatedScale) {
        BluetoothClient.clearScales()
        BluetoothClient.writes().clear()
        BluetoothClient.setWriteListener(null)
        BluetoothClient.setBluetoothOpened(true)
        scales.forEach { BluetoothClient.addScale(it) }
    }

    fun grantPermissions() {
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION
        )
    }

    /**
     * Runs the main looper until condition holds (answers from other threads post to it).
     */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private val started = mutableListOf<ActivityController<*>>()

    /**
     * Builds and starts an activity; [destroyAll] ends it, so that no screen of an earlier test
     * stays composed and observes the app's shared states.
     */
    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { started += it }.setup().get()

    fun destroyAll() {
        started.forEach { runCatching { it.pause().stop().destroy() } }
        started.clear()
    }

    fun startMain(payload: String = "{\"id\":7,\"name\":\"Ann\"}"): MainActivity =
        launch(MainActivity::class.java, Intent().putExtra("payload", payload))

    /**
     * Launches the activity that activity started last, as Android would.
     */
    fun <T : Activity> follow(activity: Activity, type: Class<T>): T {
        val intent = shadowOf(activity).nextStartedActivity
        check(intent?.component?.className == type.name) { "expected ${type.name}, got $intent" }
        val next = launch(type, intent)
        shadowOf(Looper.getMainLooper()).idle()
        return next
    }
}
