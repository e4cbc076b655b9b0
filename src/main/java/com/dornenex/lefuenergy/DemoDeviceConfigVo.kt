package com.dornenex.lefuenergy

/**
 * The device configuration server's answer: code 200 and, in msg, the device configuration JSON.
 */
class DemoDeviceConfigVo {
    var code: Int = 0
    var msg: String? = null
}
