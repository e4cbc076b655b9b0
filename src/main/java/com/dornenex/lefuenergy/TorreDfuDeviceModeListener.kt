/*
 * Handles device information read from a Torre device by logging its firmware version and starting
 * a smart DFU upgrade. The upgrade uses the file path supplied at construction, and progress goes
 * to the activity's DFU state listener.
 */
package com.dornenex.lefuenergy

import com.dornenex.ppbase.PPDeviceModel
import com.norveto.ppscale.business.ble.listener.PPTorreDeviceModeChangeInterface
import com.norveto.ppscale.business.torre.TorreDeviceManager

class TorreDfuDeviceModeListener(
    private val activity: PeripheralTorreActivity,
    private val deviceManager: TorreDeviceManager,
    private val dfuFilePath: String
) : PPTorreDeviceModeChangeInterface {
    
    override fun onReadDeviceInfo(deviceModel: PPDeviceModel?) {
        // A null model and a null version both take the else branch, so an upgrade starts only
        // when the current firmware version is known.
        if (deviceModel?.firmwareVersion != null) {
            activity.addPrint("firmwareVersion: ${deviceModel.firmwareVersion}")
            
            activity.addPrint("Start smart DFU upgrade")
            deviceManager.startSmartDFU(
                dfuFilePath, 
                deviceModel.firmwareVersion, 
                activity.onDFUStateListener
            )
        } else {
            activity.addPrint("deviceModel or firmwareVersion is null")
        }
    }
}
