/*
 * Starts the app's Bluetooth scale flow. On launch it stores the incoming payload and asks a
 * server for scale configuration. It then does one of three things: opens the device scan screen,
 * asks the system to turn Bluetooth on, or requests the Bluetooth and location permissions. A
 * centred button repeats that same decision later, and a shared permission check drives it both at
 * launch and on each tap. DataRecord reads saved measurement records from preferences, lists them
 * newest first with one user's body-fat chart, and opens a full-screen report dialog. That report
 * is built by feeding the chosen record's stored weight, impedances and profile into the body-fat
 * calculation model.
 */
package com.dornenex.lefuenergy

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.text.TextUtils
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.app.ActivityCompat
import com.norveto.ppscale.PPBluetoothKit
import okhttp3.Call
import kotlin.system.exitProcess
import android.Manifest
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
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
 * Its onCreate makes the launch decision once, and the composed button lets the user make it again
 * after granting permissions or turning Bluetooth on.
 */
class MainActivity : ComponentActivity() {

    // 声明一个权限请求启动器
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val allGranted = permissions.all { it.value }
        // The launcher is registered while the activity is being constructed, which
        // registerForActivityResult requires before the activity starts. allGranted is true only
        // when every requested permission came back granted, and an empty result map also counts
        // as all granted. The result is only logged and nothing is retried, so the user goes on
        // through the button.
        if (allGranted) {
            println("權限皆有")
        } else {
            // 部分权限未被授予
            println("缺少相關權限")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The intent's payload extra is stored in JsonBus before anything else runs. A missing
        // extra becomes the text "{}", so this path never leaves JsonBus.json null.
        JsonBus.json = intent.getStringExtra("payload") ?: "{}"
        Log.e("DEBUG", "MainActivity: ${JsonBus.json}")

        // The configuration request starts on every creation, whatever the permission state. Its
        // result arrives later through the callback and does not hold up the branch below.
        initDeviceConfig()

        // Granted permissions with Bluetooth on open the scan list. Granted permissions with
        // Bluetooth off ask the system to enable it under request code 1. Otherwise the permission
        // request is launched. For example, on Android 12 with all three Bluetooth permissions
        // granted but the adapter off, the enable prompt is shown.
        if (isHasBluetoothPermissions(this)) {
            if (PPBluetoothKit.isBluetoothOpened()) {
                val intent = Intent(
                    this, ScanDeviceListActivity::class.java
                )
                startActivity(intent)
            } else {
                // On Android 12 and above, asking to enable Bluetooth needs BLUETOOTH_CONNECT, a
                // permission older versions don't have. Returning here also skips enableEdgeToEdge
                // and setContent below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(
                        this,
                        android.Manifest.permission.BLUETOOTH_CONNECT
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // Permission not granted
                    return
                }
                val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                // Shows the system prompt to enable Bluetooth, and its outcome returns under
                // request code 1.
                startActivityForResult(intent, 1)
            }
        } else {
            // 请求权限
            val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Android 12 或以上
                arrayOf(
                    android.Manifest.permission.BLUETOOTH_SCAN,
                    android.Manifest.permission.BLUETOOTH_CONNECT,
                    android.Manifest.permission.BLUETOOTH_ADVERTISE,
                    android.Manifest.permission.ACCESS_FINE_LOCATION
                )
            } else {
                // Android 12 以下
                arrayOf(
                    android.Manifest.permission.ACCESS_FINE_LOCATION
                )
            }
            // On Android 12 and above this also asks for fine location, although
            // isHasBluetoothPermissions checks only the three Bluetooth permissions on those
            // versions.
            permissionLauncher.launch(permissions) // 请求权限
        }

        // Runs in every branch except the early return above, so this screen is composed even when
        // the scan activity was just started on top of it.
        enableEdgeToEdge()
        setContent {
            // The activity is captured so the click lambda can call startActivity,
            // startActivityForResult and this activity's own permissionLauncher.
            val activity = this
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                val context: Context = LocalContext.current

                // Makes the same three-way decision as onCreate on each tap. return@Button leaves
                // only the click lambda, not the composition.
                Button(
                    onClick = {
                        if (isHasBluetoothPermissions(context)) {
                            if (PPBluetoothKit.isBluetoothOpened()) {
                                val intent = Intent(
                                    activity, ScanDeviceListActivity::class.java
                                )
                                activity.startActivity(intent)
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(
                                        context,
                                        android.Manifest.permission.BLUETOOTH_CONNECT
                                    ) != PackageManager.PERMISSION_GRANTED
                                ) {
                                    // Permission not granted
                                    return@Button
                                }
                                val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                                activity.startActivityForResult(intent, 1)
                            }
                        } else {
                            // 请求权限
                            val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                // Android 12 或以上
                                arrayOf(
                                    android.Manifest.permission.BLUETOOTH_SCAN,
                                    android.Manifest.permission.BLUETOOTH_CONNECT,
                                    android.Manifest.permission.BLUETOOTH_ADVERTISE,
                                    android.Manifest.permission.ACCESS_FINE_LOCATION
                                )
                            } else {
                                // Android 12 以下
                                arrayOf(
                                    android.Manifest.permission.ACCESS_FINE_LOCATION
                                )
                            }
                            activity.permissionLauncher.launch(permissions) // 请求权限
                        }
                    },
                    modifier = Modifier.align(Alignment.Center)
                ) {
                    Text(stringResource(R.string.start_scan))
                }
            }
        }
    }

    /**
     * Get the configuration of the device and pass it to PPBluetoothKit
     */
    private fun initDeviceConfig() {
        // The query map stays empty, so the request carries only the URL built from the config
        // endpoint and the app id.
        val params: MutableMap<String, String> = HashMap()
        DataTask.get(
            NetUtil.GET_SCALE_CONFIG + "YOUR_APP_ID",
            params,
            object : RetCallBack<DemoDeviceConfigVo?>(
                DemoDeviceConfigVo::class.java
            ) {
                // Network errors are ignored, so without a response the kit keeps whatever
                // configuration it already had.
                override fun onError(call: Call, e: Exception, id: Int) {}
                override fun onResponse(response: DemoDeviceConfigVo?, id: Int) {
                    // Configuration is applied only when the body parsed, code is 200 and msg is
                    // neither null nor empty, and the msg text itself is what gets passed on. A
                    // response with code 500, or with code 200 and an empty msg, changes nothing.
                    if (response != null && response.code == 200 && !TextUtils.isEmpty(response.msg)) {
                        response.msg?.let {
                            PPBluetoothKit.setNetConfig(
                                this@MainActivity,
                                "YOUR_APP_ID",
                                "YOUR_APP_KEY",
                                it
                            )
                        }
                    }
                }
            })
    }


    /**
     * Back closes the whole task instead of returning to an earlier screen. finishAffinity
     * finishes this activity and those below it in the task, finishAndRemoveTask drops the task
     * from recents, and then the process is killed. exitProcess(1) is reached only if killProcess
     * returns.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finishAffinity()
        finishAndRemoveTask()
        Process.killProcess(Process.myPid())
        exitProcess(1)
    }

}

/**
 * Process-wide Compose state that any composable can read, and those readers recompose when it
 * changes. DataRecord's close icon sets it to false.
 */
var statusRecord: MutableState<Boolean> = mutableStateOf(false)

/**
 * Returns true only when every permission checked for this Android version is granted. On API 31
 * and above it checks BLUETOOTH_SCAN, BLUETOOTH_CONNECT and BLUETOOTH_ADVERTISE, and below that
 * only ACCESS_FINE_LOCATION. It stops at the first missing one, so on API 31 with SCAN denied it
 * returns false without checking the rest.
 */
fun isHasBluetoothPermissions(context: Context): Boolean {
    val locationPermissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION
    )
    val strings31BlePermission = arrayOf(
        Manifest.permission.BLUETOOTH_SCAN,
        Manifest.permission.BLUETOOTH_CONNECT,
        Manifest.permission.BLUETOOTH_ADVERTISE,
    )
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        for (permission in strings31BlePermission) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
    } else {
        for (permission in locationPermissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
    }
    return true
}

/**
 * Logs any value at error level under the tag DEBUG, using its toString. The parameter is
 * non-nullable, so null cannot be passed.
 */
fun DEBUG(str: Any) {
    Log.e("DEBUG", str.toString())
}

/**
 * Lists the saved records of every user, charts body fat for userId alone, and shows a report
 * dialog for the selected record. user is handed to each list item unchanged.
 */
@Composable
fun DataRecord(user: String,userId:Int){
    val context = LocalContext.current
    val preferencesManager = MyPreferencesManager(context)

    // Loaded once each time this composable enters the composition, so later changes are seen only
    // through jsonData, which the list items share. A missing preference or unparsable text gives
    // an empty array. A parsed value must be a JSON array.
    val jsonData = remember {
        val dataOrNone = preferencesManager.getData("data")
        val parsed = dataOrNone?.let { text: String ->
            runCatching { Json.parse(text) }.getOrNull()
        }
        val asArray = parsed?.asArray()
        mutableStateOf(asArray ?: JsonArray())
    }

    // Ids are stored as strings and matched against userId as text, and an entry without an id
    // counts as "0". For userId 7, an entry with id "7", time t and fat 21.5 gives the pair (t,
    // 21.5f), and a missing fat gives 0.0f. The pairs keep their stored order and are recomputed
    // on each recomposition.
    val lineChartList = jsonData.value.mapNotNull {
        it.asObject().run {
            if (getString("id", "0") == userId.toString()) {
                getString("time", "") to getFloat("fat", 0.0f)
            } else {
                null
            }
        }
    }

    // Every stored time must match this pattern of date, underscore, time to the second,
    // underscore and milliseconds. A time that does not fit makes LocalDateTime.parse throw while
    // sorting.
    val formatter = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss_SSS")
    // Every entry becomes a RecordData whatever its id, so the list shows all users. Each entry
    // must hold a data object, because get returns null for a missing key and asObject is then
    // called on that result.
    val userData = jsonData.value.map {
        RecordData(
            it.asObject().getString("id", "0"),
            it.asObject().getString("time", ""),
            it.asObject().getString("name", ""),
            it.asObject().getInt("type", 0),
            it.asObject().get("data").asObject()
        )
    }.sortedWith { record1, record2 ->
        // 解析时间字符串
        val time1 = LocalDateTime.parse(record1.time, formatter)
        // Comparing time2 with time1 reverses the natural order. If record1 is later, the result
        // is negative and record1 sorts first, so the newest record ends up at the top.
        val time2 = LocalDateTime.parse(record2.time, formatter)

        // 按时间倒序，最新的记录在前
        time2.compareTo(time1)
    }

    // Holds the record the dialog shows, and null means no dialog. List items receive this state
    // to set it, and every close path of the dialog resets it.
    val selectedRecord = remember {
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
                                // Only clears the global statusRecord flag; hiding this screen is
                                // up to whatever reads that flag.
                                statusRecord.value = false
                            },
                        tint  = MaterialTheme.colorScheme.error
                    )
                }
                // The list has weight 2 and the chart weight 1, so of this column's height the
                // list gets two thirds and the chart one third.
                LazyColumn(modifier = Modifier.weight(2f)) {
                    // Adds one lazy item per record, in userData's newest-first order.
                    userData.forEach {
                        item {
                            // Each item gets the same selectedRecord and jsonData state objects, so
                            // a change an item makes to either one recomposes this screen.
                            with(DataRecordItem(it, userId,user,selectedRecord, preferencesManager, jsonData)) { Content() }
                        }
                    }
                }
                // Receives the selected user's (time, fat) pairs computed above, which are not
                // sorted by time.
                BodyFatWeeklyChartWithWeekNav(lineChartList, Modifier.weight(1f))
            }
        }
    }
    // 自定義彈窗
    selectedRecord.value?.let {
        // A type 0 record holds one impedance and uses the Alternate calculation type. A type 1
        // record holds ten segment impedances and uses Alternate8_3. Any other type builds no
        // model, which leaves every report field null.
        val model = if (it.type == 0) {
            // A stored gender of 0, or a missing key, maps to female, and any other number maps to
            // male. A missing height or age becomes 0.
            val userModel = PPUserModel.Builder()
                .setSex(if (it.data.getInt("gender",0) == 0) PPUserGenderFemale else PPUserGenderMale)
                .setHeight(it.data.getInt("heightCm", 0))
                .setAge(it.data.getInt("age", 0))
                .build()
            val bodyBaseModel = PPBodyBaseModel()
            val deviceName = it.data.getString("deviceName", "")
            // The device model gets an empty first argument and the stored device name, which is
            // empty when absent.
            val deviceModel = PPDeviceModel(
                "",
                deviceName
            )
            deviceModel.deviceCalcuteType = PPDeviceCalcuteType.PPDeviceCalcuteTypeAlternate
            // The stored kilograms go through UnitUtil.getWeight, with 0.0 used when the key is
            // absent.
            bodyBaseModel.weight = UnitUtil.getWeight(it.data.getDouble("weightKg", 0.0))
            bodyBaseModel.impedance = it.data.getLong("impedance", 0)
            bodyBaseModel.deviceModel = deviceModel
            bodyBaseModel.userModel = userModel
            PPBodyFatModel(bodyBaseModel)
        } else if(it.type == 1){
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
            deviceModel.deviceCalcuteType = PPDeviceCalcuteType.PPDeviceCalcuteTypeAlternate8_3
            bodyBaseModel.weight = UnitUtil.getWeight(it.data.getDouble("weightKg", 0.0))
            bodyBaseModel.deviceModel = deviceModel
            bodyBaseModel.userModel = userModel
            // Each of the five segments has an encoded impedance at 100 kHz and another at 20 kHz,
            // ten values in all, and each is 0 when its key is missing.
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
        // sex is null only when no model was built, and that is the one case where the gender text
        // becomes "Null".
        val sex = model?.ppSex
        // Each report field is read straight from the model and is null when the model is null.
        val basicInfo = BasicInfo(
            gender = if (sex == PPUserGenderFemale) "女" else if (sex == PPUserGenderMale) "男" else "Null",
            age = model?.ppAge,
            heightCm = model?.ppHeightCm,
            weightKg = model?.ppWeightKg,
            bmi = model?.ppBMI,
            bodyType = model?.ppBodyType?.type,
            bodyFatLevel = model?.ppFatGrade?.type,
            bodyAge = model?.ppBodyAge,
            bodyScore = model?.ppBodyScore,
            healthLevel = model?.ppBodyHealth?.type
        )

        val bodyComposition = BodyComposition(
            bodyFatKg = model?.ppBodyfatKg,
            bodyFatPct = model?.ppFat,
            subcutaneousFatKg = model?.ppBodyFatSubCutKg,
            subcutaneousFatPct = model?.ppBodyFatSubCutPercentage,
            visceralFatLevel = model?.ppVisceralFat,
            fatFreeMassKg = model?.ppLoseFatWeightKg,
            totalMuscleKg = model?.ppMuscleKg,
            totalMusclePct = model?.ppMusclePercentage,
            skeletalMuscleKg = model?.ppBodySkeletalKg,
            skeletalMusclePct = model?.ppBodySkeletal,
            bodyWaterKg = model?.ppWaterKg,
            bodyWaterPct = model?.ppWaterPercentage,
            proteinKg = model?.ppProteinKg,
            proteinPct = model?.ppProteinPercentage,
            mineralsKg = model?.ppMineralKg,
            boneKg = model?.ppBoneKg,
            cellMassKg = model?.ppCellMassKg
        )

        val metabolismEnergy = MetabolismEnergy(
            bmrKcal = model?.ppBMR,
            dciKcal = model?.ppDCI,
            standardWeightKg = model?.ppBodyStandardWeightKg,
            idealWeightKg = model?.ppIdealWeightKg,
            weightAdjustKg = model?.ppControlWeightKg,
            fatAdjustKg = model?.ppFatControlKg
        )

        val waterDistribution = WaterDistribution(
            ecwKg = model?.ppWaterECWKg,
            icwKg = model?.ppWaterICWKg
        )

        // Each Segment pairs a mass in kilograms with its rate, for both arms, both legs and the
        // trunk.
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

        // Gathers the six groups into the single report the dashboard below renders.
        val bodyFatReport = BodyFatReport(
            basic = basicInfo,
            composition = bodyComposition,
            metabolism = metabolismEnergy,
            water = waterDistribution,
            fatSeg = segmentedFat,
            muscleSeg = segmentedMuscle,
        )

        // The confirm button is empty, so the dialog closes only through the close icon or an
        // outside tap or back press. All three set selectedRecord back to null. The title parses
        // it.time with SimpleDateFormat, which throws ParseException on a bad string rather than
        // returning null.
        AlertDialog(
            onDismissRequest = {
                // Dismiss the dialog when the user clicks outside the dialog or on the back
                // button. If you want to disable that functionality, simply use an empty
                // onDismissRequest.
                selectedRecord.value = null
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
                    // The title joins the record's name field and its reformatted time, separated
                    // by a space.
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
                                // Clearing the selection removes the dialog on the next
                                // recomposition.
                                selectedRecord.value = null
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
