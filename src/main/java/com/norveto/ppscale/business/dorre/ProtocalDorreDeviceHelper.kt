/*
 * Dorre variant of the Torre reply handling. getDelegate returns the Dorre delegate, and F1
 * replies starting with 46 are handled here. Every other F1 reply goes to the Torre code, and one
 * lazily created companion instance is shared.
 */
package com.norveto.ppscale.business.dorre

import com.norveto.ppscale.business.torre.TorreDelegate
import com.norveto.ppscale.business.torre.TorreDeviceHelper
import com.norveto.ppscale.util.ByteUtil

/**
 * Dorre设备回调数据处理类
 */
class ProtocalDorreDeviceHelper : TorreDeviceHelper() {

    companion object {
        private val instance1: ProtocalDorreDeviceHelper by lazy { ProtocalDorreDeviceHelper() }

        val instance: ProtocalDorreDeviceHelper
            get() = instance1
    }

    override fun getDelegate(): TorreDelegate {
        return DorreDelegate.instanceDorre
    }

    /**
     * 46 replies [46][length][status][02 read | 01 set][flag]: a read reports the flag, a set its
     * status. A reply too short for what it reports is ignored.
     */
    override fun protocoDataF1(reciveData: String?) {
        // A read (02 at chars 6–8) needs 10 hex chars for its flag, anything else needs 8.
        // "4603000201" reports flag 1, "46020001" reports status 0, and a shorter 46 reply goes to
        // super. A null reply throws at !!.
        if (reciveData!!.startsWith("46") && reciveData.length >= (if (reciveData.startsWith("02", 6)) 10 else 8)) {
            val status = ByteUtil.hexToTen(reciveData.substring(4, 6))
            if (reciveData.substring(6, 8) == "02") {
                modeChangeInterface?.getUserInfoEditStateCallBack(ByteUtil.hexToTen(reciveData.substring(8, 10)))
            } else {
                modeChangeInterface?.setUserInfoEditStateCallBack(status)
            }
        } else {
            super.protocoDataF1(reciveData)
        }
    }
}
