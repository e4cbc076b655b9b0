/*
 * Parses Forre scale packets received as hex strings. It handles the RGB mode replies itself and
 * passes every other first-channel packet to the inherited parser. History sync text is split into
 * a member ID and fixed-width records, each of which goes to the inherited historyItem. The helper
 * is a lazy singleton and resolves its delegate to the ForreDelegate singleton.
 */
package com.norveto.ppscale.business.forre

import android.text.TextUtils
import com.dornenex.ppbase.PPScaleHelper
import com.dornenex.ppbase.util.Logger
import com.norveto.ppscale.business.ble.listener.PPBleSendResultCallBack
import com.norveto.ppscale.business.torre.TorreConstants
import com.norveto.ppscale.business.torre.TorreDelegate
import com.norveto.ppscale.business.torre.TorreDeviceHelper
import com.norveto.ppscale.util.ByteUtil

class ProtocalForreDeviceHelper : TorreDeviceHelper() {

    override fun protocoDataF1(reciveData: String?) {
        // Two hex characters make one byte, so the first byte selects the packet type; a null
        // argument throws here.
        val head = reciveData!!.substring(0, 2)
        when (head) {
            "39" -> // 返回RGB模式：39 + 是否设置成功（00-成功；01-失败）
            {
                // Third byte of the packet: 00 reports success (0), 01 reports failure (1), and
                // any other value is treated as success and logged as a read result.
                val status = reciveData.substring(4, 6)
                var rgbStatus = 0
                if (status == "00") {
                    rgbStatus = 0
                    Logger.d(TAG + " rgbBack " + "设置RGB显示模式：设置成功")
                } else if (status == "01") {
                    rgbStatus = 1
                    Logger.d(TAG + " rgbBack 设置RGB显示模式：设置失败")
                } else {
                    rgbStatus = 0
                    Logger.d(TAG + " rgbBack 设置RGB显示模式：获取成功")
                }
                // The listener is optional, and without one the packet is still consumed rather
                // than passed to the parent.
                if (modeChangeInterface != null) {
                    modeChangeInterface.setRGBCallBack(rgbStatus)
                }
                return
            }
            "45" -> { // RGB显示模式反馈：模式 + 时间 + RGB01 + RGB02 + RGB03
                // Layout after the header: mode at byte 2, change time at byte 3, then three
                // 3-byte colours kept as 6-character hex strings, so the packet needs at least 26
                // characters.
                val scaleModeValue = reciveData.substring(4, 6)
                val scaleMode = ByteUtil.hexToTen(scaleModeValue)
                val changeTimeValue = reciveData.substring(6, 8)
                val changeTime = ByteUtil.hexToTen(changeTimeValue)

                val rgb01 = reciveData.substring(8, 14)
                val rgb02 = reciveData.substring(14, 20)
                val rgb03 = reciveData.substring(20, 26)

                if (modeChangeInterface != null) {
                    modeChangeInterface.getRGBModeCallBack(scaleMode, changeTime, rgb01, rgb02, rgb03)
                }
                return
            }
        }
        // Any header other than 39 or 45 falls through to the inherited handler.
        super.protocoDataF1(reciveData)
    }

    override fun onUserHistorySync(historyData: String?) {
        if (!TextUtils.isEmpty(historyData)) {
            // Record width depends on the calculation type: 96 hex characters (48 bytes) when
            // isCalcute8 holds, otherwise 40 (20 bytes).
            if (PPScaleHelper.isCalcute8(deviceModel.deviceCalcuteType.getType())) {
                Logger.d(TAG + " syncHistory item historyData = " + historyData)
                // The member ID takes MEMBER_ID_LENGTH bytes, doubled to count hex characters, and
                // is decoded to text before the records are split.
                val idDateLength = TorreConstants.MEMBER_ID_LENGTH * 2
                val singleHistoryDataArrayValue = historyData!!.length - idDateLength
                val memberIdHex = historyData.substring(0, idDateLength)
                Logger.d(TAG + " syncHistory item memberIdHex = " + memberIdHex)
                val memberId = ByteUtil.hexStringToString(memberIdHex)
                Logger.d(TAG + " syncHistory item memberId = " + memberId)
                // Integer division drops a trailing partial record; for example, 200 characters
                // after the ID give 2 records of 96, and the last 8 are ignored.
                val singleHistoryDataCount = singleHistoryDataArrayValue / 96
                if (singleHistoryDataCount > 0) {
                    for (i in 0 until singleHistoryDataCount) {
                        val singleHistoryData = historyData.substring(
                            idDateLength + i * 96,
                            idDateLength + (i + 1) * 96
                        )
                        historyItem(memberId, singleHistoryData)
                    }
                }
            } else {
                Logger.d(TAG + " syncHistory item historyData = " + historyData)
                val idDateLength = TorreConstants.MEMBER_ID_LENGTH * 2
                val singleHistoryDataArrayValue = historyData!!.length - idDateLength
                val memberIdHex = historyData.substring(0, idDateLength)
                Logger.d(TAG + " syncHistory item memberIdHex = " + memberIdHex)
                val memberId = ByteUtil.hexStringToString(memberIdHex)
                Logger.d(TAG + " syncHistory item memberId = " + memberId)
                // With 40-character records, 100 characters after the ID give 2 records, and the
                // 20-character remainder is skipped.
                val singleHistoryDataCount = singleHistoryDataArrayValue / 40
                if (singleHistoryDataCount > 0) {
                    for (i in 0 until singleHistoryDataCount) {
                        val singleHistoryData = historyData.substring(
                            idDateLength + i * 40,
                            idDateLength + (i + 1) * 40
                        )
                        historyItem(memberId, singleHistoryData)
                    }
                }
            }

        } else {
            Logger.e(TAG + " syncHistory item historyData is null")
        }
    }

    /**
     * Prefix for this helper's log lines.
     */
    var TAG: String = "Forre "

    override fun getDelegate(): TorreDelegate {
        return ForreDelegate.getInstanceForre()
    }

    /**
     * Only logs: the callback is never invoked and nothing is sent.
     */
    fun startMeasure(sendResultCallBack: PPBleSendResultCallBack?) {

        Logger.e(TAG + " startMeasure 启动测量")
    }

    companion object {

        /**
         * Lazy singleton shared by ForreDelegate and ForreDeviceManager, both of which fetch it
         * through getInstance.
         */
        private val instance1: ProtocalForreDeviceHelper by lazy { ProtocalForreDeviceHelper() }

        fun getInstance(): ProtocalForreDeviceHelper {
            return instance1
        }
    }


}
