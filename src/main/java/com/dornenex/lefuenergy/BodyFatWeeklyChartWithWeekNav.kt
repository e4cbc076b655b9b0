/*
 * Plots one Monday-to-Sunday week of body fat readings as a line with dots. The x position is the
 * time within the week, and the y position is scaled to that week's highest value. The week shown
 * is today's week moved by weekOffset, which the arrow buttons change. Each recomposition parses,
 * filters and sorts the points again for that week.
 */
package com.dornenex.lefuenergy

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * Body fat (time "yyyyMMdd_HHmmss_SSS" to %) of one week, Monday to Sunday, drawn as a line;
 * the buttons step a week back or forth, starting at the week of today.
 */
@Composable
fun BodyFatWeeklyChartWithWeekNav(points: List<Pair<String, Float>>, modifier: Modifier = Modifier) {
    // Kept with remember: 0 is the current week and -1 the one before. The offset resets when the
    // chart leaves composition.
    var weekOffset by remember { mutableIntStateOf(0) }
    // with(DayOfWeek.MONDAY) stays inside the ISO week, so on a Sunday it goes back six days
    // rather than forward.
    val monday = LocalDate.now().with(DayOfWeek.MONDAY).plusWeeks(weekOffset.toLong())
    val formatter = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss_SSS")
    // Times that do not fit the pattern are dropped. The filter keeps the half-open range from
    // Monday 00:00 up to, but not including, the next Monday. Sorting by time lets the path run
    // left to right.
    val week = points.mapNotNull { (time, fat) ->
        runCatching { LocalDateTime.parse(time, formatter) }.getOrNull()?.let { it to fat }
    }.filter { (time, _) -> !time.toLocalDate().isBefore(monday) && time.toLocalDate().isBefore(monday.plusDays(7)) }
        .sortedBy { it.first }
    val color = MaterialTheme.colorScheme.primary
    val description = "body fat ${monday}: " + week.joinToString { "%.1f".format(it.second) }
    Column(modifier = modifier.fillMaxWidth()) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = { weekOffset-- }) { Text("<") }
            Text("$monday ~ ${monday.plusDays(6)}", modifier = Modifier.weight(1f))
            TextButton(onClick = { weekOffset++ }) { Text(">") }
        }
        Canvas(modifier = Modifier.fillMaxSize().padding(8.dp).semantics { contentDescription = description }) {
            // An empty week draws nothing, which also keeps offsets[0] below from failing.
            if (week.isEmpty()) return@Canvas
            // The floor of 1 avoids dividing by zero when every value is 0. y = height × (1 − fat
            // / max) puts the top value at the top, so with max 25 a fat of 20 lands a fifth of
            // the way down.
            val max = maxOf(week.maxOf { it.second }, 1f)
            val weekStart = monday.atStartOfDay()
            // A week has 10080 minutes, so Wednesday 12:00 is 3600 minutes in and lands at about
            // 0.36 of the width.
            val weekMinutes = 7 * 24 * 60f
            val offsets = week.map { (time, fat) ->
                val minutes = java.time.Duration.between(weekStart, time).toMinutes()
                Offset(size.width * minutes / weekMinutes, size.height * (1 - fat / max))
            }
            val path = Path().apply {
                moveTo(offsets[0].x, offsets[0].y)
                offsets.drop(1).forEach { lineTo(it.x, it.y) }
            }
            drawPath(path, color, style = Stroke(width = 3.dp.toPx()))
            offsets.forEach { drawCircle(color, 4.dp.toPx(), it) }
        }
    }
}
