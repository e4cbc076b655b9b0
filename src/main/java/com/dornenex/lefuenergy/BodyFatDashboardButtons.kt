/*
 * Shows a full-width row of two equal-width buttons that pass their clicks to the copy and status
 * callbacks given when the class is built.
 */
package com.dornenex.lefuenergy

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class BodyFatDashboardButtons(
    private val onCopy: () -> Unit,
    private val onStatus: () -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            Button(
                onClick = { onCopy() },
                modifier = Modifier.weight(1f)
            ) {
                Text(bodyFatLabel(R.string.bodyfat_copy_data))
            }
            Button(
                onClick = { onStatus() },
                modifier = Modifier.weight(1f)
            ) {
                Text(statusLabels().status)
            }
        }
    }
}
