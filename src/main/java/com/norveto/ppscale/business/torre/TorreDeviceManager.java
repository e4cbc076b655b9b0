package com.norveto.ppscale.business.torre;

import com.dornenex.ppbase.PPDeviceModel;
import com.dornenex.ppbase.vo.PPUnitType;
import com.dornenex.ppbase.vo.PPUserModel;
import com.norveto.ppscale.business.ble.listener.PPDeviceInfoInterface;
import com.norveto.ppscale.business.ble.listener.PPTorreDeviceModeChangeInterface;
import com.norveto.ppscale.business.command.PPBleCommandSender;
import com.norveto.ppscale.business.torre.listener.PPTorreConfigWifiInterface;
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

    /**
     * The OTA command on the command channel; the scale's EF replies reach the listener.
     */
    public void startUserOTA(OnOTAStateListener otaStateListener) {
        PPBleCommandSender.getInstance().startOta(otaStateListener);
    }

    public void setUnit(PPUnitType unitType, PPBleSendResultCallBack sendResultCallBack) {
        PPBleCommandSender.getInstance().setUnit(unitType, sendResultCallBack);
    }

    /**
     * Asks the scale whether it is on a Wi-Fi network (47 on F1); the reply reaches
     * configWifiInterface.configWifiState.
     */
    public void getWifiState(PPTorreConfigWifiInterface configWifiInterface) {
        getDeviceHelper().setConfigWifiInterface(configWifiInterface);
        delegate.sendDataToF1("470100");
    }

    /**
     * Reads the device information service (firmware version among it) into the device model.
     */
    public void readDeviceInfo(PPTorreDeviceModeChangeInterface modeChangeInterface) {
        PPBleCommandSender.getInstance().readDeviceInfo(new PPDeviceInfoInterface() {
            @Override
            public void readDeviceInfoComplete(PPDeviceModel deviceModel) {
                if (modeChangeInterface != null) modeChangeInterface.onReadDeviceInfo(deviceModel);
            }
        });
    }
}
