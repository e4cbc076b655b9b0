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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.app.ActivityCompat
import com.norveto.ppscale.PPBluetoothKit
import okhttp3.Call
import kotlin.system.exitProcess

class MainActivity : ComponentActivity() {

    // 声明一个权限请求启动器
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val allGranted = permissions.all { it.value }
        // An empty result map, as returned when the request is cancelled, also counts as all
        // granted here; either way only a message is printed and nothing navigates.
        if (allGranted) {
            println("權限皆有")
        } else {
            // 部分权限未被授予
            println("缺少相關權限")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing "payload" extra becomes an empty JSON object, so readers of JsonBus.json never
        // see null.
        JsonBus.json = intent.getStringExtra("payload") ?: "{}"
        Log.e("DEBUG", "MainActivity: ${JsonBus.json}")

        // The config request runs before any permission check because it only needs the network.
        initDeviceConfig()

        if (isHasBluetoothPermissions(this)) {
            if (PPBluetoothKit.isBluetoothOpened()) {
                val intent = Intent(
                    this, ScanDeviceListActivity::class.java
                )
                startActivity(intent)
            } else {
                // On Android 12 and above, asking to enable Bluetooth needs BLUETOOTH_CONNECT.
                // Returning here also skips enableEdgeToEdge and setContent below.
                if (ActivityCompat.checkSelfPermission(
                        this,
                        android.Manifest.permission.BLUETOOTH_CONNECT
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // Permission not granted
                    return
                }
                val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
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
            permissionLauncher.launch(permissions) // 请求权限
        }

        enableEdgeToEdge()
        setContent {
            // Keeps the activity for startActivity and the launcher, which must be registered
            // before the activity starts and so is a property.
            val activity = this
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                val context: Context = LocalContext.current

                // Repeats the onCreate flow so the user can retry after granting permissions or
                // turning Bluetooth on.
                Button(
                    onClick = {
                        if (isHasBluetoothPermissions(context)) {
                            if (PPBluetoothKit.isBluetoothOpened()) {
                                val intent = Intent(
                                    activity, ScanDeviceListActivity::class.java
                                )
                                activity.startActivity(intent)
                            } else {
                                if (ActivityCompat.checkSelfPermission(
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
                }
            }
        }
    }

    /**
     * Get the configuration of the device and pass it to PPBluetoothKit
     */
    private fun initDeviceConfig() {
        val params: MutableMap<String, String> = HashMap()
        DataTask.get(
            NetUtil.GET_SCALE_CONFIG + "YOUR_APP_ID",
            params,
            object : RetCallBack<DemoDeviceConfigVo?>(
                DemoDeviceConfigVo::class.java
            ) {
                override fun onError(call: Call, e: Exception, id: Int) {}
                override fun onResponse(response: DemoDeviceConfigVo?, id: Int) {
                    // Only a 200 response with a non-empty msg is passed to PPBluetoothKit; errors
                    // are ignored, so setNetConfig is simply not called.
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
     * Back press ends the whole app: every activity in the task is finished, the task leaves
     * recents, and the process is killed.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finishAffinity()
        finishAndRemoveTask()
        Process.killProcess(Process.myPid())
        exitProcess(1)
    }

}
