package com.dornenex.lefuenergy

import kotlin.math.roundToInt

object UnitUtil {
    /**
     * Kilograms to the scale's weight value, hundredths of a kilogram.
     */
    fun getWeight(weightKg: Double): Int = (weightKg * 100).roundToInt()
}
