/*
 * Supplies a full-width list-item button that, when pressed, reads every Calculate8 input holder,
 * packs those values and the chosen calculation type into a UiState and hands it to the caller's
 * onCalculate callback. Field values are read at click time, not while composing.
 */
package com.dornenex.lefuenergy

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dornenex.ppbase.PPScaleDefine

/**
 * Calculate8 button that builds a UiState from the current field values and passes it to onCalculate.
 */
internal class Calculate8ScreenCalculateButton(
    private val selectedType: PPScaleDefine.PPDeviceCalcuteType,
    private val onCalculate: (UiState) -> Unit,
    private val deviceNameState: MutableState<String>,
    private val sexState: MutableState<String>,
    private val heightState: MutableState<String>,
    private val ageState: MutableState<String>,
    private val weightState: MutableState<String>,
    private val z100State: MutableState<SnapshotStateList<Pair<String, String>>>,
    private val z20State: MutableState<SnapshotStateList<Pair<String, String>>>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Remembered per selectedType and onCalculate, so recomposition reuses one click lambda
        // and a change to either key rebuilds it, while the state holders are read through the
        // captured properties each time it runs.
        val onCalculateClick = remember(selectedType, onCalculate) {
            {
                // The z100 and z20 readings are turned into maps here, so UiState receives keyed
                // values instead of the editable state lists.
                val uiState = UiState(
                    name = readDeviceName(deviceNameState),
                    selectedType = selectedType,
                    sex = readSex(sexState),
                    height = readHeight(heightState),
                    age = readAge(ageState),
                    weight = readWeight(weightState),
                    z100 = readZ100(z100State).toMap(),
                    z20 = readZ20(z20State).toMap()
                )
                onCalculate(uiState)
            }
        }
        // Fills the item width, leaves 12 dp below, and takes its content from the shared label
        // block.
        Button(
            onClick = onCalculateClick,
            modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
            content = Calculate8ScreenLabels.calculateButton
        )
    }
}
