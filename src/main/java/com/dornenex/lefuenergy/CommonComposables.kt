/*
 * Provides stateless composables that only render their arguments. A tap on a device card is their
 * only input, and it goes to the caller's onClick.
 */
package com.dornenex.lefuenergy

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dornenex.ppbase.PPDeviceModel

/* Small pieces the screens share. */

@Composable
fun SectionHeader(title: String) {
    // Full width with 16dp side padding, the same inset PPBodyFatRow uses, so headers line up with
    // their rows.
    Text(
        text = title,
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)
    )
}

@Composable
fun PPBodyFatRow(key: String, value: String) {
    // The key takes all the width the value leaves, which pushes the value to the right edge.
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
        Text(key, modifier = Modifier.weight(1f))
        Text(value)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommTopAppBar(title: String) {
    TopAppBar(title = { Text(title) })
}

@Composable
fun BodyDataStateTitle(title: String) {
    Text(title)
}

@Composable
fun DeviceItem(device: PPDeviceModel, onClick: () -> Unit) {
    // The whole card is the tap target. MAC and RSSI are printed as the model holds them.
    ElevatedCard(modifier = Modifier.fillMaxWidth(), onClick = onClick) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(device.deviceName, style = MaterialTheme.typography.titleMedium)
            Text("MAC: ${device.deviceMac}", style = MaterialTheme.typography.bodySmall)
            Text("RSSI: ${device.rssi}", style = MaterialTheme.typography.bodySmall)
        }
    }
}
