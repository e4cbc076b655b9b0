/*
 * Builds the calculation input screen as a scrolling column with a header drawn from the current
 * state, a row of three numeric fields and a full-width button. Each field edit becomes an updater
 * that copies the state with one property replaced and is sent through onFieldChange. The button
 * sends the uiState given at construction to onCalculate. The class keeps no state of its own, so
 * new input appears only once the caller creates a new instance with the updated state.
 */
package com.dornenex.lefuenergy

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dornenex.lefuenergy.Calculate4ACActivitiy.CalculateUiState

/**
 * Implements a composable function type taking PaddingValues, but the Compose compiler gives the
 * class no bridge to that type: invoke it inside a content lambda. onFieldChange receives an
 * updater rather than a new state, so the caller applies it to its current state.
 */
class CalculateScreenContent(
    private val uiState: CalculateUiState,
    private val onFieldChange: (((CalculateUiState) -> CalculateUiState) -> Unit),
    private val onCalculate: (CalculateUiState) -> Unit
) : @Composable (PaddingValues) -> Unit {

    @Composable
    override fun invoke(innerPadding: PaddingValues) {
        // The scaffold insets are applied before fillMaxSize, and the 16 and 12 dp margins are
        // applied inside that area.
        LazyColumn(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .padding(horizontal = 16.dp, vertical = 12.dp)
        ) {
            item { CalculateHeader(uiState) }
            item {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // weight(1f) on all three fields splits the width left after the two 12 dp
                    // gaps equally, so a 360 dp row gives each field 112 dp. Each updater copies
                    // the state it receives instead of the captured uiState, so the other fields
                    // keep their latest values.
                    OutlinedNumberField(
                        uiState.height,
                        { v -> onFieldChange { it.copy(height = v) } },
                        "${stringResource(R.string.height)} ${stringResource(R.string.value_range_30_220)}",
                        modifier = Modifier.weight(1f)
                    )
                    OutlinedNumberField(
                        uiState.age,
                        { v -> onFieldChange { it.copy(age = v) } },
                        "${stringResource(R.string.age)} ${stringResource(R.string.value_range_age)}",
                        modifier = Modifier.weight(1f)
                    )
                    OutlinedNumberField(
                        uiState.sex,
                        { v -> onFieldChange { it.copy(sex = v) } },
                        "${stringResource(R.string.gender)} ${stringResource(R.string.sex_normal)}",
                        modifier = Modifier.weight(1f)
                    )
                }
                // The spacer sits in the same lazy item as the row, so it scrolls together with
                // the fields.
                Spacer(modifier = Modifier.height(12.dp))
            }
            item {
                // The click sends the uiState this instance was built with.
                Button(
                    onClick = { onCalculate(uiState) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 12.dp)
                ) {
                    ButtonLabel()
                }
            }
        }
    }
}
