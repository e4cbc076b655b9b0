/*
 * Holds profile details and summary body scores together as one immutable value.
 */
package com.dornenex.lefuenergy

/**
 * Every field defaults to null, so callers may supply any subset.
 */
data class BasicInfo(
    val gender: String? = null,
    val age: Int? = null,
    val heightCm: Int? = null,
    val weightKg: Float? = null,
    val bmi: Float? = null,
    val bodyType: Int? = null,
    val bodyFatLevel: Int? = null,
    val bodyAge: Int? = null,
    val bodyScore: Int? = null,
    val healthLevel : Int? = null
)
