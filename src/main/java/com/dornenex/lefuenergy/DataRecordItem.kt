/*
 * Renders one stored measurement record as a selectable list row that can also delete that record.
 * Content first decides whether the record is shown at all. It then highlights the row when the
 * record's time equals the time of the shared selection, and a tap writes the record into that
 * selection. Deleting rebuilds the shared JSON array without entries whose "time" matches, saves
 * it through the preferences manager under "data", and then replaces the shared array state. The
 * time string serves as the record's identity for both selecting and deleting.
 */
package com.dornenex.lefuenergy

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.eclipsesource.json.JsonArray
import com.eclipsesource.json.JsonObject

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * selectedData and jsonData are state held by the caller and shared with every row, so writes made
 * here reach the whole list.
 */
class DataRecordItem(
    private val record: RecordData,
    private val userId: Int,
    private val user: String,
    private val selectedData: MutableState<RecordData?>,
    private val manager: MyPreferencesManager,
    private val jsonData: MutableState<JsonArray>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // A guest record is labelled "Guests" and a record whose id string equals userId gets the
        // user's name; for example, userId 7 matches id "7".
        val nickName: String =
            if (record.user == "Guests") {
                "Guests"
            } else if (record.id == "$userId") {
                user
            } else {
                // Any other record emits nothing, which leaves it out of the list entirely.
                return
            }
        var selectedTime = selectedData.value?.time
        // A row counts as selected when its time string equals the selected record's time, so
        // records that share a time are highlighted together.
        val select = record.time == selectedTime
        // Type 1 gets one label and every other type value gets the other.
        val typeName = if (record.type == 1) "八" else "四"

        // The first color fills the row and the second colors its border.
        val rowColors = if (select) {
            Pair(
                MaterialTheme.colorScheme.secondary,
                MaterialTheme.colorScheme.primary
            )
        } else {
            Pair(
                Color.Transparent,
                MaterialTheme.colorScheme.background
            )
        }

        Box(
            modifier = Modifier
                .border(3.dp, rowColors.second, RoundedCornerShape(10.dp)),
            contentAlignment = Alignment.TopStart
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(rowColors.first)
                    .clip(RoundedCornerShape(10.dp))
                    .clickable {
                        // Storing the record makes every row that reads selectedData recompose,
                        // which moves the highlight to this row.
                        selectedData.value = record
                    }
                    .padding(8.dp)
                    .align(Alignment.CenterStart),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = "$nickName  $typeName",
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .weight(1.7f),
                    // A guest's name takes the background color on a selected row's fill only; an
                    // unselected row has none, so there it takes the page's text color.
                    color = if (nickName == "Guests")
                        if (select) MaterialTheme.colorScheme.background else MaterialTheme.colorScheme.onBackground
                    else
                        MaterialTheme.colorScheme.primary,
                    fontSize = 24.sp
                )

                Spacer(modifier = Modifier.width(16.dp))

                // Stored times must follow this pattern, because a string that does not parse
                // makes parse throw and the row cannot be drawn.
                val inputFormat = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault())
                val timeData: Date = inputFormat.parse(record.time)!!

                // The parsed time is re-rendered as a full date and time with unit characters for
                // display.
                val outputFormat = SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒", Locale.getDefault())
                val formattedTime = outputFormat.format(timeData)

                Text(
                    text = formattedTime,
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .weight(3.2f),
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 24.sp
                )

                Spacer(modifier = Modifier.width(16.dp))

                // The weights 1.7, 3.2 and 0.5 split the row width that the spacers leave between
                // the name, the time and this icon.
                Icon(
                    imageVector = Icons.Default.Delete,
                    contentDescription = "Delete Icon",
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .size(32.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.background)
                        .weight(0.5f)
                        .clickable {
                            // Drop this record from the stored list and persist the rest
                            val updatedDataArray = JsonArray()
                            // Each entry whose time differs from this record's time is kept, in
                            // its original order.
                            for (data in jsonData.value) {
                                val jsonObject: JsonObject = data.asObject()
                                val time = jsonObject.getString("time", "")
                                if (time != record.time)
                                    updatedDataArray.add(jsonObject)
                            }
                            // The remaining array is written out whole under "data" and replaces
                            // the previously saved list.
                            manager.saveData("data", updatedDataArray.toString())
                            // Assigning a new array instance, rather than changing the old one,
                            // triggers recomposition of the list that reads jsonData.
                            jsonData.value = updatedDataArray
                        },
                    tint = MaterialTheme.colorScheme.error
                )
            }
        }
    }
}
