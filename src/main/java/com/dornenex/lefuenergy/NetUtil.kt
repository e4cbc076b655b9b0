package com.dornenex.lefuenergy

object NetUtil {
    /**
     * An app's device configuration on the server that SettingManager names; the app id follows.
     */
    val GET_SCALE_CONFIG: String get() = (SettingManager.instance?.serverUrl ?: "") + "openApi/device/config/"
}
