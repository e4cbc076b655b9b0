/*
 * Runs the app under Robolectric the way a user starts it: a DeviceConfigServer serves
 * stubs/device-config.json, simulated scales are loaded into BluetoothClient, and the "setting"
 * preferences point at that server. After permissions are granted, the launch is followed from the
 * main activity to ScanDeviceListActivity. Once Compose is idle, that activity's window is drawn
 * into a PNG and every semantics text on it is printed.
 */
package com.dornenex.lefuenergy

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import com.dornenex.bluetooth.library.BluetoothClient
import com.dornenex.server.DeviceConfigServer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The program's start (README): the app from its launcher activity, with the simulated scales of
 * stubs/simulated-scales.json and the device configuration server stand-in. It leaves a picture of
 * the screen it reaches in target/start.png and prints the texts on it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        // Started before the try so that the finally block stops it whatever the steps inside
        // throw; if reading the file or start() fails, there is nothing to stop.
        val server = DeviceConfigServer(File("stubs/device-config.json").readText()).apply { start() }
        try {
            AppWorld.reset()
            BluetoothClient.loadScales(File("stubs/simulated-scales.json"))
            ApplicationProvider.getApplicationContext<Application>()
                .getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("server_url", server.url()).commit()
            AppWorld.grantPermissions()
            val screen = AppWorld.follow(AppWorld.startMain(), ScanDeviceListActivity::class.java)
            // Lets pending recomposition and layout finish, so the drawn picture and the printed
            // texts show the same settled screen.
            compose.waitForIdle()
            val view = screen.window.decorView
            // The bitmap takes the decor view's measured size; Bitmap.createBitmap throws if
            // either side is zero.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val picture = File("target/start.png")
            picture.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screen: ${screen.javaClass.simpleName}, picture: ${picture.absolutePath}")
            // Texts are gathered depth-first, a node's own text before its children's; nodes
            // without a Text property add nothing.
            compose.onAllNodes(isRoot()).fetchSemanticsNodes().last().let { root ->
                fun texts(node: androidx.compose.ui.semantics.SemanticsNode): List<String> =
                    (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
                        node.children.flatMap { texts(it) }
                texts(root).forEach { println("text: $it") }
            }
        } finally {
            server.stop()
        }
    }
}
