/*
 * Holds one body fat report as six sections, each defaulted so BodyFatReport() needs no arguments.
 */
package com.dornenex.lefuenergy

data class BodyFatReport(
    val basic: BasicInfo = BasicInfo(),
    val composition: BodyComposition = BodyComposition(),
    val metabolism: MetabolismEnergy = MetabolismEnergy(),
    val water: WaterDistribution = WaterDistribution(),
    val fatSeg: SegmentedFat = SegmentedFat(),
    val muscleSeg: SegmentedMuscle = SegmentedMuscle()
)
