/*
 * Bundles a scan activity and one device into a no-argument callback that passes the device to
 * navigateToPeripheral.
 */
package com.dornenex.lefuenergy

import com.dornenex.ppbase.PPDeviceModel

class NavigateToPeripheralAction(
    private val activity: ScanDeviceListActivity,
    private val device: PPDeviceModel
) : Function0<Unit> {
    override fun invoke() {
        activity.navigateToPeripheral(device)
    }
}
