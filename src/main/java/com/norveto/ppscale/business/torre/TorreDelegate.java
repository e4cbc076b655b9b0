/*
 * Drives a Torre scale over F1, F2 and F3 of one GATT service, and bindBleClient and bindDevice
 * must come first. BleProfileHelper then calls targetF1/F2/F3 for each characteristic it finds.
 * Each of these subscribes and forwards notifications to the shared device helper, as hex or, for
 * F2 DFU frames, as raw bytes. The F2 subscription reply triggers the MTU request, and only that
 * reply sets the packet size and reports Writable. Each write builds its own BleSendHelper for the
 * stored service. User info sync and firmware update advance one step per call.
 */
package com.norveto.ppscale.business.torre;

import com.dornenex.bluetooth.library.BluetoothClient;
import com.dornenex.bluetooth.library.connect.response.BleMtuResponse;
import com.dornenex.bluetooth.library.connect.response.BleNotifyResponse;
import com.dornenex.ppbase.PPBodyBaseModel;
import com.dornenex.ppbase.PPDeviceModel;
import com.dornenex.ppbase.util.Logger;
import com.dornenex.ppbase.vo.PPUnitType;
import com.dornenex.ppbase.vo.PPUserModel;
import com.norveto.ppscale.business.ble.listener.PPBleSendResultCallBack;
import com.norveto.ppscale.business.ble.listener.PPBleStateInterface;
import com.norveto.ppscale.business.ble.listener.PPTorreDeviceModeChangeInterface;
import com.norveto.ppscale.business.ble.send.BleSendHelper;
import com.norveto.ppscale.business.forre.ForreHelper;
import com.norveto.ppscale.business.state.PPBleWorkState;
import com.norveto.ppscale.business.torre.listener.OnDFUStateListener;
import com.norveto.ppscale.util.ByteUtil;
import com.norveto.ppscale.vo.PPScaleSendState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The Torre scale's three channels: F1 (settings), F2 (user data, history and DFU) and F3
 * (measurements). Replies go to protocalTorreDeviceHelper.
 */
public class TorreDelegate {
    private static volatile TorreDelegate instance = null;

    protected TorreDeviceHelper protocalTorreDeviceHelper;
    protected BluetoothClient mBleClient;
    protected PPDeviceModel currentDevice;
    /**
     * All three channels share this field. Each target call overwrites it, so the service bound
     * last is used for every write.
     */
    protected UUID serverUUID;
    /**
     * Null until the matching target call; a send to that channel before then reaches
     * BleSendHelper without a characteristic and fails there.
     */
    protected UUID characterUUID1;
    protected UUID characterUUID2;
    protected UUID characterUUID3;
    protected PPUserModel userModel;
    /**
     * The user of the sync in progress; userModel stands in when it is null.
     */
    protected PPUserModel syncUserModel;
    protected PPBodyBaseModel bodyBaseModel;
    protected PPBleStateInterface bleStateInterface;
    /**
     * The firmware of the DFU in progress and how many of its bytes were sent.
     */
    protected byte[] dfuFirmware;
    /**
     * Index of the first firmware byte not yet sent; it equals dfuFirmware.length once every piece
     * has gone out.
     */
    protected int dfuOffset;

    /**
     * The device's mtu is the payload of one packet: the ATT MTU less its 3-byte header.
     */
    protected BleMtuResponse mtuResponse = new BleMtuResponse() {
        @Override
        public void onResponse(int code, Integer data) {
            Logger.d("Torre requestMtu result code = " + code + " mtu = " + data);
            // If the device was unbound before the reply, there is nothing to update and Writable
            // is not reported.
            if (currentDevice == null) return;
            // E.g. an agreed 247 gives 244-byte packets; a failed request or a null value gives
            // 20.
            currentDevice.mtu = code == 0 && data != null ? data - 3 : 20;
            if (bleStateInterface != null) {
                bleStateInterface.monitorMtuChange(currentDevice);
                bleStateInterface.monitorBluetoothWorkState(PPBleWorkState.PPBleWorkStateWritable, currentDevice);
            }
        }
    };

    public static TorreDelegate getInstance() {
        if (instance == null) {
            synchronized (TorreDelegate.class) {
                if (instance == null) {
                    instance = new TorreDelegate();
                }
            }
        }
        return instance;
    }

    /**
     * initDeviceHelper can be overridden, so a subclass can pick its own helper at construction,
     * before any device is bound.
     */
    public TorreDelegate() {
        initDeviceHelper();
    }

    public void initDeviceHelper() {
        protocalTorreDeviceHelper = TorreDeviceHelper.getInstance();
    }

    public void bindBleClient(BluetoothClient bleClient) {
        mBleClient = bleClient;
    }

    public void setBleStateInterface(PPBleStateInterface bleStateInterface) {
        this.bleStateInterface = bleStateInterface;
    }

    /**
     * The helper gets the same model object, so it also sees the mtu that mtuResponse sets later.
     * Call this before the target methods, which return without a device.
     */
    public void bindDevice(PPDeviceModel deviceModel) {
        currentDevice = deviceModel;
        protocalTorreDeviceHelper.deviceModel = deviceModel;
    }

    /**
     * Subscribes with indicate when the characteristic can only indicate, else with notify.
     */
    public void notifyOrIndicate(String mac, UUID service, UUID character, int property, BleNotifyResponse response) {
        // GATT property bits: 0x10 is notify and 0x20 is indicate. E.g. 0x20 alone indicates,
        // while 0x30 or 0 notifies.
        if ((property & 0x10) == 0 && (property & 0x20) != 0) {
            mBleClient.indicate(mac, service, character, response);
        } else {
            mBleClient.notify(mac, service, character, response);
        }
    }

    public void targetF1(UUID service, UUID character, int property) {
        if (currentDevice == null || mBleClient == null) {
            Logger.e("Torre targetF1 currentDevice or mBleClient is null");
            return;
        }
        serverUUID = service;
        characterUUID1 = character;
        // F1 subscribes with notify whatever its property bits are.
        mBleClient.notify(currentDevice.getDeviceMac(), serverUUID, characterUUID1, new BleNotifyResponse() {
            @Override
            public void onNotify(UUID service, UUID character, byte[] value) {
                protocalTorreDeviceHelper.analyticalData(ByteUtil.byteToString(value), currentDevice, characterUUID1);
            }

            @Override
            public void onResponse(int code) {
                Logger.d("Torre targetF1 onResponse code = " + code);
            }
        });
    }

    public void targetF2(UUID service, UUID character, int property) {
        if (currentDevice == null || mBleClient == null) {
            Logger.e("Torre targetF2 currentDevice or mBleClient is null");
            return;
        }
        serverUUID = service;
        characterUUID2 = character;
        mBleClient.notify(currentDevice.getDeviceMac(), serverUUID, characterUUID2, new BleNotifyResponse() {
            @Override
            public void onNotify(UUID service, UUID character, byte[] value) {
                // Stamped for every F2 notification, DFU or not, before it is parsed.
                TorreConstants.lastNotifyTime = System.currentTimeMillis();
                // A first byte with the 0x0B bits set, as in DFU acks, goes raw to the DFU parser;
                // any other frame goes as hex.
                if ((value[0] & 0xb) == 0xb) {
                    protocalTorreDeviceHelper.analyticalDFUData(value, currentDevice, characterUUID2);
                } else {
                    protocalTorreDeviceHelper.analyticalData(ByteUtil.byteToString(value), currentDevice, characterUUID2);
                }
            }

            @Override
            public void onResponse(int code) {
                // Runs on every subscription reply, whatever its code; only F2 triggers the MTU
                // request, F1 and F3 do not.
                mBleClient.requestMtu(currentDevice.getDeviceMac(), TorreConstants.MTU_SIZE, mtuResponse);
            }
        });
    }

    public void targetF3(UUID service, UUID character, int property) {
        if (currentDevice == null || mBleClient == null) {
            Logger.e("Torre targetF3 currentDevice or mBleClient is null");
            return;
        }
        serverUUID = service;
        characterUUID3 = character;
        // Each F3 subscription makes a fresh result model in kilograms, holding the current device
        // and the userModel referenced now; assigning userModel later does not reach it.
        bodyBaseModel = new PPBodyBaseModel();
        bodyBaseModel.deviceModel = currentDevice;
        bodyBaseModel.userModel = userModel;
        bodyBaseModel.unit = PPUnitType.Unit_KG;
        notifyOrIndicate(currentDevice.getDeviceMac(), serverUUID, characterUUID3, property, new BleNotifyResponse() {
            @Override
            public void onNotify(UUID service, UUID character, byte[] value) {
                protocalTorreDeviceHelper.analyticalData(ByteUtil.byteToString(value), currentDevice, characterUUID3);
            }

            @Override
            public void onResponse(int code) {
                Logger.d("Torre targetF3 onResponse code = " + code);
            }
        });
    }

    public void sendDataToF1(String dataHex) {
        // Splits by the device's mtu at call time, so a write before the MTU reply uses the value
        // the model held then; no result reaches the caller.
        sendDataList(characterUUID1, ByteUtil.subAccordToMTU(dataHex, currentDevice.mtu), null);
    }

    public void sendDataToF2(String dataHex) {
        sendDataList(characterUUID2, ByteUtil.subAccordToMTU(dataHex, currentDevice.mtu), null);
    }

    public void sendDataToF2List(List<byte[]> dataList, PPBleSendResultCallBack resultCallBack) {
        sendDataList(characterUUID2, dataList, resultCallBack);
    }

    /**
     * A new helper per call keeps each packet chain's target apart from writes to other channels
     * still in progress.
     */
    private void sendDataList(UUID character, List<byte[]> dataList, PPBleSendResultCallBack resultCallBack) {
        new BleSendHelper.BleSendRequestBuilder()
                .setDeviceModel(currentDevice)
                .setServiceUuid(serverUUID)
                .setCharacteristicUuid(character)
                .setBluetoothClient(mBleClient)
                .build()
                .sendDataList(dataList, resultCallBack);
    }

    /**
     * Announces a user info sync of 140 bytes; the scale's ack sends it (syncUserInfo).
     */
    public void syncUserInfoStart(PPUserModel userModel) {
        syncUserModel = userModel;
        // The payload is 01 8C 00, hence the length 03; 0x008C little-endian is the announced 140.
        sendDataToF2("0503018C00");
    }

    public void syncUserInfo() {
        String hex = ForreHelper.getSyncUserInfoHex(syncUserModel == null ? userModel : syncUserModel);
        // The end frame follows only a fully acknowledged send; on failure nothing more is sent
        // and no one is told.
        sendDataToF2List(ByteUtil.subAccordToMTU(hex, currentDevice.mtu), sendState -> {
            if (sendState == PPScaleSendState.PP_SEND_SUCCESS) setUserInfoEnd();
        });
    }

    /**
     * Same chain as syncUserInfo with the seven-weight payload, closed by 0A 01 02 instead of 05
     * 01 02.
     */
    public void syncUserSevenWeightInfoCF608() {
        String hex = ForreHelper.getSyncUserSevenWeightInfoHex(syncUserModel == null ? userModel : syncUserModel);
        sendDataToF2List(ByteUtil.subAccordToMTU(hex, currentDevice.mtu), sendState -> {
            if (sendState == PPScaleSendState.PP_SEND_SUCCESS) setUserSevenWeighInfoEnd();
        });
    }

    public void setUserInfoEnd() {
        sendDataToF2("050102");
    }

    public void setUserSevenWeighInfoEnd() {
        sendDataToF2("0A0102");
    }

    public void setRGB(String defaultColor, String againColor, String lossColor, int lightEnable, int lightMode,
                       PPTorreDeviceModeChangeInterface modeChangeInterface) {
        // Only logs; modeChangeInterface is never called, so a caller waiting for setRGBCallBack
        // gets no reply.
        Logger.e("Torre setRGB: this scale has no light");
    }

    public void startDFU(String dfuFilePath, OnDFUStateListener dfuStateListener) {
        // With no version to compare, any readable firmware is sent.
        startSmartDFU(dfuFilePath, null, dfuStateListener);
    }

    /**
     * The zip's first file is the firmware, named by its version ("1.0.3.bin" holds 1.0.3); when
     * the scale runs that version nothing is sent and the listener hears success. Else it goes on
     * F2 as 0B [length][phase][payload]: phase 00 with its size (32-bit LE), 01 with each MTU-sized
     * piece, 02 to end; the scale ACKs each with 0B 02 [status][phase] (analyticalDFUData).
     */
    public void startSmartDFU(String dfuFilePath, String firmwareVersion, OnDFUStateListener dfuStateListener) {
        ByteArrayOutputStream firmware = new ByteArrayOutputStream();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(dfuFilePath))) {
            ZipEntry entry = zip.getNextEntry();
            while (entry != null && entry.isDirectory()) entry = zip.getNextEntry();
            if (entry == null) throw new IOException("no firmware in " + dfuFilePath);
            String name = new File(entry.getName()).getName();
            // E.g. "fw/2.1.bin" is compared as 2.1; a name without a dot is compared whole, and a
            // null version never matches.
            if (name.substring(0, name.contains(".") ? name.lastIndexOf('.') : name.length()).equals(firmwareVersion)) {
                // Returns before onDfuStart, so the listener hears only success.
                dfuStateListener.onDfuSucess();
                return;
            }
            byte[] buffer = new byte[4096];
            // ZipInputStream stops reading at the end of the current entry, so only this file's
            // uncompressed bytes are collected.
            for (int n; (n = zip.read(buffer)) > 0; ) firmware.write(buffer, 0, n);
            if (firmware.size() == 0) throw new IOException("empty firmware in " + dfuFilePath);
        } catch (IOException e) {
            Logger.e("Torre DFU " + e);
            dfuStateListener.onDfuFail("DFU_FILE_ERROR");
            return;
        }
        dfuFirmware = firmware.toByteArray();
        dfuOffset = 0;
        dfuStateListener.onDfuStart();
        // E.g. 70000 bytes is 0x00011170, sent reversed as 70 11 01 00; the length 05 covers the
        // phase byte and these four.
        sendDataToF2("0B0500" + ByteUtil.hexToLittleEndianMode(ByteUtil.longToHexAndSpecLen(dfuFirmware.length, 8)));
    }

    /**
     * Reports the share of the firmware sent, then sends its next piece, or the end once all is sent.
     */
    public void sendDFUNext(OnDFUStateListener dfuStateListener) {
        // Computed before the next piece, so it gives the share already sent. The 100L keeps the
        // product in long for firmware over about 21 MB. The call after the last piece reports 100
        // and sends the end frame.
        dfuStateListener.onDfuProgress((int) (dfuOffset * 100L / dfuFirmware.length));
        if (dfuOffset == dfuFirmware.length) {
            sendDataToF2("0B0102");
            return;
        }
        int from = dfuOffset;
        // Each piece carries at most mtu − 3 firmware bytes, leaving room for 0B, the length and
        // the phase. E.g. mtu 244 with 1000 bytes left sends 241 bytes, with length byte F2 (241
        // plus the phase).
        dfuOffset = Math.min(from + currentDevice.mtu - 3, dfuFirmware.length);
        sendDataToF2(String.format("0B%02X01", dfuOffset - from + 1) + ByteUtil.byteToString(Arrays.copyOfRange(dfuFirmware, from, dfuOffset)));
    }
}
