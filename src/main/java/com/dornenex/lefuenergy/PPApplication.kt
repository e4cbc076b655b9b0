/*
 * Runs once at process start: SettingManager first, then the Bluetooth SDK with debug output, key,
 * secret and config name, and then the calculation SDK.
 */
package com.dornenex.lefuenergy

import android.app.Application
import com.dornenex.ppcalculate.PPCalculateKit
import com.norveto.ppscale.PPBluetoothKit

class PPApplication : Application() {
    companion object {
        const val appKey = "YOUR_APP_KEY"
        const val appSecret = "YOUR_APP_SECRET"
    }

    override fun onCreate() {
        super.onCreate()
        SettingManager.get(this)
        PPBluetoothKit.setDebug(true)
        PPBluetoothKit.initSdk(this, appKey, appSecret, "lefu.config")
        PPCalculateKit.initSdk(this)
    }
}
