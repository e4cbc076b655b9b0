/*
 * Searches for Bluetooth scale devices through PPSearchManager and lists them in a Compose screen,
 * where tapping a device can open a device screen. DeviceListScreen starts the first search once
 * through delayScan and startScanDeviceList. Each new device that passes the name, signal and MAC
 * checks sends a fresh copy of the list back through the stored handler. The screen then keeps
 * only names containing "CF5". bleStateInterface writes the shared scanning and statusText state
 * from search and Bluetooth events, and restarts the search with onScanResult when Bluetooth turns
 * on. onPause and onDestroy stop the search.
 */
package com.dornenex.lefuenergy

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.ui.res.stringResource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dornenex.ppbase.PPDeviceModel
import com.dornenex.ppbase.PPScaleDefine
import com.dornenex.ppbase.util.Logger
import com.norveto.ppscale.business.ble.listener.PPBleStateInterface
import com.norveto.ppscale.business.ble.listener.PPSearchDeviceInfoInterface
import com.norveto.ppscale.business.state.PPBleSwitchState
import com.norveto.ppscale.business.state.PPBleWorkState
import com.norveto.ppscale.search.PPSearchManager
import org.json.JSONObject
import kotlin.system.exitProcess

class ScanDeviceListActivity: ComponentActivity() {

    /**
     * Set to true when delayScan starts the first search and back to false in onPause.
     */
    private var isOnResume = false
    /**
     * Stays null until startScanDeviceList first runs, so the stopSearch calls in reStartScan,
     * onPause and onDestroy do nothing before that.
     */
    private var searchManager : PPSearchManager? = null
    // The list's handler of the latest search, so a search started when Bluetooth comes back on
    // still fills the list.
    private var onScanResult: (List<PPDeviceModel>) -> Unit = {}
    // Set by the search's state callbacks too, so a search that ends finding nothing shows its
    // state and the refresh button.
    private var statusText by mutableStateOf("開始掃描")
    /**
     * Starts true, so the refresh button stays hidden until a result or an end state from the
     * search sets it to false.
     */
    private var scanning by mutableStateOf(true)

    /**
     * Shared by every instance. An empty inputName turns off the name check, and otherwise it must
     * appear in deviceName, ignoring case. A device also needs rssi of at least filterSign: at
     * -80, a reading of -79 passes and -81 is dropped.
     */
    companion object {
        var inputName = ""

        //過濾訊號強度
        var filterSign = -80
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e("DEBUG", "ScanDeviceListActivity: ${JsonBus.json}")

        // 將 id 傳入
        val jsonObject = JSONObject(JsonBus.json.toString())
        // A string that is not a JSON object makes the JSONObject constructor throw here, before
        // any content is set.
        setContent {
            DeviceListScreen()
            // statusRecord.value is set to true by the top bar's action button. DataRecord is then
            // composed after the list, and a missing or wrongly typed "name" or "id" falls back to
            // "Guest" or 0.
            if (statusRecord.value) {
                DataRecord(
                    user = runCatching { jsonObject.getString("name") }.getOrNull() ?: "Guest",
                    userId = runCatching { jsonObject.getInt("id") }.getOrNull() ?: 0
                )
            }
        }

    }

    /**
     * After the default back handling, it finishes the task's activities, removes the task, kills
     * this process and exits with status 1, so going back from here ends the app.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finishAffinity()
        finishAndRemoveTask()
        android.os.Process.killProcess(android.os.Process.myPid())
        exitProcess(1)
    }

    @Composable
    fun DeviceListScreen2() {
        val scope = rememberCoroutineScope()
        var deviceList by remember { mutableStateOf(listOf<PPDeviceModel>()) }
        // This local statusText hides the class property, so the bleStateInterface callbacks never
        // change the text this variant shows.
        var statusText by remember { mutableStateOf("開始掃描") }

        // 掃描開始
        LaunchedEffect(Unit) {
            delayScan { list ->
                deviceList = list.filter { it.deviceName.contains("CF5") }
            }
        }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp)
        ) {
            Text(
                text = "裝置列表",
                style = MaterialTheme.typography.titleLarge
            )

            Spacer(modifier = Modifier.height(8.dp))

            // This sets only the local text, and nothing puts it back once results arrive.
            Button(onClick = {
                statusText = "重新掃描中..."
                reStartScan { list ->
                    deviceList = list.filter { it.deviceName.contains("CF5") }
                }
            }) {
                Text("重新掃描")
            }

            Spacer(modifier = Modifier.height(8.dp))

            Text(text = statusText)

            Spacer(modifier = Modifier.height(8.dp))

            LazyColumn(modifier = Modifier.fillMaxSize()) {
                itemsIndexed(deviceList) { _, device ->
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp),
                        onClick = {
                            navigateToPeripheral(device)
                        }
                    ) {
                        Column(
                            modifier = Modifier.padding(12.dp)
                        ) {
                            Text(
                                text = device.deviceName,
                                style = MaterialTheme.typography.titleMedium
                            )
                            Text(
                                text = "MAC: ${device.deviceMac}",
                                style = MaterialTheme.typography.bodySmall
                            )
                            Text(
                                text = "RSSI: ${device.rssi}",
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                }
            }
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun DeviceListScreen() {
        // The onScanResult handler captures this remembered state's setter, so a search restarted
        // when Bluetooth turns on still updates this same list.
        var deviceList by remember { mutableStateOf(listOf<PPDeviceModel>()) }

        // Keyed on Unit, so the effect runs once when this composable enters composition and is
        // not rerun on recomposition or when the activity resumes.
        LaunchedEffect(Unit) {
            scanning = true
            statusText = "掃描中..."
            // The handler runs on every newly accepted device, not once at the end. For example,
            // the first accepted device named "XY1" gives an empty filtered list, which shows the
            // not-found text and the refresh button while the search keeps running.
            delayScan { list ->
                deviceList = list.filter { it.deviceName.contains("CF5") }
                scanning = false
                statusText = if (deviceList.isEmpty()) "未找到裝置" else "掃描完成"
            }
        }

        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("BLE 裝置列表") },
                    actions = { TextButton(onClick = { statusRecord.value = true }) { Text(stringResource(R.string.data_list)) } })
            },
            floatingActionButton = {
                AnimatedVisibility(
                    visible = !scanning,
                    enter = slideInVertically(initialOffsetY = { it }) + fadeIn(),
                    exit = slideOutVertically(targetOffsetY = { it }) + fadeOut()
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(text = statusText, style = MaterialTheme.typography.bodySmall)
                        Spacer(modifier = Modifier.height(4.dp))
                        // The button hides itself at once by setting scanning, then restarts with
                        // a handler that applies the same "CF5" filter and status rules as the
                        // first search.
                        FloatingActionButton(
                            onClick = {
                                scanning = true
                                statusText = "重新掃描中..."
                                reStartScan { list ->
                                    deviceList = list.filter { it.deviceName.contains("CF5") }
                                    scanning = false
                                    statusText = if (deviceList.isEmpty()) "未找到裝置" else "掃描完成"
                                }
                            },
                            containerColor = MaterialTheme.colorScheme.primary,
                            contentColor = Color.White
                        ) {
                            Icon(
                                imageVector = Icons.Default.Refresh,
                                contentDescription = "重新掃描"
                            )
                        }
                    }
                }
            }
        ) { padding ->
            LazyColumn(
                contentPadding = padding,
                verticalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.padding(16.dp)
            ) {
                // Lazy list keys must be unique. Within one search, devices are added only once
                // per MAC, so name plus MAC does not repeat.
                items(deviceList, key = { it.deviceName + it.deviceMac }) { device ->
                    ElevatedCard(
                        modifier = Modifier
                            .fillMaxWidth()
                            .animateContentSize(),
                        onClick = { navigateToPeripheral(device) }
                    ) {
                        Column(modifier = Modifier.padding(16.dp)) {
                            Text(
                                text = device.deviceName,
                                style = MaterialTheme.typography.titleMedium
                            )
                            Text(
                                text = "MAC: ${device.deviceMac}",
                                style = MaterialTheme.typography.bodySmall
                            )
                            Text(
                                text = "RSSI: ${device.rssi}",
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Stopping first keeps the old search's callbacks from adding to the new list. The new search
     * starts from an empty list, so the first result replaces the whole display.
     */
    fun reStartScan(onResult: (List<PPDeviceModel>) -> Unit) {
        searchManager?.stopSearch()
        startScanDeviceList(onResult)
    }
    private fun delayScan(onResult: (List<PPDeviceModel>) -> Unit) {
        isOnResume = true
        startScanDeviceList(onResult)
    }
    /**
     * The handler is stored before the search starts so the Bluetooth-on callback can reuse it.
     * Each call makes a new local list, so results from different searches are never merged.
     */
    private fun startScanDeviceList(onResult: (List<PPDeviceModel>) -> Unit) {
        onScanResult = onResult
        var list : MutableList<PPDeviceModel> = ArrayList<PPDeviceModel>()
        val searchDeviceInfoInterface =
            PPSearchDeviceInfoInterface { deviceModel: PPDeviceModel?, device_type: String ->
                if (deviceModel == null) return@PPSearchDeviceInfoInterface
                // A device first seen below the threshold is not recorded, so it is still added if
                // a later report shows it at or above filterSign.
                if ((inputName.isEmpty() || deviceModel.deviceName.contains(inputName, true)) && deviceModel.rssi >= filterSign) {
                    val isContained =
                        list.any { it.deviceMac == deviceModel.deviceMac }
                    if (!isContained) {
                        list.add(deviceModel)
                        Log.e("DEBUG", "$device_type deviceModel： ${deviceModel.deviceCalcuteType}")
                        // toList hands the UI a new list each time, so later additions to the
                        // local list do not change a list the screen already holds.
                        onResult(list.toList())
                    }
                }
            }
        searchManager= PPSearchManager.getInstance()
        // getInstance returns a shared manager. bleStateInterface is passed along so search and
        // Bluetooth switch events reach this activity.
        searchManager?.startSearchDeviceList(300000, searchDeviceInfoInterface, bleStateInterface)
    }

    var searchDeviceInfoInterface =
        PPSearchDeviceInfoInterface { deviceModel: PPDeviceModel?, device_type: String? -> }

    /**
     * The callbacks write the class-level Compose state, so any composable that reads scanning or
     * statusText recomposes when they fire.
     */
    var bleStateInterface: PPBleStateInterface = object : PPBleStateInterface {
        override fun monitorBluetoothWorkState(
            ppBleWorkState: PPBleWorkState,
            deviceModel: PPDeviceModel?
        ) {
            // Both cancel and timeout clear scanning and show the refresh button. The Searching
            // state sets scanning back to true and hides it.
            if (ppBleWorkState == PPBleWorkState.PPBleStateSearchCanceled) {
                Logger.d(getString(R.string.stop_scanning))
                scanning = false
                statusText = "${getString(R.string.bluetooth_status)}${getString(R.string.stop_scanning)}"
            }else if (ppBleWorkState == PPBleWorkState.PPBleWorkSearchTimeOut){
                Logger.d(getString(R.string.scan_timeout))
                scanning = false
                statusText = "${getString(R.string.bluetooth_status)}${getString(R.string.scan_timeout)}"

            }else if (ppBleWorkState == PPBleWorkState.PPBleWorkStateSearching){
                Logger.d(getString(R.string.scanning))
                scanning = true
                statusText = "${getString(R.string.bluetooth_status)}${getString(R.string.scanning)}"
            }
        }

        override fun monitorBluetoothSwitchState(ppBleSwitchState: PPBleSwitchState) {
            // Turning Bluetooth off shows a toast and a status line but leaves scanning unchanged.
            if (ppBleSwitchState == PPBleSwitchState.PPBleSwitchStateOff) {
                Logger.e(getString(R.string.system_bluetooth_disconnect))
                Toast.makeText(
                    this@ScanDeviceListActivity,
                    getString(R.string.system_bluetooth_disconnect),
                    Toast.LENGTH_SHORT
                ).show()

                statusText = "${getString(R.string.bluetooth_status)}${getString(R.string.system_bluetooth_disconnect)}"
            }else if  (ppBleSwitchState == PPBleSwitchState.PPBleSwitchStateOn){
                // This restart does not set scanning itself, so the refresh button stays as it was
                // until a state callback or a result changes it.
                reStartScan(onScanResult)
                Logger.d(getString(R.string.system_blutooth_on))
                Toast.makeText(this@ScanDeviceListActivity, getString(R.string.system_blutooth_on), Toast.LENGTH_SHORT).show()

            }
        }
    }

    /**
     * Only devices of the Torre peripheral type open PeripheralTorreActivity. Any other type is
     * logged and nothing else happens. The model is handed over through a static field that is set
     * before startActivity.
     */
    fun navigateToPeripheral(deviceModel: PPDeviceModel){
        Log.e("DEBUG", "deviceName： ${deviceModel.deviceName}")
        Log.e("DEBUG", "deviceModel： ${deviceModel.deviceCalcuteType}")
        Log.e("DEBUG", "peripheralType： ${deviceModel.devicePeripheralType}")

        if (deviceModel.devicePeripheralType == PPScaleDefine.PPDevicePeripheralType.PeripheralTorre) {
            var intent = Intent(this, PeripheralTorreActivity::class.java)
            PeripheralTorreActivity.deviceModel = deviceModel
            startActivity(intent)
        }
    }

    /**
     * Only stopping the search here means returning to the screen does not restart it, because the
     * LaunchedEffect has already run. The refresh button starts a new search.
     */
    override fun onPause() {
        super.onPause();
        isOnResume=false;
        searchManager?.stopSearch();
    }

    /**
     * The search is stopped again on destroy, which does nothing while searchManager is null.
     */
    override fun onDestroy() {
        super.onDestroy()
        searchManager?.stopSearch();
    }
}
