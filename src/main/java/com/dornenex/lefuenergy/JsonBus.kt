package com.dornenex.lefuenergy

/**
 * The JSON payload the app was started with ({"id":…, "name":…}), shared by its screens.
 */
object JsonBus {
    var json: String = "{}"
}
