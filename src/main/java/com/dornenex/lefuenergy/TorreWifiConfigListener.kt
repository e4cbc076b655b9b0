/*
 * Acts on the Wi-Fi configuration state a Torre device reports. A state of 1 starts a user OTA
 * upgrade through the activity's OTA listener.
 */
package com.dornenex.lefuenergy

import com.norveto.ppscale.business.torre.TorreDeviceManager
import com.norveto.ppscale.business.torre.listener.PPTorreConfigWifiInterface

class TorreWifiConfigListener(
    private val activity: PeripheralTorreActivity,
    private val deviceManager: TorreDeviceManager
) : PPTorreConfigWifiInterface() {
    
    override fun configWifiState(state: Int) {
        // 1 means the device is already on a network
        if (state == 1) {
            activity.addPrint("The device has been connected to the network and the user upgrade has been initiated")
            deviceManager.startUserOTA(activity.otaStateListener)
        } else {
            activity.addPrint("Please first equip the device with a network")
        }
    }
}
