/*
 * A kilogram value and a percentage, each null unless given.
 */
package com.dornenex.lefuenergy

data class Segment(
    val kg: Float? = null,
    val pct: Float? = null
)
