package com.norveto.ppscale.business.torre;

import com.dornenex.ppbase.vo.PPUserModel;
import com.norveto.ppscale.business.ble.listener.PPBleSendResultCallBack;
import com.norveto.ppscale.business.ble.listener.PPUserInfoInterface;
import com.norveto.ppscale.business.ota.OnOTAStateListener;
import com.norveto.ppscale.business.torre.listener.OnDFUStateListener;
import com.norveto.ppscale.vo.PPScaleSendState;

/**
 * What a caller asks of a connected Torre scale.
 */
public class TorreDeviceManager {
    private static volatile TorreDeviceManager instance = null;

    /**
     * Member id blocks (64 bytes as hex) sent when the user has none: no member, and every member
     * for a delete.
     */
    public static String normalMemberId = "00".repeat(64);
    public static String normalDeleteUId = "00".repeat(64);
    public static String deleteNormalMemberId = "FF".repeat(64);

    protected TorreDelegate delegate;

    public static TorreDeviceManager getInstance() {
        if (instance == null) {
            synchronized (TorreDeviceManager.class) {
                if (instance == null) {
                    instance = new TorreDeviceManager();
                }
            }
        }
        return instance;
    }

    public TorreDeviceManager() {
        initDelegate();
    }

    public void initDelegate() {
        delegate = TorreDelegate.getInstance();
    }

    public TorreDeviceHelper getDeviceHelper() {
        return TorreDeviceHelper.getInstance();
    }

    /**
     * The scale measures by itself once stepped on; nothing is sent.
     */
    public void startMeasure(PPBleSendResultCallBack sendResultCallBack) {
        if (sendResultCallBack != null) sendResultCallBack.onResult(PPScaleSendState.PP_SEND_SUCCESS);
    }

    public void syncUserInfo(PPUserModel userModel, PPUserInfoInterface userInfoInterface) {
        getDeviceHelper().setUserInfoInterface(userInfoInterface);
        delegate.syncUserInfoStart(userModel);
    }

    public void syncUserSevenWeighInfo(PPUserModel userModel, PPUserInfoInterface userInfoInterface) {
        getDeviceHelper().setUserInfoInterface(userInfoInterface);
        delegate.syncUserModel = userModel;
        delegate.sendDataToF2("0A0301C100");
    }

    public void startDFU(String dfuFilePath, OnDFUStateListener dfuStateListener) {
        getDeviceHelper().setTorreDFUListener(dfuStateListener);
        delegate.startDFU(dfuFilePath, dfuStateListener);
    }

    public void startSmartDFU(String dfuFilePath, String firmwareVersion, OnDFUStateListener dfuStateListener) {
        getDeviceHelper().setTorreDFUListener(dfuStateListener);
        delegate.startSmartDFU(dfuFilePath, firmwareVersion, dfuStateListener);
    }

    public void startUserOTA(OnOTAStateListener otaStateListener) {
        throw new UnsupportedOperationException("TODO(issue 5: user OTA)");
    }
}
