package com.dornenex.lefuenergy

import com.eclipsesource.json.JsonObject

/**
 * One saved measurement: the user's id and name, its time (yyyyMMdd_HHmmss_SSS), the device type
 * (0 four electrodes, 1 eight) and the stored inputs.
 */
data class RecordData(
    val id: String,
    val time: String,
    val user: String,
    val type: Int,
    val data: JsonObject
)
