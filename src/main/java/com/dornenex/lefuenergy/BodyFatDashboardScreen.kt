/*
 * Turns a BodyFatReport into titled sections of label and text rows and shows them as one
 * scrolling list, with a header row above and the action buttons and an optional save button
 * below. reportSections builds the sections, formatting each value with show and segmentRows, and
 * reportText flattens them into the copied text. The screen builds the sections once per
 * composition and hands that one list to both the rows and the copy callback, so the copied text
 * keeps the order and wording shown.
 */
package com.dornenex.lefuenergy

import android.content.Intent
import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp

/**
 * The body fat report: basic data, composition, metabolism and water, and for deviceType 1 the
 * segments. Copy puts the report's text on the clipboard; status opens BodyDataStateActivity;
 * close and save show only when given.
 */
@Composable
fun BodyFatDashboardScreen(
    deviceType: Int,
    bodyFatReport: BodyFatReport,
    modifier: Modifier = Modifier,
    onCloseClick: (() -> Unit)? = null,
    onSaveClick: (() -> Unit)? = null
) {
    // Both locals are read here during composition because the copy and status callbacks run
    // later, outside composition, where composition locals cannot be read.
    val clipboard = LocalClipboardManager.current
    val context = LocalContext.current
    val sections = reportSections(deviceType, bodyFatReport)
    LazyColumn(modifier = modifier.fillMaxSize()) {
        item {
            Row(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("体测报告", style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
                if (onCloseClick != null) {
                    Icon(Icons.Default.Close, contentDescription = "Close", modifier = Modifier.clickable { onCloseClick() })
                }
            }
        }
        // Each section adds one header item and then one item per row, so the four fixed sections
        // with 10, 17, 6 and 2 rows give 4 + 35 list items.
        sections.forEach { (title, rows) ->
            item { SectionHeader(title) }
            items(rows) { (key, value) -> PPBodyFatRow(key, value) }
        }
        item {
            // The copy callback flattens the already built sections, so nothing is recomputed from
            // the report at click time.
            with(BodyFatDashboardButtons(
                onCopy = { clipboard.setText(AnnotatedString(reportText(sections))) },
                onStatus = { context.startActivity(Intent(context, BodyDataStateActivity::class.java)) }
            )) { invoke() }
        }
        if (onSaveClick != null) {
            item {
                Button(onClick = onSaveClick, modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                    Text("保存")
                }
            }
        }
    }
}

@Composable
fun bodyFatLabel(@StringRes id: Int): String = stringResource(id)

class StatusLabels(val status: String)

/**
 * Reads the body data status label through stringResource, so it can only be called from a
 * composable.
 */
@Composable
fun statusLabels(): StatusLabels = StatusLabels(stringResource(R.string.body_data_status))

/**
 * Null becomes "--". A Float is rounded to one decimal in the default locale, so 23.46f with "%"
 * gives "23.5%". Any other Number is printed as is, so an Int 35 gives "35" and a Double 70.25
 * with "kg" gives "70.25kg".
 */
private fun show(value: Number?, unit: String = ""): String = when (value) {
    null -> "--"
    is Float -> "%.1f%s".format(value, unit)
    else -> "$value$unit"
}

/**
 * Each label is the part followed by the name, and each value is mass then percent. "左臂" with name
 * "脂肪" and Floats 1.24 and 15.0 becomes "左臂脂肪" to "1.2kg / 15.0%".
 */
private fun segmentRows(name: String, segments: List<Pair<String, Segment>>) =
    segments.map { (part, s) -> "$part$name" to "${show(s.kg, "kg")} / ${show(s.pct, "%")}" }

/**
 * The four leading sections and the row order inside them never depend on the report; only the
 * value texts vary.
 */
fun reportSections(deviceType: Int, report: BodyFatReport): List<Pair<String, List<Pair<String, String>>>> {
    val basic = report.basic
    val c = report.composition
    val m = report.metabolism
    val sections = mutableListOf(
        "基本信息" to listOf(
            "性别" to (basic.gender ?: "--"), "年龄" to show(basic.age), "身高" to show(basic.heightCm, "cm"),
            "体重" to show(basic.weightKg, "kg"), "BMI" to show(basic.bmi), "体型" to show(basic.bodyType),
            "肥胖等级" to show(basic.bodyFatLevel), "身体年龄" to show(basic.bodyAge),
            "身体得分" to show(basic.bodyScore), "健康等级" to show(basic.healthLevel)
        ),
        "身体成分" to listOf(
            "脂肪量" to show(c.bodyFatKg, "kg"), "体脂率" to show(c.bodyFatPct, "%"),
            "皮下脂肪量" to show(c.subcutaneousFatKg, "kg"), "皮下脂肪率" to show(c.subcutaneousFatPct, "%"),
            "内脏脂肪等级" to show(c.visceralFatLevel), "去脂体重" to show(c.fatFreeMassKg, "kg"),
            "肌肉量" to show(c.totalMuscleKg, "kg"), "肌肉率" to show(c.totalMusclePct, "%"),
            "骨骼肌量" to show(c.skeletalMuscleKg, "kg"), "骨骼肌率" to show(c.skeletalMusclePct, "%"),
            "水分量" to show(c.bodyWaterKg, "kg"), "水分率" to show(c.bodyWaterPct, "%"),
            "蛋白质量" to show(c.proteinKg, "kg"), "蛋白质率" to show(c.proteinPct, "%"),
            "无机盐量" to show(c.mineralsKg, "kg"), "骨量" to show(c.boneKg, "kg"), "身体细胞量" to show(c.cellMassKg, "kg")
        ),
        "代谢与能量" to listOf(
            "基础代谢" to show(m.bmrKcal, "kcal"), "每日卡路里" to show(m.dciKcal, "kcal"),
            "标准体重" to show(m.standardWeightKg, "kg"), "理想体重" to show(m.idealWeightKg, "kg"),
            "体重控制" to show(m.weightAdjustKg, "kg"), "脂肪控制" to show(m.fatAdjustKg, "kg")
        ),
        "水分分布" to listOf("细胞外水" to show(report.water.ecwKg, "kg"), "细胞内水" to show(report.water.icwKg, "kg"))
    )
    // Any deviceType other than 1 never reads fatSeg or muscleSeg, so only type 1 yields six
    // sections.
    if (deviceType == 1) {
        val f = report.fatSeg
        val u = report.muscleSeg
        sections += "节段脂肪" to segmentRows("脂肪", listOf("左臂" to f.leftArm, "右臂" to f.rightArm, "左腿" to f.leftLeg, "右腿" to f.rightLeg, "躯干" to f.trunk))
        sections += "节段肌肉" to segmentRows("肌肉", listOf("左臂" to u.leftArm, "右臂" to u.rightArm, "左腿" to u.leftLeg, "右腿" to u.rightLeg, "躯干" to u.trunk))
    }
    return sections
}

/**
 * Each section becomes "[title]" followed by one "key: value" line per row, and sections are
 * joined by single newlines. A section with no rows leaves its title followed by a bare newline.
 */
fun reportText(sections: List<Pair<String, List<Pair<String, String>>>>): String =
    sections.joinToString("\n") { (title, rows) -> "[$title]\n" + rows.joinToString("\n") { (k, v) -> "$k: $v" } }
