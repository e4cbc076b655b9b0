/*
 * Provides one shared manager that reuses the Torre manager flow but routes it to the Borre
 * delegate and helper. Its init makes the delegate the shared BorreDelegate, and getDeviceHelper
 * returns the Borre helper. The overrides register listeners on that helper first and then forward
 * the call to the delegate. startMeasure reports success at once without sending anything.
 */
package com.norveto.ppscale.business.borre

import com.dornenex.ppbase.vo.PPUserModel
import com.norveto.ppscale.business.ble.listener.PPBleSendResultCallBack
import com.norveto.ppscale.business.ble.listener.PPTorreDeviceModeChangeInterface
import com.norveto.ppscale.business.ble.listener.PPUserInfoInterface
import com.norveto.ppscale.business.torre.TorreDeviceHelper
import com.norveto.ppscale.business.torre.TorreDeviceManager
import com.norveto.ppscale.business.torre.listener.OnDFUStateListener
import com.norveto.ppscale.vo.PPScaleSendState

class BorreDeviceManager : TorreDeviceManager() {


    companion object {
        fun getInstance(): BorreDeviceManager = instance1
        private val instance1 by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            BorreDeviceManager()
        }
    }

    init {
        initDelegate()
    }

    override fun initDelegate() {
        delegate =
            BorreDelegate.getInstanceBorre()
    }


    override fun getDeviceHelper(): TorreDeviceHelper? {
        return ProtocalBorreDeviceHelper.getInstance()
    }

    fun getDelegate(): BorreDelegate {
        // The cast holds because initDelegate assigns a BorreDelegate; any other delegate type
        // would throw ClassCastException.
        return delegate as BorreDelegate
    }

    override fun startMeasure(sendResultCallBack: PPBleSendResultCallBack?) {
        // No command is written; the callback, if one is given, gets success at once.
        sendResultCallBack?.onResult(PPScaleSendState.PP_SEND_SUCCESS)
    }


    /**
     * 方法作用：同步用户7天体重
     */
    override fun syncUserSevenWeighInfo(
        userModel: PPUserModel?,
        userInfoInterface: PPUserInfoInterface?
    ) {
        val deviceHelper: TorreDeviceHelper? = getDeviceHelper()
        // The listener goes on the helper before the start command is sent, so it is in place when
        // the helper parses the scale's data.
        deviceHelper?.setUserInfoInterface(userInfoInterface)
        getDelegate().syncUserSevenWeightStart(userModel)
    }

    /**
     * 获取RGB颜色模式
     */
    fun getRGBMode(modeChangeInterface: PPTorreDeviceModeChangeInterface) {
        getDelegate().getRGBMode(modeChangeInterface)
    }

    override fun startDFU(dfuFilePath: String?, dfuStateListener: OnDFUStateListener?) {
        val deviceHelper: TorreDeviceHelper? = getDeviceHelper()
        // The same DFU listener is given to both the helper and the delegate.
        deviceHelper?.setTorreDFUListener(dfuStateListener)
        getDelegate().startDFU(dfuFilePath, dfuStateListener)
    }


    override fun startSmartDFU(
        dfuFilePath: String?,
        firmwareVersion: String?,
        dfuStateListener: OnDFUStateListener?
    ) {
        val deviceHelper: TorreDeviceHelper? = getDeviceHelper()
        deviceHelper?.setTorreDFUListener(dfuStateListener)
        getDelegate().startSmartDFU(dfuFilePath, firmwareVersion, dfuStateListener)
    }

}
