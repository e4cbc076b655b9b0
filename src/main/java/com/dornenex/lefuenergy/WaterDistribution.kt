/*
 * Two kilogram values, ecwKg and icwKg, both null unless given.
 */
package com.dornenex.lefuenergy

data class WaterDistribution(
    val ecwKg: Float? = null,
    val icwKg: Float? = null
)
