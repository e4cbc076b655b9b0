/*
 * Holds a body-composition breakdown as one immutable value; six measures come as a kilogram
 * figure plus a matching percentage, while visceral fat is an integer level.
 */
package com.dornenex.lefuenergy

/**
 * Each field defaults to null, so a partial result stays representable and copy can fill values
 * later.
 */
data class BodyComposition(
    val bodyFatKg: Float? = null,
    val bodyFatPct: Float? = null,
    val subcutaneousFatKg: Float? = null,
    val subcutaneousFatPct: Float? = null,
    val visceralFatLevel: Int? = null,
    val fatFreeMassKg: Float? = null,
    val totalMuscleKg: Float? = null,
    val totalMusclePct: Float? = null,
    val skeletalMuscleKg: Float? = null,
    val skeletalMusclePct: Float? = null,
    val bodyWaterKg: Float? = null,
    val bodyWaterPct: Float? = null,
    val proteinKg: Float? = null,
    val proteinPct: Float? = null,
    val mineralsKg: Float? = null,
    val boneKg: Float? = null,
    val cellMassKg: Float? = null,
)
