/*
 * Handles replies from Borre scales on top of the Torre helper. One lazily built instance serves
 * all callers, and it points the parent at the Borre delegate. Two F1 reply codes are parsed here
 * for the RGB display mode and sent to modeChangeInterface; every other code goes to the parent
 * parser. History sync payloads begin with a hex member id followed by fixed-width records: 96 hex
 * chars each for calculation type 8, otherwise 40. Each record is passed to historyItem with the
 * decoded member id.
 */
package com.norveto.ppscale.business.borre

import android.text.TextUtils
import com.dornenex.ppbase.PPScaleHelper
import com.dornenex.ppbase.util.Logger
import com.norveto.ppscale.business.ble.listener.PPBleSendResultCallBack
import com.norveto.ppscale.business.torre.TorreConstants
import com.norveto.ppscale.business.torre.TorreDelegate
import com.norveto.ppscale.business.torre.TorreDeviceHelper
import com.norveto.ppscale.util.ByteUtil

/**
 * Borre设备回调数据处理类
 */
class ProtocalBorreDeviceHelper : TorreDeviceHelper() {

    // Companion object to provide getInstance method
    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls still create only one
         * helper.
         */
        private val instance1: ProtocalBorreDeviceHelper by lazy { ProtocalBorreDeviceHelper() }

        fun getInstance(): ProtocalBorreDeviceHelper = instance1
    }

    /**
     * Prefix placed on every log line from this class.
     */
    var TAG = "Borre "

    /**
     * Gives the inherited logic the Borre delegate singleton instead of the Torre one.
     */
    override fun getDelegate(): TorreDelegate {
        return BorreDelegate.getInstanceBorre()
    }

    override fun protocoDataF1(reciveData: String?) {
        // reciveData must be non-null and at least two chars long, or this throws. Its first byte,
        // as two hex chars, picks the reply type.
        when (reciveData!!.substring(0, 2)) {
            "39" -> { // 设置RGB显示模式返回
                // The status is the third byte (chars 4 to 6). "00" maps to 0 and "01" maps to 1.
                // Any other value also reports 0 and is logged as a successful read.
                val rgbBack = reciveData.substring(4, 6)
                var isSuccess = 0 //0成功，1失败
                if (rgbBack == "00") {
                    Logger.d("$TAG rgbBack 设置RGB显示模式：设置成功")
                } else if (rgbBack == "01") {
                    Logger.d("$TAG rgbBack 设置RGB显示模式：设置失败")
                    isSuccess = 1
                } else {
                    Logger.d("$TAG rgbBack 设置RGB显示模式：获取成功")
                }
                modeChangeInterface?.setRGBCallBack(isSuccess)
            }
            "45" -> { // 获取RGB显示模式返回
                // The layout is mode at byte 3, state at byte 4, then R, G and B as three 3-byte
                // hex strings, so the reply needs at least 26 chars. The colour strings are passed
                // on as raw hex.
                val backMode = ByteUtil.hexToTen(reciveData.substring(4, 6))
                val state = ByteUtil.hexToTen(reciveData.substring(6, 8))
                val R = reciveData.substring(8, 14)
                val G = reciveData.substring(14, 20)
                val B = reciveData.substring(20, 26)
                modeChangeInterface?.getRGBModeCallBack( backMode, state, R, G, B);
            }
            else -> super.protocoDataF1(reciveData)
        }
    }

    override fun onUserHistorySync(historyData: String?) {
        if (!TextUtils.isEmpty(historyData)) {
            // Only the record width differs between the branches: 96 hex chars (48 bytes) per
            // record for calculation type 8, and 40 hex chars (20 bytes) otherwise.
            if (PPScaleHelper.isCalcute8(deviceModel.deviceCalcuteType.type)){
                Logger.d("$TAG syncHistory item historyData = $historyData")
                // The member id takes MEMBER_ID_LENGTH bytes, written as two hex chars per byte.
                // Data shorter than this throws on the substring below.
                val userIdLength: Int = TorreConstants.MEMBER_ID_LENGTH * 2
                val recordsLength: Int = historyData!!.length - userIdLength
                val memberIdHex: String = historyData.substring(0, userIdLength)
                Logger.d("$TAG syncHistory item memberIdHex = $memberIdHex")
                val memberId = ByteUtil.hexStringToString(memberIdHex) //历史数据会头部加入 UserId
                Logger.d("$TAG syncHistory item memberId = $memberId")
                // Only whole records are parsed. For example, 200 chars after the id gives 200 /
                // 96 = 2 records, and the last 8 chars are dropped.
                if (recordsLength / 96 > 0) {
                    val recordCount = recordsLength / 96
                    for (k in 0 until recordCount) {
                        val item =
                            historyData.substring(k * 96 + userIdLength, (k + 1) * 96 + userIdLength)
                        historyItem(memberId, item)
                    }
                }
            }else{
                Logger.d("$TAG syncHistory item historyData = $historyData")
                val userIdLength: Int = TorreConstants.MEMBER_ID_LENGTH * 2
                // historyData is already known to be non-empty here, so these null-safe forms
                // never take their null path.
                val recordsLength: Int = (historyData?.length ?: 0) - userIdLength
                val memberIdHex: String? = historyData?.substring(0, userIdLength)
                Logger.d("$TAG syncHistory item memberIdHex = $memberIdHex")
                val memberId = ByteUtil.hexStringToString(memberIdHex) //历史数据会头部加入 UserId
                Logger.d("$TAG syncHistory item memberId = $memberId")
                // A body of 100 chars gives 100 / 40 = 2 records, and the remaining 20 chars are
                // ignored. A body shorter than 40 gives no records.
                if (recordsLength / 40 > 0) {
                    val recordCount = recordsLength / 40
                    for (k in 0 until recordCount) {
                        val item =
                            historyData!!.substring(k * 40 + userIdLength, (k + 1) * 40 + userIdLength)
                        historyItem(memberId, item)
                    }
                }
            }

        } else {
            Logger.e("$TAG syncHistory item historyData is null")
        }
    }

    /**
     * 启动测量
     */
    fun startMeasure(sendResultCallBack: PPBleSendResultCallBack?) {
        Logger.e("$TAG startMeasure 启动测量")
    }
}
