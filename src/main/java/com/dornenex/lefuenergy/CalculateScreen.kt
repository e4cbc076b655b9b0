/*
 * Lays out the 4-electrode form as a Scaffold. The top bar holds the title and a full-width button
 * that opens a dropdown of product labels, and the body comes from CalculateScreenContent. The
 * screen itself keeps only the menu's open flag. Every form change leaves through onFieldChange as
 * a reducer.
 */
package com.dornenex.lefuenergy

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dornenex.lefuenergy.Calculate4ACActivitiy.CalculateUiState

/**
 * The 4-electrode form: the product chosen from items, then CalculateScreenContent.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CalculateScreen(
    uiState: CalculateUiState,
    onDismiss: () -> Unit,
    onFieldChange: ((CalculateUiState) -> CalculateUiState) -> Unit,
    items: List<String>,
    onCalculate: (CalculateUiState) -> Unit,
    title: String
) {
    var expanded by remember { mutableStateOf(false) }
    Scaffold(
        topBar = {
            Column {
                CenterAlignedTopAppBar(title = { Text(title) })
                Box(modifier = Modifier.padding(horizontal = 16.dp)) {
                    OutlinedButton(onClick = { expanded = true }, modifier = Modifier.fillMaxWidth()) {
                        // An index outside items shows an empty label instead of throwing; with
                        // three items, index 3 shows "".
                        Text(items.getOrElse(uiState.selectedIndex) { "" })
                    }
                    // Dismissing closes the menu and still calls onDismiss, with the selection
                    // unchanged.
                    DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false; onDismiss() }) {
                        items.forEachIndexed { index, label ->
                            DropdownMenuItem(
                                text = { Text(label) },
                                onClick = {
                                    expanded = false
                                    onFieldChange { it.copy(selectedIndex = index) }
                                })
                        }
                    }
                }
            }
        },
        content = { CalculateScreenContent(uiState, onFieldChange, onCalculate)(it) }
    )
}

/**
 * Shows the name, weight and impedance exactly as the text the state holds, without reformatting.
 */
@Composable
fun CalculateHeader(uiState: CalculateUiState) {
    Column(modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp)) {
        Text(uiState.deviceName, style = MaterialTheme.typography.titleMedium)
        Text("weight: ${uiState.weight} kg")
        Text("impedance: ${uiState.impedance} Ω")
    }
}

@Composable
fun ButtonLabel() {
    Text("计算")
}
