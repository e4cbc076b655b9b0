package com.dornenex.lefuenergy

import com.dornenex.ppbase.PPScaleDefine

/**
 * The 8-electrode form as text fields; z100 and z20 map a segment's name to its impedance.
 */
data class UiState(
    val name: String,
    val selectedType: PPScaleDefine.PPDeviceCalcuteType,
    val sex: String,
    val height: String,
    val age: String,
    val weight: String,
    val z100: Map<String, String>,
    val z20: Map<String, String>
)
