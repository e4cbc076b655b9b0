/*
 * Renders the scan screen body from three MutableState holders owned by the caller. It shows a
 * status row with a spinner that fades in while scanning, a "No devices found" message when the
 * list is empty, and a lazily built list of DeviceItem rows otherwise. invoke reads each state's
 * value during composition, so writing a new value to any of them makes Compose redraw the
 * affected part. Tapping a row hands that row's device to the activity's navigateToPeripheral.
 */
package com.dornenex.lefuenergy

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dornenex.ppbase.PPDeviceModel

/**
 * Implementing the composable function type lets an instance be passed directly wherever a content
 * lambda taking PaddingValues is expected.
 */
class DeviceListScreenContent(
    private val scanningState: MutableState<Boolean>,
    private val statusTextState: MutableState<String>,
    private val deviceListState: MutableState<List<PPDeviceModel>>,
    private val activity: ScanDeviceListActivity
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(innerPadding: PaddingValues) {
        // innerPadding from the caller is applied first, and the fixed 16 dp and 12 dp margins are
        // added inside it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AnimatedVisibility(
                    visible = scanningState.value,
                    enter = fadeIn(),
                    exit = fadeOut(),
                    content = {
                        CircularProgressIndicator()
                    }
                )
                // The status is clipped to a single line with an ellipsis, so a long message
                // cannot make the row grow taller.
                Text(
                    text = statusTextState.value,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            Spacer(modifier = Modifier.height(12.dp))
            // The message and the list below never show together: the message fades out, while the
            // list appears without animation because it uses a plain if.
            AnimatedVisibility(
                visible = deviceListState.value.isEmpty(),
                enter = fadeIn(),
                exit = fadeOut(),
                content = {
                    Text(
                        text = "No devices found",
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            )
            if (deviceListState.value.isNotEmpty()) {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    contentPadding = PaddingValues(bottom = 96.dp)
                ) {
                    // The index is ignored, and each row's click lambda captures its own device.
                    itemsIndexed(deviceListState.value) { _, device ->
                        DeviceItem(
                            device = device,
                            onClick = { activity.navigateToPeripheral(device) }
                        )
                    }
                }
            }
        }
    }
}
