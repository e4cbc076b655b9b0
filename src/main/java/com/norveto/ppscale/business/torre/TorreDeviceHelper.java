package com.norveto.ppscale.business.torre;

import com.dornenex.ppbase.PPDeviceModel;
import com.dornenex.ppbase.util.Logger;
import com.norveto.ppscale.business.ble.listener.PPBleStateInterface;
import com.norveto.ppscale.business.ble.listener.PPTorreDeviceModeChangeInterface;
import com.norveto.ppscale.business.ble.listener.PPUserInfoInterface;
import com.norveto.ppscale.business.command.ScaleDataParser;
import com.norveto.ppscale.business.torre.listener.OnDFUStateListener;
import com.norveto.ppscale.business.torre.listener.PPTorreConfigWifiInterface;
import com.norveto.ppscale.util.ByteUtil;

import java.util.UUID;

/**
 * Parses what the Torre scale notifies, by channel: F1 replies, F2 replies (user info, seven-day
 * weights, history), F3 measurement frames.
 */
public class TorreDeviceHelper {
    private static volatile TorreDeviceHelper instance = null;

    protected PPDeviceModel deviceModel;
    protected PPTorreDeviceModeChangeInterface modeChangeInterface;
    protected PPUserInfoInterface userInfoInterface;
    protected OnDFUStateListener dfuStateListener;
    protected PPBleStateInterface bleStateInterface;
    protected PPTorreConfigWifiInterface configWifiInterface;

    public static TorreDeviceHelper getInstance() {
        if (instance == null) {
            synchronized (TorreDeviceHelper.class) {
                if (instance == null) {
                    instance = new TorreDeviceHelper();
                }
            }
        }
        return instance;
    }

    public TorreDelegate getDelegate() {
        return TorreDelegate.getInstance();
    }

    public void setTorreDeviceModeChangeInterface(PPTorreDeviceModeChangeInterface modeChangeInterface) {
        this.modeChangeInterface = modeChangeInterface;
    }

    public void setUserInfoInterface(PPUserInfoInterface userInfoInterface) {
        this.userInfoInterface = userInfoInterface;
    }

    public OnDFUStateListener getTorreDFUListener() {
        return dfuStateListener;
    }

    public void setTorreDFUListener(OnDFUStateListener dfuStateListener) {
        this.dfuStateListener = dfuStateListener;
    }

    public void setConfigWifiInterface(PPTorreConfigWifiInterface configWifiInterface) {
        this.configWifiInterface = configWifiInterface;
    }

    public void setBleStateInterface(PPBleStateInterface bleStateInterface) {
        this.bleStateInterface = bleStateInterface;
    }

    public void analyticalData(String data, PPDeviceModel deviceModel, UUID character) {
        this.deviceModel = deviceModel;
        TorreDelegate delegate = getDelegate();
        if (character.equals(delegate.characterUUID1)) {
            protocoDataF1(data);
        } else if (character.equals(delegate.characterUUID2)) {
            protocoDataF2(data);
        } else {
            ScaleDataParser.getInstance().onDataReceived(data, deviceModel);
        }
    }

    public void analyticalDFUData(byte[] data, PPDeviceModel deviceModel, UUID character) {
        throw new UnsupportedOperationException("TODO(issue 5: DFU ACKs)");
    }

    /**
     * 47 [length][status][Wi-Fi state]: the scale's Wi-Fi state, 1 when it is on a network.
     */
    public void protocoDataF1(String data) {
        if (data.startsWith("47") && data.length() >= 8) {
            if (configWifiInterface != null) configWifiInterface.configWifiState(ByteUtil.hexToTen(data.substring(6, 8)));
        } else {
            Logger.d("Torre protocoDataF1 unhandled: " + data);
        }
    }

    /**
     * Acks [command][02][status][phase] to the user info (05) and seven-day weight (0A) syncs:
     * the start ack sends the data, the end ack reaches userInfoInterface.
     */
    protected void protocoDataF2(String data) {
        String head = data.substring(0, 2);
        if ((head.equals("05") || head.equals("0A")) && data.length() >= 8 && data.startsWith("00", 4)) {
            boolean userInfo = head.equals("05");
            if (data.startsWith("01", 6)) {
                if (userInfo) getDelegate().syncUserInfo();
                else getDelegate().syncUserSevenWeightInfoCF608();
            } else if (data.startsWith("02", 6) && userInfoInterface != null) {
                if (userInfo) userInfoInterface.syncUserInfoSuccess();
                else userInfoInterface.syncUserSevenWeightInfoSuccess();
            }
        } else {
            Logger.d("Torre protocoDataF2 unhandled: " + data);
        }
    }

    public void onUserHistorySync(String historyData) {
        throw new UnsupportedOperationException("TODO(issue 5: history)");
    }

    public void historyItem(String memberId, String item) {
        throw new UnsupportedOperationException("TODO(issue 5: history records)");
    }
}
