/*
 * Singleton that decodes the Torre scale's notifications, given as hex text, and passes the
 * results to listeners stored by its setters. analyticalData routes by characteristic: the
 * delegate's first UUID goes to protocoDataF1 for the Wi-Fi state, its second to protocoDataF2 for
 * sync acks and history, and any other to ScaleDataParser. Sync acks either make TorreDelegate
 * send the next data or report success, and history records become PPBodyBaseModel objects for
 * historyDataInterface. DFU acks arrive as bytes through analyticalDFUData, which fails the
 * update, finishes it or asks the delegate for the next step. analyticalData stores the device
 * model that history parsing reads, so it must run first.
 */
package com.norveto.ppscale.business.torre;

import com.dornenex.ppbase.PPBodyBaseModel;
import com.dornenex.ppbase.PPDeviceModel;
import com.dornenex.ppbase.PPScaleHelper;
import com.dornenex.ppbase.util.Logger;
import com.dornenex.ppbase.vo.PPUnitType;
import com.dornenex.ppbase.vo.PPUserModel;
import com.norveto.ppscale.business.ble.listener.PPBleStateInterface;
import com.norveto.ppscale.business.ble.listener.PPHistoryDataInterface;
import com.norveto.ppscale.business.ble.listener.PPTorreDeviceModeChangeInterface;
import com.norveto.ppscale.business.ble.listener.PPUserInfoInterface;
import com.norveto.ppscale.business.command.ScaleDataParser;
import com.norveto.ppscale.business.forre.ForreHelper;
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

    /**
     * Set on every analyticalData call; onUserHistorySync reads its calculate type to pick the
     * record size, and historyItem copies it into each model.
     */
    protected PPDeviceModel deviceModel;
    protected PPTorreDeviceModeChangeInterface modeChangeInterface;
    protected PPUserInfoInterface userInfoInterface;
    protected OnDFUStateListener dfuStateListener;
    protected PPBleStateInterface bleStateInterface;
    protected PPTorreConfigWifiInterface configWifiInterface;
    protected PPHistoryDataInterface historyDataInterface;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner one stops two threads that both saw null from each creating one.
     */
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

    public void setHistoryDataInterface(PPHistoryDataInterface historyDataInterface) {
        this.historyDataInterface = historyDataInterface;
    }

    public void setBleStateInterface(PPBleStateInterface bleStateInterface) {
        this.bleStateInterface = bleStateInterface;
    }

    /**
     * The characteristic alone picks the parser; any UUID other than the delegate's two, F3
     * included, goes to ScaleDataParser with this device model.
     */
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

    /**
     * DFU ACK 0B 02 [status][phase] (TorreDelegate.startSmartDFU): status 00 moves the transfer on,
     * and the end's ACK is success; any other status fails it.
     */
    public void analyticalDFUData(byte[] data, PPDeviceModel deviceModel, UUID character) {
        // Bytes 2 and 3 are read below, so shorter acks, or acks with no listener, are dropped
        // without any callback.
        if (dfuStateListener == null || data.length < 4) return;
        // A nonzero status ends the update with its two hex digits, e.g. status 05 gives
        // "DFU_STATUS_05".
        if (data[2] != 0) {
            dfuStateListener.onDfuFail(String.format("DFU_STATUS_%02X", data[2]));
        } else if (data[3] == 2) {
            dfuStateListener.onDfuSucess();
        } else {
            getDelegate().sendDFUNext(dfuStateListener);
        }
    }

    /**
     * 47 [length][status][Wi-Fi state]: the scale's Wi-Fi state, 1 when it is on a network.
     */
    public void protocoDataF1(String data) {
        // The fourth byte (characters 6 to 8) is the Wi-Fi state, e.g. "47020001" reports 1.
        if (data.startsWith("47") && data.length() >= 8) {
            if (configWifiInterface != null) configWifiInterface.configWifiState(ByteUtil.hexToTen(data.substring(6, 8)));
        } else {
            Logger.d("Torre protocoDataF1 unhandled: " + data);
        }
    }

    /**
     * Acks [command][02][status][phase] to the user info (05) and seven-day weight (0A) syncs:
     * the start ack sends the data, the end ack reaches userInfoInterface. History comes as
     * 02 [length][member id][records] (onUserHistorySync).
     */
    protected void protocoDataF2(String data) {
        String head = data.substring(0, 2);
        // Status is byte 2 (characters 4 to 6) and must be 00; the phase is byte 3, e.g.
        // "05020001" is the start ack for user info.
        if ((head.equals("05") || head.equals("0A")) && data.length() >= 8 && data.startsWith("00", 4)) {
            boolean userInfo = head.equals("05");
            if (data.startsWith("01", 6)) {
                // Phase 01: the scale is ready, so the delegate sends the data itself.
                if (userInfo) getDelegate().syncUserInfo();
                else getDelegate().syncUserSevenWeightInfoCF608();
            } else if (data.startsWith("02", 6) && userInfoInterface != null) {
                // Phase 02: the scale has taken the data, so the caller's listener hears success.
                if (userInfo) userInfoInterface.syncUserInfoSuccess();
                else userInfoInterface.syncUserSevenWeightInfoSuccess();
            }
        } else if (head.equals("02")) {
            // Drops the command and length bytes (4 characters), leaving the member id and the
            // records.
            onUserHistorySync(data.substring(4));
        } else {
            Logger.d("Torre protocoDataF2 unhandled: " + data);
        }
    }

    /**
     * The member id (MEMBER_ID_LENGTH bytes), then records of 48 bytes (8-electrode) or 20.
     */
    public void onUserHistorySync(String historyData) {
        // Lengths here count hex characters, two per byte.
        int idLength = TorreConstants.MEMBER_ID_LENGTH * 2;
        if (historyData == null || historyData.length() < idLength) return;
        String memberId = ByteUtil.hexStringToString(historyData.substring(0, idLength));
        // Record size in characters: 96 (48 bytes) for 8-electrode scales, 40 (20 bytes) for the
        // rest.
        int size = PPScaleHelper.isCalcute8(deviceModel.getDeviceCalcuteType().getType()) ? 96 : 40;
        // Only whole records are read: for an id of L characters and 80 more characters of 20-byte
        // records, records start at L and L+40, and a shorter tail is skipped.
        for (int i = idLength; i + size <= historyData.length(); i += size) {
            historyItem(memberId, historyData.substring(i, i + size));
        }
    }

    /**
     * One record, little-endian: weight (2 bytes, 0.01 kg), time (4 bytes, seconds), then for 20
     * bytes the impedance and 100 kHz impedance (4 bytes each), heart rate, 5 spare bytes; for 48
     * bytes the ten impedances (20 kHz, then 100 kHz: right arm, left arm, trunk, right leg, left
     * leg; 4 bytes each), heart rate, 1 spare byte.
     */
    public void historyItem(String memberId, String item) {
        // Each record gets a new model whose user is a default one carrying only the member id;
        // the unit is kg because the weight is in kg.
        PPBodyBaseModel model = new PPBodyBaseModel();
        model.deviceModel = deviceModel;
        model.userModel = new PPUserModel.Builder().build();
        model.userModel.memberID = memberId;
        model.unit = PPUnitType.Unit_KG;
        model.weight = ForreHelper.getWeightKgInt(item);
        // The time starts after the 2-byte weight, at character 4.
        model.dateStr = ForreHelper.getTime(item.substring(4));
        boolean eight = item.length() == 96;
        long[] z = new long[10];
        // Impedances start at character 12, 8 characters each: 10 for 48-byte records, 2
        // otherwise, so unused slots of z stay 0.
        for (int i = 0; i < (eight ? 10 : 2); i++) z[i] = ForreHelper.getImpedance(item.substring(12 + 8 * i));
        if (eight) {
            model.z20KhzRightArmEnCode = z[0];
            model.z20KhzLeftArmEnCode = z[1];
            model.z20KhzTrunkEnCode = z[2];
            model.z20KhzRightLegEnCode = z[3];
            model.z20KhzLeftLegEnCode = z[4];
            model.z100KhzRightArmEnCode = z[5];
            model.z100KhzLeftArmEnCode = z[6];
            model.z100KhzTrunkEnCode = z[7];
            model.z100KhzRightLegEnCode = z[8];
            model.z100KhzLeftLegEnCode = z[9];
        } else {
            model.impedance = z[0];
            model.ppImpedance100EnCode = z[1];
        }
        // The heart rate byte follows the last impedance: 12 + 10×8 = 92, or 12 + 2×8 = 28.
        model.heartRate = ForreHelper.getHeartRate(item.substring(eight ? 92 : 28, eight ? 94 : 30));
        if (historyDataInterface != null) historyDataInterface.monitorHistoryData(model, model.dateStr);
    }
}
