/*
 * Exposes Forre scales through the inherited device manager API as a lazy singleton. Construction
 * installs the ForreDelegate singleton as its delegate, and helper lookups return the Forre
 * protocol helper. Firmware update calls register the caller's listener on the helper before
 * handing the work to the delegate.
 */
package com.norveto.ppscale.business.forre

import com.norveto.ppscale.business.ble.listener.PPBleSendResultCallBack
import com.norveto.ppscale.business.torre.TorreDeviceHelper
import com.norveto.ppscale.business.torre.TorreDeviceManager
import com.norveto.ppscale.business.torre.listener.OnDFUStateListener
import com.norveto.ppscale.vo.PPScaleSendState

class ForreDeviceManager : TorreDeviceManager() {

    init {
        initDelegate()
    }

    fun getDelegate(): ForreDelegate {
        // Unchecked cast that holds because this class's initDelegate only assigns the
        // ForreDelegate singleton.
        return delegate as ForreDelegate
    }

    override fun startMeasure(sendResultCallBack: PPBleSendResultCallBack?) {
        // Reports success at once without sending anything to the scale.
        sendResultCallBack?.onResult(PPScaleSendState.PP_SEND_SUCCESS)
    }

    override fun initDelegate() {
        delegate = ForreDelegate.getInstanceForre()
    }


    override fun getDeviceHelper(): TorreDeviceHelper = ProtocalForreDeviceHelper.getInstance()

    companion object {

        private val instance1: ForreDeviceManager by lazy { ForreDeviceManager() }

        fun getInstance(): ForreDeviceManager {
            return instance1
        }

    }

    override fun startSmartDFU(dfuFilePath: String, firmwareVersion: String, dfuStateListener: OnDFUStateListener) {
        // Set before delegating so DFU progress handled by the helper reaches this listener;
        // skipped when deviceHelper is null.
        deviceHelper?.torreDFUListener = dfuStateListener
        getDelegate().startSmartDFU(dfuFilePath, firmwareVersion, dfuStateListener)
    }

    override fun startDFU(dfuFilePath: String, dfuStateListener: OnDFUStateListener) {
        deviceHelper?.torreDFUListener = dfuStateListener
        getDelegate().startDFU(dfuFilePath, dfuStateListener)
    }
}
