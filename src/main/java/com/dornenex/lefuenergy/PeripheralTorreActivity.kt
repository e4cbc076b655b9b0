/*
 * Runs a scale's device screen and its body-data views. The activity connects to the scale in its
 * companion deviceModel, logs Bluetooth and data events into prints, and on a locked 8-electrode
 * reading stores that reading and sets the global mainState to 1, which swaps DevicePanel for
 * Calculate8Screen. calculate8 rebuilds a PPBodyBaseModel from the form, stores it and its fat
 * model in DataUtil and opens the detail screen. requestPermission, performFileSearch and
 * onActivityResult lead from storage access to a picked firmware zip that is handed to the device
 * manager. PPBodyFatPanel flattens a fat model into rows by reflection, while buildBodyStateText
 * renders it as text.
 */
package com.dornenex.lefuenergy

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Environment
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.res.stringResource
import com.dornenex.ppbase.PPBodyBaseModel
import com.dornenex.ppbase.PPDeviceModel
import com.dornenex.ppbase.PPScaleDefine
import com.dornenex.ppbase.PPScaleHelper
import com.dornenex.ppbase.vo.PPUnitType
import com.norveto.ppscale.business.ble.listener.PPBleStateInterface
import com.norveto.ppscale.business.ble.listener.PPDataChangeListener
import com.norveto.ppscale.business.ota.OnOTAStateListener
import com.norveto.ppscale.business.state.PPBleWorkState
import com.norveto.ppscale.business.torre.listener.OnDFUStateListener
import java.io.File
import com.dornenex.ppbase.util.PPUtil
import com.dornenex.ppcalculate.PPBodyFatModel
import com.dornenex.ppcalculate.vo.PPBodyDetailModel
import java.lang.reflect.Field

/**
 * Global screen switch read inside setContent: 0 shows DevicePanel, 1 shows the 8-electrode form.
 * It lives outside the activity, so onCreate resets it to 0 for each new instance.
 */
var mainState = mutableStateOf(0)

 /**
  * Both branches end in performFileSearch. Either it is called at once, or it is called later from
  * onActivityResult or onRequestPermissionsResult under REQUEST_CODE.
  */
 fun PeripheralTorreActivity.requestPermission() {
    // From Android 11 on, broad file access is granted on a system settings page rather than
    // through a runtime dialog.
    if (SDK_INT >= Build.VERSION_CODES.R) {
        if (Environment.isExternalStorageManager()) {
            performFileSearch()
        } else {
            val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
            // The package: URI opens the settings page for this app alone rather than the list of
            // all apps.
            intent.data = Uri.parse("package:$packageName")
            // The user's choice comes back to onActivityResult, which checks
            // isExternalStorageManager again before it goes on.
            startActivityForResult(intent, REQUEST_CODE)
        }
    } else {
        val permission_read = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        // Only the read permission is checked, but both read and write are requested together.
        if (permission_read != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                REQUEST_CODE
            )
        } else {
            performFileSearch()
        }

    }
}

/**
 * Opens the system document picker for any MIME type, wrapped in a chooser. The picked URI returns
 * to onActivityResult under REQUEST_CODE_PICK_DFU_FILE.
 */
fun PeripheralTorreActivity.performFileSearch() {
    addPrint("have permission")
    addPrint("please select dfu file ,It is a zip file")
    val fileIntent = Intent(Intent.ACTION_OPEN_DOCUMENT)
    fileIntent.addCategory(Intent.CATEGORY_OPENABLE)
    fileIntent.putExtra(Intent.EXTRA_ALARM_COUNT, true)
    fileIntent.type = "*/*"
    val chooserIntent = Intent.createChooser(fileIntent, "选择DFU文件")
    startActivityForResult(chooserIntent, PeripheralTorreActivity.REQUEST_CODE_PICK_DFU_FILE)
}

/**
 * Editable 8-electrode input form. Each field holds its own remembered state seeded from the
 * initial* arguments, so later changes to those arguments do not reset what the user typed.
 */
@Composable
private fun Calculate8Screen(
    title: String,
    productOptions: List<ProductOption>,
    initialProductIndex: Int,
    initialDeviceName: String,
    initialSex: String,
    initialHeight: String,
    initialAge: String,
    initialWeight: String,
    initialZ100: List<Pair<String, String>>,
    initialZ20: List<Pair<String, String>>,
    onCalculate: (UiState) -> Unit
) {
    val ctx = LocalContext.current

    // 下拉
    var expanded by remember { mutableStateOf(false) }
    var selectedIndex by remember { mutableStateOf(initialProductIndex) }
    // Index 0 is the only value the caller passes, so productOptions must hold at least one entry
    // or this lookup throws.
    val selected = productOptions[selectedIndex].type

    // 基本资料
    val deviceName = remember { mutableStateOf(initialDeviceName) }
    val sex = remember { mutableStateOf(initialSex) }
    val height = remember { mutableStateOf(initialHeight) }
    val age = remember { mutableStateOf(initialAge) }

    // 體重
    val weight = remember { mutableStateOf(initialWeight) }

    // 阻抗
    val z100 = remember { mutableStateOf(initialZ100.toMutableStateList()) }
    // Each impedance list is a SnapshotStateList inside a State, so edits to single rows recompose
    // the rows that read them.
    val z20  = remember { mutableStateOf(initialZ20.toMutableStateList()) }

    // The content lambda is remembered by selected and onCalculate. It only captures the
    // remembered state holders and reads them inside the items, so edits still show without a new
    // lambda.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(title = { Calculate8ScreenTitle(title) })
        }
    ) { inner ->
        LazyColumn(
            modifier = Modifier.padding(inner).fillMaxSize().padding(horizontal = 16.dp, vertical = 12.dp),
            content = remember(selected, onCalculate) { {
                item { Calculate8ScreenDeviceItem(deviceName, weight) }

                item { Calculate8ScreenBodyItem(height, age, sex) }

                // Gets every state holder so that the calculate item can pack their current values
                // into one UiState for onCalculate.
                item { Calculate8ScreenCalculateItem(selected, onCalculate, deviceName, sex, height, age, weight, z100, z20) }
            } }
        )
    }
}

/* ---------------- helpers ---------------- */

@Composable
fun OutlinedNumberField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    keyboardType: KeyboardType = KeyboardType.Number,
    readOnly: Boolean = false
) {
    val keyboard = LocalFocusManager.current // 强制用 Done 收键盘
    // A text field whose keyboard type defaults to numbers. It does not filter input, so
    // onValueChange receives whatever the keyboard sends.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        readOnly = readOnly,
        keyboardOptions = KeyboardOptions(
            keyboardType = keyboardType,
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(onDone = { keyboard.clearFocus() }),
        modifier = modifier
    )

}




/**
 * One field of PPBodyFatPanel; declared outside it, since the Compose compiler can't lower a class
 * local to a composable function.
 */
private data class PanelRow(val section: String, val key: String, val value: String)

/**
 * Shows every field of a PPBodyFatModel, nested ones included, without naming any field in code.
 * Reflection turns the model into (section, key, value) rows, and these are grouped by section
 * into a LazyColumn.
 */
@Composable
fun PPBodyFatPanel(bodyData: PPBodyFatModel?) {

    /* ---------------- 反射平铺核心 ---------------- */

    fun String.firstSegment(): String = substringBefore('.')
    /**
     * Used as the row key, so "PPBodyFatModel.a.b" shows as "b" and "X.list[0]" as "list[0]".
     * Different paths can therefore give the same key.
     */
    fun String.leafKey(): String = substringAfterLast('.')

    /**
     * Classes from these packages are printed with toString instead of being opened field by
     * field. A class without a package gets false here and is walked.
     */
    fun Class<*>.isJdkType(): Boolean {
        val p = packageName ?: return false
        return p.startsWith("java.") || p.startsWith("kotlin.") || p.startsWith("android.")
    }

    /**
     * Walks the class and then each superclass up to Object. It keeps instance fields that are not
     * synthetic and not named Companion, so inherited fields come after the class's own.
     */
    fun collectFields(c: Class<*>): List<Field> {
        val list = mutableListOf<Field>()
        var cls: Class<*>? = c
        while (cls != null && cls != Any::class.java) {
            cls.declaredFields.forEach { f ->
                if (!f.isSynthetic &&
                    !java.lang.reflect.Modifier.isStatic(f.modifiers) &&
                    f.name != "Companion"
                ) {
                    // If the field cannot be made accessible the failure is ignored. The later
                    // f.get then fails inside runCatching, and that field shows as "null".
                    f.runCatching { isAccessible = true }
                    list.add(f)
                }
            }
            cls = cls.superclass
        }
        return list
    }

    /**
     * Floats and doubles get a fixed number of decimals in the default locale, so 1.5 becomes
     * "1.50" and 12.345f becomes "12.35". Other numbers print as they are.
     */
    fun Number.toPretty(scale: Int = 2): String = when (this) {
        is Float -> "%.${scale}f".format(this)
        is Double -> "%.${scale}f".format(this)
        else -> this.toString()
    }

    // 把整个 bodyData（含嵌套）平铺成 (section, key, value) 列表
    val rows = remember(bodyData) {
        val out = mutableListOf<PanelRow>()
        if (bodyData != null) {
            // Holds only the objects on the current path, because each id is removed once its
            // children are done. An object reached twice through different branches is printed
            // twice, and only a real cycle prints "<circular>".
            val seen = mutableSetOf<Int>()          // 防环（identity hash）

            fun visit(
                path: String,                       // 当前路径
                any: Any?,
                sectionHint: String?                // 继承上层 section
            ) {
                // The top call passes no hint, so section comes from the class name, as in
                // "PPBodyFatModel". Every call below passes that section on, so all rows share one
                // section.
                val section = sectionHint ?: path.firstSegment().ifBlank { bodyData.javaClass.simpleName }
                fun emit(key: String, v: String) { out += PanelRow(section, key, v) }

                // A null value still produces a row, so fields that are null at runtime stay
                // visible.
                if (any == null) { emit(path.leafKey(), "null"); return }

                // 循环保护（让集合/嵌套对象重复出现时仍可输出，但不重复递归自己）
                val id = System.identityHashCode(any)
                if (id in seen) { emit(path.leafKey(), "<circular>"); return }

                when (any) {
                    is String  -> { emit(path.leafKey(), any) }
                    is Boolean -> { emit(path.leafKey(), any.toString()) }
                    is Number  -> { emit(path.leafKey(), if (any is Float || any is Double) any.toPretty() else any.toString()) }
                    is Enum<*> -> { emit(path.leafKey(), any.name) }

                    is Map<*, *> -> {
                        seen += id
                        // Map entries become path[key] and list items path[index]. Their leaf key
                        // keeps the bracket, so "Model.items[2]" shows as "items[2]".
                        any.forEach { (k, v) -> visit("$path[${k}]", v, section) }
                        seen -= id
                    }
                    is Iterable<*> -> {
                        seen += id
                        any.forEachIndexed { i, v -> visit("$path[$i]", v, section) }
                        seen -= id
                    }
                    else -> {
                        val cls = any.javaClass
                        if (cls.isArray) {
                            seen += id
                            for (i in 0 until java.lang.reflect.Array.getLength(any)) {
                                visit("$path[$i]", java.lang.reflect.Array.get(any, i), section)
                            }
                            seen -= id
                        } else if (cls.isJdkType()) {
                            emit(path.leafKey(), any.toString())
                        } else {
                            seen += id
                            val fields = collectFields(cls)
                            // An object with no instance fields would add nothing, so it is shown
                            // through toString instead.
                            if (fields.isEmpty()) {
                                emit(path.leafKey(), any.toString())
                            } else {
                                fields.forEach { f ->
                                    val child = if (path.isBlank()) f.name else "$path.${f.name}"
                                    // A field whose read throws is treated as null and shows as
                                    // "null" rather than stopping the walk.
                                    val v = runCatching { f.get(any) }.getOrNull()
                                    visit(child, v, section)
                                }
                            }
                            seen -= id
                        }
                    }
                }
            }

            // Starting the path at the class name makes every child path begin "ClassName.", which
            // firstSegment uses as the section.
            visit(bodyData.javaClass.simpleName, bodyData, null)
            // Rows are ordered by section and then by key, so fields appear alphabetically rather
            // than in declaration order.
            out.sortedWith(compareBy({ it.section }, { it.key }))
        } else {
            out
        }
    }

    /**
     * The rows are remembered before this check, so the empty list is kept for null data and this
     * placeholder is shown instead.
     */
    if (bodyData == null) {
        Text("尚未有資料", modifier = Modifier.fillMaxWidth().padding(16.dp))
        return
    }

    // 用 section 分组动态渲染（不硬编码字段）
    val grouped = remember(rows) { rows.groupBy { it.section }.toSortedMap() }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 16.dp)
    ) {
        // The map is sorted, so sections appear alphabetically. Each section gets a header item
        // followed by its rows.
        for ((section, sectionRows) in grouped) {
            item(key = "header_$section") { SectionHeader(section) }
            itemsIndexed(
                items = sectionRows,
                key = { idx, row -> "${row.section}:${row.key}:$idx" } // 避免 key 冲突
            ) { _, row ->
                PPBodyFatRow(row.key, row.value)
            }
        }
    }
}

/**
 * Detail screen: the reflection panel fills the space above two buttons, copy and status, which
 * share the bottom row equally.
 */
@Composable
fun BodyDataDetailScreen(
    bodyText: String,
    onCopy: () -> Unit,
    onOpenStatus: () -> Unit,
    bodyData: PPBodyFatModel?
) {

    val clipboard = LocalClipboardManager.current
    val context = LocalContext.current
    val scroll = rememberScrollState()
    Scaffold(
        topBar = {
           CommTopAppBar(title = "体测数据")
        }
    ) { inner ->

        Column (
            modifier = Modifier.padding(inner).fillMaxSize(),
        ) {

            // 体测数据明细
            if (bodyText.isNotBlank()) {
                // The panel is shown only when bodyText is not blank, even though it renders from
                // bodyData. It takes the height the buttons below leave.
                Column(Modifier.weight(1f)) { PPBodyFatPanel(bodyData) }
            }

            // 底部操作
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
                    ,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top

            ) {
                // Copies bodyText itself, not the panel rows, and only then calls onCopy.
                Button(
                    onClick = {
                        clipboard.setText(AnnotatedString(bodyText))
                        onCopy.invoke()
                    },
                    modifier = Modifier.weight(1f),
                ) { Text("复制") }

                Button(
                    onClick = onOpenStatus,
                    modifier = Modifier.weight(1f),
                ) { Text("查看状态") }
            }
        }
    }
}

/**
 * Turns a fat model into lines of the form "name:value", with " standTile:title" added when an
 * item has a standard. Items with an empty name string are skipped.
 */
fun buildBodyStateText(bodyData: PPBodyFatModel?): String {
    if (bodyData == null) return "—"
    // The list of items comes from PPBodyDetailModel built on the fat model. If its JSON view or
    // data list is null, nothing is appended.
    val model = PPBodyDetailModel(bodyData)
    val sb = StringBuilder()

    // 体测项目列表
    model.ppBodyDetailInfoModelToJsonVo?.lefuBodyData?.forEach { item ->
        if (!item.bodyParamNameString.isNullOrEmpty()){
            val name  = JsonLanguageDefaultValueUtils.getValueFromJson(item.bodyParamNameString)
            // A null unit adds nothing, so a unitless item prints only its number.
            val value = "${PPUtil.keepPoint1f(item.currentValue)}${item.unit ?: ""}"
            sb.append("$name:$value")
            if (item.hasStandard) {
                sb.append(" ")
                val title = JsonLanguageDefaultValueUtils.getValueFromJson(item.standardTitle)
                sb.append("standTile:$title")
            }
            sb.append("\n")
        }

    }

    // Returns "—" both for null input and when no item produced a line.
    return sb.toString().ifBlank { "—" }
}

/**
 * Shows bodyText as one scrollable block under a centered title.
 */
@Composable
fun BodyDataStateScreen(title: String, bodyText: String) {
    val scroll = rememberScrollState()
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { BodyDataStateTitle(title) }
            )
        }
    ) { inner ->
        Text(
            text = bodyText,
            modifier = Modifier
                .padding(inner)
                .fillMaxSize()
                .padding(16.dp)
                .verticalScroll(scroll)
        )
    }
}

/**
 * Request code of the storage permission asked for before picking a DFU file.
 */
const val REQUEST_CODE = 100

/**
 * The device screen: connects to the scale the scan list handed over, prints what happens, and
 * turns a locked reading into body data through the 4- or 8-electrode calculator.
 */
class PeripheralTorreActivity : ComponentActivity() {

    /**
     * REQUEST_CODE_PICK_DFU_FILE is 1 and the file-level REQUEST_CODE is 100, so onActivityResult
     * can tell the settings return from the file pick.
     */
    companion object {
        const val REQUEST_CODE_PICK_DFU_FILE = 1

        /**
         * Set by the scan list before it starts this screen.
         */
        var deviceModel: PPDeviceModel? = null
    }

    /**
     * Log lines shown in DevicePanel. Because the list is snapshot state, each addPrint recomposes
     * the list.
     */
    private val prints = mutableStateListOf<String>()
    private val connectState = mutableStateOf("")
    private var unitType = PPUnitType.Unit_KG
    /**
     * Reads the controller from the shared singleton on each access, so this activity and
     * onDestroy act on the same connection.
     */
    private val controller get() = PPBlutoothPeripheralTorreInstance.instance.controller

    /**
     * The locked reading the 8-electrode form is filled from.
     */
    private var lockedModel: PPBodyBaseModel? = null

    /**
     * Each message goes both to the DEBUG log and to the on-screen list.
     */
    fun addPrint(text: String) {
        DEBUG(text)
        prints.add(text)
    }

    val onDFUStateListener = object : OnDFUStateListener {
        override fun onDfuStart() = addPrint("DFU start")
        override fun onDfuProgress(progress: Int) = addPrint("DFU progress $progress")
        override fun onDfuSucess() = addPrint("DFU success")
        override fun onDfuFail(errorCode: String?) = addPrint("DFU fail $errorCode")
    }

    val otaStateListener = object : OnOTAStateListener {
        override fun onStartUpdate() = addPrint("OTA start")
        override fun onUpdateFail(code: Int) = addPrint("OTA fail $code")
        override fun onUpdateSucess() = addPrint("OTA success")
    }

    /**
     * Shows the latest Bluetooth work state's name on screen and also logs it.
     */
    private val bleStateInterface = object : PPBleStateInterface {
        override fun monitorBluetoothWorkState(ppBleWorkState: PPBleWorkState, deviceModel: PPDeviceModel?) {
            connectState.value = ppBleWorkState.name
            addPrint(ppBleWorkState.name)
        }
    }

    private val dataChangeListener = object : PPDataChangeListener {
        override fun monitorProcessData(bodyBaseModel: PPBodyBaseModel, deviceModel: PPDeviceModel?) {
            // The reading's weight is divided by 100 to print kilograms, so 6550 prints as 65.5
            // kg.
            addPrint("weight ${bodyBaseModel.weight / 100.0} kg")
        }

        override fun monitorLockData(bodyBaseModel: PPBodyBaseModel, deviceModel: PPDeviceModel?) {
            // Heart-rate readings are ignored, so only a finished weighing goes on to body
            // calculation.
            if (bodyBaseModel.isHeartRating) return
            addPrint("lock weight ${bodyBaseModel.weight / 100.0} kg")
            // Without a device from the scan list, the lock is logged but not processed.
            val scale = PeripheralTorreActivity.deviceModel ?: return
            bodyBaseModel.deviceModel = scale
            DataUtil.bodyBaseModel = bodyBaseModel
            DataUtil.deviceModel = scale
            // lockedModel is set before mainState changes, because setting mainState triggers the
            // recomposition that reads lockedModel. Other calculation types open the 4-electrode
            // screen with the weight in kilograms and the single impedance.
            if (PPScaleHelper.isCalcute8(scale.deviceCalcuteType.type)) {
                lockedModel = bodyBaseModel
                mainState.value = 1
            } else {
                startActivity(Intent(this@PeripheralTorreActivity, Calculate4ACActivitiy::class.java)
                    .putExtra(Calculate4ACActivitiy.EXTRA_DEVICE_NAME, scale.deviceName)
                    .putExtra(Calculate4ACActivitiy.EXTRA_WEIGHT_KG, bodyBaseModel.weight / 100.0)
                    .putExtra(Calculate4ACActivitiy.EXTRA_IMPEDANCE, bodyBaseModel.impedance))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resets the global screen switch so that a new instance starts on the device panel.
        mainState.value = 0
        val scale = deviceModel
        if (scale != null) {
            // The data listener is registered before connecting, so readings arriving right after
            // the connection are not missed.
            controller.registDataChangeListener(dataChangeListener)
            controller.startConnect(scale, bleStateInterface)
        }
        setContent {
            MaterialTheme {
                val locked = lockedModel
                // Both conditions are needed: mainState alone could still be 1 from an earlier
                // instance without a locked reading here.
                if (mainState.value == 1 && locked != null) {
                    // Sex, height and age start empty, while weight and the ten impedances come
                    // from the locked reading. The form offers one product, the alternate
                    // 8-electrode type.
                    Calculate8Screen(
                        stringResource(R.string._8ac),
                        listOf(ProductOption(stringResource(R.string._8ac), PPScaleDefine.PPDeviceCalcuteType.PPDeviceCalcuteTypeAlternate8_3)),
                        0,
                        scale?.deviceName ?: "",
                        "", "", "",
                        (locked.weight / 100.0).toString(),
                        segments(locked, true),
                        segments(locked, false),
                        ::calculate8
                    )
                } else {
                    DevicePanel(scale)
                }
            }
        }
    }

    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    private fun DevicePanel(scale: PPDeviceModel?) {
        Scaffold(topBar = { CommTopAppBar(scale?.deviceName ?: "") }) { inner ->
            Column(modifier = Modifier.padding(inner).fillMaxSize().padding(16.dp)) {
                Text("${stringResource(R.string.connect_state)}: ${connectState.value}")
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each tap flips between kg and lb and sends the new unit to the scale. The
                    // local unitType changes whether or not the scale accepts it.
                    Button(onClick = {
                        unitType = if (unitType == PPUnitType.Unit_KG) PPUnitType.Unit_LB else PPUnitType.Unit_KG
                        controller.getTorreDeviceManager().setUnit(unitType, TorreSetUnitSendListener(this@PeripheralTorreActivity))
                    }) { Text(stringResource(R.string.change_unit)) }
                    // Asks the scale for its Wi-Fi state. The listener gets the same device
                    // manager, so it can issue the follow-up commands.
                    Button(onClick = {
                        val deviceManager = controller.getTorreDeviceManager()
                        deviceManager.getWifiState(TorreWifiConfigListener(this@PeripheralTorreActivity, deviceManager))
                    }) { Text(stringResource(R.string.start_user_ota)) }
                    Button(onClick = { requestPermission() }) { Text(stringResource(R.string.start_dfu)) }
                }
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    itemsIndexed(prints) { _, line -> Text(line) }
                }
            }
        }
    }

    /**
     * (segment, impedance) of the locked reading at 100 kHz or 20 kHz.
     */
    private fun segments(model: PPBodyBaseModel, z100: Boolean): List<Pair<String, String>> = with(model) {
        listOf("RightArm", "LeftArm", "Trunk", "RightLeg", "LeftLeg").zip(
            if (z100) listOf(z100KhzRightArmEnCode, z100KhzLeftArmEnCode, z100KhzTrunkEnCode, z100KhzRightLegEnCode, z100KhzLeftLegEnCode)
            else listOf(z20KhzRightArmEnCode, z20KhzLeftArmEnCode, z20KhzTrunkEnCode, z20KhzRightLegEnCode, z20KhzLeftLegEnCode)
        ) { name, z -> name to z.toString() }
    }

    /**
     * Rebuilds a reading from the form, not from the locked model. Any impedance that is missing
     * or not a whole number becomes 0, and weight text that is not a number becomes 0.0 before
     * unit conversion.
     */
    private fun calculate8(state: UiState) {
        // Only the name typed in the form and the selected calculation type are set on the device.
        val scale = PPDeviceModel("", state.name)
        scale.deviceCalcuteType = state.selectedType
        val model = PPBodyBaseModel()
        model.weight = UnitUtil.getWeight(state.weight.toDoubleOrNull() ?: 0.0)
        model.deviceModel = scale
        model.userModel = DataUtil.userModel(state.sex, state.height, state.age)
        fun z(map: Map<String, String>, name: String) = map[name]?.toLongOrNull() ?: 0L
        model.z100KhzRightArmEnCode = z(state.z100, "RightArm")
        model.z100KhzLeftArmEnCode = z(state.z100, "LeftArm")
        model.z100KhzTrunkEnCode = z(state.z100, "Trunk")
        model.z100KhzRightLegEnCode = z(state.z100, "RightLeg")
        model.z100KhzLeftLegEnCode = z(state.z100, "LeftLeg")
        model.z20KhzRightArmEnCode = z(state.z20, "RightArm")
        model.z20KhzLeftArmEnCode = z(state.z20, "LeftArm")
        model.z20KhzTrunkEnCode = z(state.z20, "Trunk")
        model.z20KhzRightLegEnCode = z(state.z20, "RightLeg")
        model.z20KhzLeftLegEnCode = z(state.z20, "LeftLeg")
        // All three DataUtil values are set before the detail activity starts.
        DataUtil.bodyBaseModel = model
        DataUtil.deviceModel = scale
        DataUtil.bodyDataModel = PPBodyFatModel(model)
        startActivity(Intent(this, BodyDataDetailActivity::class.java))
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from the all-files settings page only continues when access is now granted.
        // Below Android 11, this code is not handled here.
        if (requestCode == REQUEST_CODE && SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
            performFileSearch()
        } else if (requestCode == REQUEST_CODE_PICK_DFU_FILE && resultCode == RESULT_OK) {
            val uri = data?.data ?: return
            // The picked document is copied to a file the upgrade can read by path.
            val file = File(cacheDir, "dfu.zip")
            contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
            addPrint("dfu file: ${file.absolutePath}")
            val deviceManager = controller.getTorreDeviceManager()
            // The upgrade starts from a device-info read. The listener gets the manager and the
            // file path so that it can choose the next step.
            deviceManager.readDeviceInfo(TorreDfuDeviceModeListener(this, deviceManager, file.absolutePath))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result, as when the dialog is cancelled, or any denied permission ends the flow
        // without picking a file.
        if (requestCode == REQUEST_CODE && grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            performFileSearch()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes this activity's data listener from the shared controller before
        // disconnecting, so later readings no longer reach this destroyed screen.
        controller.registDataChangeListener(null)
        controller.disConnect()
    }
}
