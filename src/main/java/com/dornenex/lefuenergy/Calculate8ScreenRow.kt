/*
 * Lays out the height, age and gender inputs side by side as one lazy-list item, each an
 * OutlinedNumberField bound to its own string state holder, then adds 12 dp of vertical space.
 * Each field's value comes from a read helper during composition and its edits go back through the
 * matching write helper, so typing updates the holder and recomposes the row.
 */
package com.dornenex.lefuenergy

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * Row with the height, age and gender number fields, followed by a spacer.
 */
internal class Calculate8ScreenRow(
    private val heightState: MutableState<String>,
    private val ageState: MutableState<String>,
    private val sexState: MutableState<String>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Weight 1 on each field splits the width into three equal columns with 12 dp gaps, and
        // top alignment keeps the fields level even if their labels wrap differently.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Height
            val heightState = this@Calculate8ScreenRow.heightState
            val heightValue = readHeight(heightState)
            // The holder is copied into a local first, so the callback captures the state itself
            // rather than the class instance; with no remember keys the first lambda is kept and
            // always writes to the holder captured then.
            val onHeightChange = remember { { v: String -> writeHeight(heightState, v) } }
            OutlinedNumberField(
                value = heightValue,
                onValueChange = onHeightChange,
                label = stringResource(R.string.height) + " " + stringResource(R.string.value_range_30_220),
                modifier = Modifier.weight(1f)
            )
            // Age
            val ageState = this@Calculate8ScreenRow.ageState
            val ageValue = readAge(ageState)
            val onAgeChange = remember { { v: String -> writeAge(ageState, v) } }
            OutlinedNumberField(
                value = ageValue,
                onValueChange = onAgeChange,
                label = stringResource(R.string.age) + " " + stringResource(R.string.value_range_age),
                modifier = Modifier.weight(1f)
            )
            // Gender
            val sexState = this@Calculate8ScreenRow.sexState
            val sexValue = readSex(sexState)
            val onSexChange = remember { { v: String -> writeSex(sexState, v) } }
            OutlinedNumberField(
                value = sexValue,
                onValueChange = onSexChange,
                label = stringResource(R.string.gender) + " " + stringResource(R.string.sex_normal),
                modifier = Modifier.weight(1f)
            )
        }
        // Separates this row from the next list item by 12 dp.
        Spacer(Modifier.height(12.dp))
    }
}
