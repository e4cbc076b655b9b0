/*
 * Pairs a text label with a device calculation type.
 */
package com.dornenex.lefuenergy

import com.dornenex.ppbase.PPScaleDefine

data class ProductOption(val label: String, val type: PPScaleDefine.PPDeviceCalcuteType)
