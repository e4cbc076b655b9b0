/*
 * Carries one set of optional metabolism and weight figures as a value type.
 */
package com.dornenex.lefuenergy

/**
 * Every field defaults to null, so an unset figure stays distinct from zero.
 */
data class MetabolismEnergy (
    val bmrKcal: Int? = null,
    val dciKcal: Int? = null,
    val standardWeightKg: Float? = null,
    val idealWeightKg: Float? = null,
    val weightAdjustKg: Float? = null,
    val fatAdjustKg: Float? = null
)
