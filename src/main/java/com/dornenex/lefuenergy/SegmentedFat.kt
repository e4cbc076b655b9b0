/*
 * One Segment for each of five regions, each empty by default.
 */
package com.dornenex.lefuenergy

data class SegmentedFat(
    val leftArm: Segment = Segment(),
    val rightArm: Segment = Segment(),
    val leftLeg: Segment = Segment(),
    val rightLeg: Segment = Segment(),
    val trunk: Segment = Segment()
)
