package com.dornenex.lefuenergy

import android.content.Context

/**
 * The app's settings, kept in SharedPreferences "setting": "server_url" is the device
 * configuration server, "http://host:port/".
 */
class SettingManager private constructor(context: Context) {
    private val preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE)

    val serverUrl: String get() = preferences.getString("server_url", "") ?: ""

    companion object {
        @Volatile
        var instance: SettingManager? = null
            private set

        /**
         * The settings of context's application, which become the ones NetUtil reads.
         */
        fun get(context: Context): SettingManager =
            SettingManager(context.applicationContext).also { instance = it }
    }
}
