/*
 * Each item composable takes the 8-electrode form's MutableState holders and passes them on
 * unchanged, so Calculate8ScreenRow and Calculate8ScreenCalculateButton work on the same state the
 * caller owns. The accessors only go through .value, so a read made during composition subscribes
 * to that state and a write recomposes its readers.
 */
package com.dornenex.lefuenergy

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dornenex.ppbase.PPScaleDefine

/* The items of Calculate8Screen and the state accessors its row and button read through. */

@Composable
fun Calculate8ScreenTitle(title: String) {
    Text(title)
}

/**
 * Shows the device name and weight from their states; this item only reads them.
 */
@Composable
fun LazyItemScope.Calculate8ScreenDeviceItem(deviceName: MutableState<String>, weight: MutableState<String>) {
    Column(modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp)) {
        Text(deviceName.value, style = MaterialTheme.typography.titleMedium)
        Text("weight: ${weight.value} kg")
    }
}

@Composable
fun LazyItemScope.Calculate8ScreenBodyItem(
    height: MutableState<String>,
    age: MutableState<String>,
    sex: MutableState<String>
) {
    with(Calculate8ScreenRow(height, age, sex)) { invoke() }
}

@Composable
fun LazyItemScope.Calculate8ScreenCalculateItem(
    selected: PPScaleDefine.PPDeviceCalcuteType,
    onCalculate: (UiState) -> Unit,
    deviceName: MutableState<String>,
    sex: MutableState<String>,
    height: MutableState<String>,
    age: MutableState<String>,
    weight: MutableState<String>,
    z100: MutableState<SnapshotStateList<Pair<String, String>>>,
    z20: MutableState<SnapshotStateList<Pair<String, String>>>
) {
    // The selected type arrives as a plain value rather than a state, so a new selection reaches
    // the button only through recomposition.
    with(Calculate8ScreenCalculateButton(selected, onCalculate, deviceName, sex, height, age, weight, z100, z20)) { invoke() }
}

internal fun readDeviceName(deviceName: MutableState<String>): String = deviceName.value
internal fun readSex(sex: MutableState<String>): String = sex.value
/**
 * Writers exist only for sex, height and age. Device name, weight and the two impedance lists have
 * readers only.
 */
internal fun writeSex(sex: MutableState<String>, value: String) { sex.value = value }
internal fun readHeight(height: MutableState<String>): String = height.value
internal fun writeHeight(height: MutableState<String>, value: String) { height.value = value }
internal fun readAge(age: MutableState<String>): String = age.value
internal fun writeAge(age: MutableState<String>, value: String) { age.value = value }
internal fun readWeight(weight: MutableState<String>): String = weight.value
/**
 * Returns the held list itself, so changes made to it change the form's impedance entries.
 */
internal fun readZ100(z100: MutableState<SnapshotStateList<Pair<String, String>>>) = z100.value
internal fun readZ20(z20: MutableState<SnapshotStateList<Pair<String, String>>>) = z20.value

internal object Calculate8ScreenLabels {
    /**
     * Typed as RowScope content so it can be passed straight to a button as its content, showing
     * ButtonLabel.
     */
    val calculateButton: @Composable RowScope.() -> Unit = { ButtonLabel() }
}
