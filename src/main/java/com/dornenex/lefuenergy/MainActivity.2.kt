package com.dornenex.lefuenergy

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.eclipsesource.json.Json
import com.eclipsesource.json.JsonArray
import com.dornenex.ppbase.PPBodyBaseModel
import com.dornenex.ppbase.PPDeviceModel
import com.dornenex.ppbase.PPScaleDefine.PPDeviceCalcuteType
import com.dornenex.ppbase.vo.PPUserGender.PPUserGenderFemale
import com.dornenex.ppbase.vo.PPUserGender.PPUserGenderMale
import com.dornenex.ppbase.vo.PPUserModel
import com.dornenex.ppcalculate.PPBodyFatModel
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * This state lives at file level, so it outlives any one composition. The close icon on this
 * screen only ever sets it to false.
 */
var statusRecord: MutableState<Boolean> = mutableStateOf(false)

/**
 * On API 31 and above only the three Bluetooth permissions are checked, and location is not. Below
 * 31 only fine location is checked. The check returns false at the first permission that is not
 * granted.
 */
fun isHasBluetoothPermissions(context: Context): Boolean {
    val strings = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION
    )
    val strings31BlePermission = arrayOf(
        Manifest.permission.BLUETOOTH_SCAN,
        Manifest.permission.BLUETOOTH_CONNECT,
        Manifest.permission.BLUETOOTH_ADVERTISE,
    )
    if (Build.VERSION.SDK_INT >= 31) {
        for (str in strings31BlePermission) {
            if (ContextCompat.checkSelfPermission(context, str) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
    } else {
        for (str in strings) {
            if (ContextCompat.checkSelfPermission(context, str) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
    }
    return true
}

/**
 * Logs at error level under the fixed tag "DEBUG". toString() lets any value be passed.
 */
fun DEBUG(str: Any) {
    Log.e("DEBUG", str.toString())
}

@Composable
fun DataRecord(user: String,userId:Int){
    val context = LocalContext.current
    val preferencesManager = MyPreferencesManager(context)

    // Reads the stored "data" text once, while this composable stays in the composition. A missing
    // key or text that fails to parse gives an empty array, so the screen shows no rows rather
    // than crashing.
    val jsonData = remember {
        val dataOrNone = preferencesManager.getData("data")
        val parsed = dataOrNone?.let { text: String ->
            runCatching { Json.parse(text) }.getOrNull()
        }
        val asArray = parsed?.asArray()
        mutableStateOf(asArray ?: JsonArray())
    }

    // Keeps only entries whose "id" string equals userId as text, so the id 7 matches "7" but not
    // "07". A missing "fat" is charted as 0.0.
    val lineChartList = jsonData.value.mapNotNull {
        it.asObject().run {
            if (getString("id", "0") == userId.toString()) {
                getString("time", "") to getFloat("fat", 0.0f)
            } else {
                null
            }
        }
    }

    // The pattern is date, time and milliseconds joined by underscores, with no zone. The same
    // pattern is used again for the dialog title.
    val formatter = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss_SSS")
    // Every stored entry must hold a "data" object, and its "time" must match the formatter
    // pattern exactly, or the sort throws DateTimeParseException. This list is not filtered by id,
    // so it shows every record, unlike the chart list.
    val userData = jsonData.value.map {
        RecordData(
            it.asObject().getString("id", "0"),
            it.asObject().getString("time", ""),
            it.asObject().getString("name", ""),
            it.asObject().getInt("type", 0),
            it.asObject().get("data").asObject()
        )
    }.sortedWith { obj1, obj2 ->
        // 解析时间字符串
        val time1 = LocalDateTime.parse(obj1.time, formatter)
        val time2 = LocalDateTime.parse(obj2.time, formatter)

        // 按时间倒序，最新的记录在前
        time2.compareTo(time1)
    }

    // Holds the record picked for the detail dialog. A non-null value opens the dialog, and null
    // closes it.
    val datas  = remember {
        mutableStateOf<RecordData?>(null)
    }
    Surface(
        modifier = Modifier
            .padding(horizontal = 20.dp, vertical = 20.dp)
            .clip(RoundedCornerShape(20.dp))
            .fillMaxSize(),
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.background
    ) {
        Column (modifier = Modifier.fillMaxSize().padding(3.dp)){
            Column(modifier = Modifier
                .weight(1f)
                .fillMaxWidth()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 8.dp)
                        .border(
                            width = 3.dp,
                            color = Color.Transparent,
                            shape = RoundedCornerShape(10.dp)
                        )
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text  = "結果紀錄",
                        modifier = Modifier.align(Alignment.CenterVertically),
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 28.sp
                    )
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "Delete Icon",
                        modifier = Modifier
                            .align(Alignment.CenterVertically)
                            .size(32.dp)
                            .clip(CircleShape)
                            .background(MaterialTheme.colorScheme.background)
                            .clickable {
                                // Closing the whole record view only clears the shared flag.
                                // Nothing stored is changed.
                                statusRecord.value = false
                            },
                        tint  = MaterialTheme.colorScheme.error
                    )
                }
                LazyColumn(modifier = Modifier.weight(2f)) {
                    userData.forEach {
                        item {
                            // Each item gets the same datas and jsonData state objects, so a
                            // change an item makes to either one recomposes this screen.
                            DataRecordItem(it, userId,user,datas, preferencesManager, jsonData)
                        }
                    }
                }
                BodyFatWeeklyChartWithWeekNav(lineChartList, Modifier.weight(1f))
            }
        }
    }
    // 自定義彈窗
    datas.value?.let {
        // Type 0 builds the model from one whole-body impedance. Type 1 uses ten segmental
        // impedances, five at 100 kHz and five at 20 kHz. Any other type leaves the model null, so
        // every report field is null and the gender label reads "Null".
        val model = if (it.type == 0) {
            val userModel = PPUserModel.Builder()
                .setSex(if (it.data.getInt("gender",0) == 0) PPUserGenderFemale else PPUserGenderMale)
                .setHeight(it.data.getInt("heightCm", 0))
                .setAge(it.data.getInt("age", 0))
                .build()
            val bodyBaseModel = PPBodyBaseModel()
            val deviceName = it.data.getString("deviceName", "")
            // The device model carries only the stored name. The first argument is left empty.
            val deviceModel = PPDeviceModel(
                "",
                deviceName
            )
            deviceModel.deviceCalcuteType = PPDeviceCalcuteType.PPDeviceCalcuteTypeAlternate
            // The stored weight is read as a Double in kg. A missing value becomes 0.0 before
            // conversion.
            bodyBaseModel.weight = UnitUtil.getWeight(it.data.getDouble("weightKg", 0.0))
            bodyBaseModel.impedance = it.data.getLong("impedance", 0)
            bodyBaseModel.deviceModel = deviceModel
            bodyBaseModel.userModel = userModel
            PPBodyFatModel(bodyBaseModel)
        } else if(it.type == 1){
            // Same user setup as type 0. Only the calculation type and the impedance fields
            // differ.
            val userModel = PPUserModel.Builder()
                .setSex(if (it.data.getInt("gender",0) == 0) PPUserGenderFemale else PPUserGenderMale)
                .setHeight(it.data.getInt("heightCm", 0))
                .setAge(it.data.getInt("age", 0))
                .build()
            val bodyBaseModel = PPBodyBaseModel()
            val deviceName = it.data.getString("deviceName", "")
            val deviceModel = PPDeviceModel(
                "",
                deviceName
            )
            // Selects the segmental calculation that reads the z100Khz and z20Khz fields set
            // below.
            deviceModel.deviceCalcuteType = PPDeviceCalcuteType.PPDeviceCalcuteTypeAlternate8_3
            bodyBaseModel.weight = UnitUtil.getWeight(it.data.getDouble("weightKg", 0.0))
            bodyBaseModel.deviceModel = deviceModel
            bodyBaseModel.userModel = userModel
            bodyBaseModel.z100KhzLeftArmEnCode = it.data.getLong("z100LeftArm", 0)
            bodyBaseModel.z100KhzLeftLegEnCode = it.data.getLong("z100LeftLeg", 0)
            bodyBaseModel.z100KhzRightArmEnCode = it.data.getLong("z100RightArm", 0)
            bodyBaseModel.z100KhzRightLegEnCode = it.data.getLong("z100RightLeg", 0)
            bodyBaseModel.z100KhzTrunkEnCode = it.data.getLong("z100Trunk", 0)
            bodyBaseModel.z20KhzLeftArmEnCode = it.data.getLong("z20LeftArm", 0)
            bodyBaseModel.z20KhzLeftLegEnCode = it.data.getLong("z20LeftLeg", 0)
            bodyBaseModel.z20KhzRightArmEnCode = it.data.getLong("z20RightArm", 0)
            bodyBaseModel.z20KhzRightLegEnCode = it.data.getLong("z20RightLeg", 0)
            bodyBaseModel.z20KhzTrunkEnCode = it.data.getLong("z20Trunk", 0)
            PPBodyFatModel(bodyBaseModel)
        }else{
            null
        }
        val pPUserGender = model?.ppSex
        // The userName field holds the gender label, not the user's name.
        val basicInfo = BasicInfo(
            userName = if (pPUserGender == PPUserGenderFemale) "女" else if (pPUserGender == PPUserGenderMale) "男" else "Null",
            age = model?.ppAge,
            height = model?.ppHeightCm,
            weight = model?.ppWeightKg,
            bmi = model?.ppBMI,
            physicalType = model?.ppBodyType?.type,
            obesityDegree = model?.ppFatGrade?.type,
            bodyAge = model?.ppBodyAge,
            bodyScore = model?.ppBodyScore,
            health = model?.ppBodyHealth?.type
        )

        val bodyComposition = BodyComposition(
            bodyFatWeight = model?.ppBodyfatKg,
            bodyFat = model?.ppFat,
            subcutaneousFatWeight = model?.ppBodyFatSubCutKg,
            subcutaneousFatPct = model?.ppBodyFatSubCutPercentage,
            visceralFatLevel = model?.ppVisceralFat,
            leanBodyWeight = model?.ppLoseFatWeightKg,
            muscleWeight = model?.ppMuscleKg,
            musclePct = model?.ppMusclePercentage,
            skeletalMuscleWeight = model?.ppBodySkeletalKg,
            skeletalMusclePct = model?.ppBodySkeletal,
            moistureWeight = model?.ppWaterKg,
            moisturePct = model?.ppWaterPercentage,
            proteinWeight = model?.ppProteinKg,
            proteinPct = model?.ppProteinPercentage,
            mineralWeight = model?.ppMineralKg,
            boneMineralContentWeight = model?.ppBoneKg,
            bodyCellMass = model?.ppCellMassKg
        )

        val metabolismEnergy = MetabolismEnergy(
            basalMetabolicRate = model?.ppBMR,
            dailyCalorieIntake = model?.ppDCI,
            standardWeight = model?.ppBodyStandardWeightKg,
            idealWeight = model?.ppIdealWeightKg,
            controlWeight = model?.ppControlWeightKg,
            fatControl = model?.ppFatControlKg
        )

        val waterDistribution = WaterDistribution(
            ecw = model?.ppWaterECWKg,
            icw = model?.ppWaterICWKg
        )

        val segmentedFat = SegmentedFat(
            leftArm = Segment(model?.ppBodyFatKgLeftArm, model?.ppBodyFatRateLeftArm),
            rightArm = Segment(model?.ppBodyFatKgRightArm, model?.ppBodyFatRateRightArm),
            leftLeg = Segment(model?.ppBodyFatKgLeftLeg, model?.ppBodyFatRateLeftLeg),
            rightLeg = Segment(model?.ppBodyFatKgRightLeg, model?.ppBodyFatRateRightLeg),
            trunk = Segment(model?.ppBodyFatKgTrunk, model?.ppBodyFatRateTrunk)
        )

        val segmentedMuscle = SegmentedMuscle(
            leftArm = Segment(model?.ppMuscleKgLeftArm, model?.ppMuscleRateLeftArm),
            rightArm = Segment(model?.ppMuscleKgRightArm, model?.ppMuscleRateRightArm),
            leftLeg = Segment(model?.ppMuscleKgLeftLeg, model?.ppMuscleRateLeftLeg),
            rightLeg = Segment(model?.ppMuscleKgRightLeg, model?.ppMuscleRateRightLeg),
            trunk = Segment(model?.ppMuscleKgTrunk, model?.ppMuscleRateTrunk)
        )

        val bodyFatReport = BodyFatReport(
            basicInfo = basicInfo,
            bodyComposition = bodyComposition,
            metabolismEnergy = metabolismEnergy,
            waterDistribution = waterDistribution,
            segmentedFat = segmentedFat,
            segmentedMuscle = segmentedMuscle,
        )

        // The confirm button is empty, so the dialog closes only through the close icon or an
        // outside tap or back press. All three set datas back to null. The title parses it.time
        // with SimpleDateFormat, which throws ParseException on a bad string rather than returning
        // null.
        AlertDialog(
            onDismissRequest = {
                // Dismiss the dialog when the user clicks outside the dialog or on the back
                // button. If you want to disable that functionality, simply use an empty
                // onDismissRequest.
                datas.value = null
            },
            confirmButton = {

            },

            modifier = Modifier.fillMaxSize(),
            title = {
                val inputFormat = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault())
                val date = inputFormat.parse(it.time)
                val outputFormat = SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒", Locale.getDefault())
                val formattedDateTime = outputFormat.format(date!!)
                Row (
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 8.dp)
                        .border(
                            width = 3.dp,
                            color = Color.Transparent,
                            shape = RoundedCornerShape(10.dp)
                        )
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ){
                    Text(
                        text = it.user + " " + formattedDateTime,
                        modifier = Modifier.align(Alignment.CenterVertically),
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 18.sp
                    )
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "Delete Icon",
                        modifier = Modifier
                            .align(Alignment.CenterVertically)
                            .size(32.dp)
                            .clip(CircleShape)
                            .background(MaterialTheme.colorScheme.background)
                            .clickable {
                                datas.value = null
                            },
                        tint  = MaterialTheme.colorScheme.error
                    )
                }
            },
            text = {
                BodyFatDashboardScreen(it.type, bodyFatReport, Modifier, null, null)
            }
        )
    }
}
