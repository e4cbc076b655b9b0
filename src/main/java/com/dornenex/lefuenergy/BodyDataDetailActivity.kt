/*
 * Shows a body-composition report for the latest measurement and records that measurement to a
 * stored history. onCreate reads the shared models held in DataUtil, copies the fields of
 * PPBodyFatModel into BasicInfo, BodyComposition, MetabolismEnergy, WaterDistribution and two
 * segment groups, and hands the combined BodyFatReport to BodyFatDashboardScreen. The screen's
 * trailing callback builds a JSON record, appends it to the array stored under the "data" key
 * through MyPreferencesManager, and then brings PeripheralTorreActivity forward. The body model is
 * read once in onCreate, but bodyBaseModel and the device name are read again each time the
 * callback runs.
 */
package com.dornenex.lefuenergy

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.ComponentActivity
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.platform.LocalClipboardManager
import com.eclipsesource.json.Json
import com.eclipsesource.json.JsonArray
import com.eclipsesource.json.JsonObject
import com.dornenex.ppbase.PPScaleDefine
import com.dornenex.ppbase.vo.PPUserGender
import com.dornenex.ppcalculate.PPBodyFatModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class BodyDataDetailActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Copied once here, so this screen and every record it saves use this snapshot even if
        // DataUtil.bodyDataModel is replaced later; when it is null, every report field below
        // becomes null.
        val bodyData: PPBodyFatModel? = DataUtil.bodyDataModel
        val deviceModel = DataUtil.deviceModel

        // A null deviceModel compares unequal to Alternate, so it also yields deviceType 1. Only
        // an Alternate calculation type gives 0, and 0 selects the single-impedance record layout
        // further down.
        val isOfflineDevice = deviceModel?.deviceCalcuteType != PPScaleDefine.PPDeviceCalcuteType.PPDeviceCalcuteTypeAlternate
        val deviceType = if (isOfflineDevice) 1 else 0
        val basicInfo = BasicInfo(
            gender = when (bodyData?.ppSex) {
                PPUserGender.PPUserGenderMale -> "男"
                PPUserGender.PPUserGenderFemale -> "女"
                else -> "Null"
            },
            age = bodyData?.ppAge,
            heightCm = bodyData?.ppHeightCm,
            weightKg = bodyData?.ppWeightKg,
            bmi = bodyData?.ppBMI,
            bodyType = bodyData?.ppBodyType?.type,
            bodyFatLevel = bodyData?.ppFatGrade?.type,
            bodyAge = bodyData?.ppBodyAge,
            bodyScore = bodyData?.ppBodyScore,
            healthLevel = bodyData?.ppBodyHealth?.type
        )

        // Every value is passed through unchanged and nullable, with no unit conversion or
        // rounding, so the screen must handle missing values itself.
        val bodyComposition = BodyComposition(
            bodyFatKg = bodyData?.ppBodyfatKg,
            bodyFatPct = bodyData?.ppFat,
            subcutaneousFatKg = bodyData?.ppBodyFatSubCutKg,
            subcutaneousFatPct = bodyData?.ppBodyFatSubCutPercentage,
            visceralFatLevel = bodyData?.ppVisceralFat,
            fatFreeMassKg = bodyData?.ppLoseFatWeightKg,
            totalMuscleKg = bodyData?.ppMuscleKg,
            totalMusclePct = bodyData?.ppMusclePercentage,
            skeletalMuscleKg = bodyData?.ppBodySkeletalKg,
            skeletalMusclePct = bodyData?.ppBodySkeletal,
            bodyWaterKg = bodyData?.ppWaterKg,
            bodyWaterPct = bodyData?.ppWaterPercentage,
            proteinKg = bodyData?.ppProteinKg,
            proteinPct = bodyData?.ppProteinPercentage,
            mineralsKg = bodyData?.ppMineralKg,
            boneKg = bodyData?.ppBoneKg,
            cellMassKg = bodyData?.ppCellMassKg
        )

        val metabolismEnergy = MetabolismEnergy(
            bmrKcal = bodyData?.ppBMR,
            dciKcal = bodyData?.ppDCI,
            standardWeightKg = bodyData?.ppBodyStandardWeightKg,
            idealWeightKg = bodyData?.ppIdealWeightKg,
            weightAdjustKg = bodyData?.ppControlWeightKg,
            fatAdjustKg = bodyData?.ppFatControlKg
        )

        // Extracellular water comes first and intracellular second; these are positional
        // arguments, so swapping them would go unnoticed by the compiler.
        val waterDistribution = WaterDistribution(
            bodyData?.ppWaterECWKg,
            bodyData?.ppWaterICWKg
        )

        // 每段：脂肪量、脂肪率
        val segmentedFat = SegmentedFat(
            Segment(bodyData?.ppBodyFatKgLeftArm, bodyData?.ppBodyFatRateLeftArm),
            Segment(bodyData?.ppBodyFatKgRightArm, bodyData?.ppBodyFatRateRightArm),
            Segment(bodyData?.ppBodyFatKgLeftLeg, bodyData?.ppBodyFatRateLeftLeg),
            Segment(bodyData?.ppBodyFatKgRightLeg, bodyData?.ppBodyFatRateRightLeg),
            Segment(bodyData?.ppBodyFatKgTrunk, bodyData?.ppBodyFatRateTrunk)
        )

        // 每段：肌肉量、肌肉率
        val segmentedMuscle = SegmentedMuscle(
            Segment(bodyData?.ppMuscleKgLeftArm, bodyData?.ppMuscleRateLeftArm),
            Segment(bodyData?.ppMuscleKgRightArm, bodyData?.ppMuscleRateRightArm),
            Segment(bodyData?.ppMuscleKgLeftLeg, bodyData?.ppMuscleRateLeftLeg),
            Segment(bodyData?.ppMuscleKgRightLeg, bodyData?.ppMuscleRateRightLeg),
            Segment(bodyData?.ppMuscleKgTrunk, bodyData?.ppMuscleRateTrunk)
        )

        val bodyFatReport = BodyFatReport(
            basic = basicInfo,
            composition = bodyComposition,
            metabolism = metabolismEnergy,
            water = waterDistribution,
            fatSeg = segmentedFat,
            muscleSeg = segmentedMuscle
        )

        // The report is built before composition starts, so recomposition reuses the same objects
        // and does not read DataUtil again.
        setContent {
            MaterialTheme {
                val clipboardManager = LocalClipboardManager.current
                // The trailing lambda is the screen's final callback. Each call appends one more
                // record, so repeated calls store duplicate measurements that differ only in their
                // time.
                BodyFatDashboardScreen(
                    deviceType = deviceType,
                    bodyFatReport = bodyFatReport,
                    onCloseClick = {
                        finish()
                    })
                {
                    // 创建符合规范的数据结构
                    val bodyBaseModel = DataUtil.bodyBaseModel
                    val userModel = bodyBaseModel?.userModel
                    val dataMap = JsonObject()
                    dataMap.add("id", userModel?.userID)
                    // The timestamp is taken when the callback runs, not when the weight was
                    // measured. It has the shape of eight date digits, six time digits and three
                    // millisecond digits joined by underscores, and it is formatted with the
                    // default locale.
                    dataMap.add("time", SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(Date()))
                    dataMap.add("name", userModel?.userName)
                    dataMap.add("type", deviceType)
                    // Missing fat or weight is stored as 0, so every top-level record has numeric
                    // values for these keys.
                    dataMap.add("fat", bodyData?.ppFat ?: 0f)
                    dataMap.add("weight", bodyData?.ppWeightKg ?: 0f)

                    // 添加其他数据
                    val data = JsonObject()
                    // A type-0 device stores one overall impedance. Any other device stores ten
                    // segmental impedances, five body segments at each of two frequencies, under
                    // keys that carry the frequency prefix.
                    if ( deviceType == 0) {
                        data.add("deviceName",DataUtil.deviceModel?.deviceName?:"")
                        data.add("gender", if (bodyData?.ppSex == PPUserGender.PPUserGenderMale) 1 else 0)
                        data.add("age", bodyData?.ppAge ?: 0)
                        data.add("heightCm", bodyData?.ppHeightCm ?: 0)
                        data.add("weightKg", bodyData?.ppWeightKg ?: 0f)
                        data.add("impedance", DataUtil.bodyBaseModel?.impedance ?: 0L)
                    } else {

                        data.add("deviceName",DataUtil.deviceModel?.deviceName?:"")
                        data.add("gender", if (bodyData?.ppSex == PPUserGender.PPUserGenderMale) 1 else 0)
                        data.add("age", bodyData?.ppAge ?: 0)
                        data.add("heightCm", bodyData?.ppHeightCm ?: 0)
                        data.add("weightKg", bodyData?.ppWeightKg ?: 0f)
                        data.add("z100LeftArm", DataUtil.bodyBaseModel?.z100KhzLeftArmEnCode ?: 0L)
                        data.add("z100LeftLeg", DataUtil.bodyBaseModel?.z100KhzLeftLegEnCode ?: 0L)
                        data.add("z100RightArm", DataUtil.bodyBaseModel?.z100KhzRightArmEnCode ?: 0L)
                        data.add("z100RightLeg", DataUtil.bodyBaseModel?.z100KhzRightLegEnCode ?: 0L)
                        data.add("z100Trunk", DataUtil.bodyBaseModel?.z100KhzTrunkEnCode ?: 0L)
                        data.add("z20LeftArm", DataUtil.bodyBaseModel?.z20KhzLeftArmEnCode ?: 0L)
                        data.add("z20LeftLeg", DataUtil.bodyBaseModel?.z20KhzLeftLegEnCode ?: 0L)
                        data.add("z20RightArm", DataUtil.bodyBaseModel?.z20KhzRightArmEnCode ?: 0L)
                        data.add("z20RightLeg", DataUtil.bodyBaseModel?.z20KhzRightLegEnCode ?: 0L)
                        data.add("z20Trunk", DataUtil.bodyBaseModel?.z20KhzTrunkEnCode ?: 0L)
                    }

                    // The measurement inputs are nested under "data", while identity, time, type,
                    // fat and weight stay at the top level.
                    dataMap.add("data", data)
                    val json = dataMap.toString()

                    DEBUG(json)

                    // 获取现有数据列表
                    val savedData = MyPreferencesManager(this).getData("data")
                    // Only Json.parse sits inside runCatching. A stored string that does not parse
                    // becomes a new empty array, so the earlier history is overwritten by the save
                    // below.
                    val list = if (savedData != null) {
                        // 解析失败时使用新的空数组
                        runCatching { Json.parse(savedData) }.getOrNull()?.asArray() ?: JsonArray()
                    } else {
                        JsonArray()
                    }

                    // 添加新数据到列表
                    list.add(dataMap)

                    // 保存整个列表
                    MyPreferencesManager(this@BodyDataDetailActivity).saveData("data", list.toString())



                    // This activity is not finished explicitly here. If PeripheralTorreActivity is
                    // already in the task, FLAG_ACTIVITY_CLEAR_TOP removes this screen along with
                    // everything else above it.
                    val intent = Intent(this@BodyDataDetailActivity, PeripheralTorreActivity::class.java)
// 添加标志，如果 Activity 已存在，则清除其上方的所有 Activity
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                }
            }
        }
    }
}
