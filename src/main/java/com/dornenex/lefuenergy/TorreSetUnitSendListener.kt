/*
 * Logs a line when the set-unit command reports a successful send; any other state, null included,
 * is ignored silently.
 */
package com.dornenex.lefuenergy

import com.norveto.ppscale.business.ble.listener.PPBleSendResultCallBack
import com.norveto.ppscale.vo.PPScaleSendState

class TorreSetUnitSendListener(
    private val activity: PeripheralTorreActivity
) : PPBleSendResultCallBack {
    
    override fun onResult(sendState: PPScaleSendState?) {
        if (sendState == PPScaleSendState.PP_SEND_SUCCESS) {
            activity.addPrint("setUnit Success")
        }
    }
}
