/*
 * Writes go through the BluetoothClient to one device, service and characteristic, which are held
 * in plain mutable fields. getInstance shares one set of these fields process-wide, while
 * BleSendRequestBuilder fills a separate instance for each request. sendBytes splits raw bytes by
 * the device's mtu, and the two list methods differ only in write type. All three feed the
 * recursive send, whose write callback advances the index.
 */
package com.norveto.ppscale.business.ble.send;

import com.dornenex.bluetooth.library.BluetoothClient;
import com.dornenex.bluetooth.library.connect.response.BleWriteResponse;
import com.dornenex.ppbase.PPDeviceModel;
import com.dornenex.ppbase.util.Logger;
import com.norveto.ppscale.business.ble.listener.PPBleSendResultCallBack;
import com.norveto.ppscale.util.ByteUtil;
import com.norveto.ppscale.vo.PPScaleSendState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Writes to one characteristic of the device. A list is written packet by packet, each after the
 * previous one was answered; the result comes once, at the end or at the first failure.
 */
public class BleSendHelper {
    private static volatile BleSendHelper instance = null;

    private PPDeviceModel deviceModel;
    private UUID serviceUuid;
    private UUID characteristicUuid;
    private BluetoothClient bluetoothClient;

    public static BleSendHelper getInstance() {
        if (instance == null) {
            synchronized (BleSendHelper.class) {
                if (instance == null) {
                    instance = new BleSendHelper();
                }
            }
        }
        return instance;
    }

    public void initBluetoothClient(BluetoothClient bluetoothClient) {
        this.bluetoothClient = bluetoothClient;
    }

    public void setDeviceModel(PPDeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setServiceUuid(UUID serviceUuid) {
        this.serviceUuid = serviceUuid;
    }

    public void setCharacteristicUuid(UUID characteristicUuid) {
        this.characteristicUuid = characteristicUuid;
    }

    public void setBluetoothClient(BluetoothClient bluetoothClient) {
        this.bluetoothClient = bluetoothClient;
    }

    /**
     * One command; one longer than the device's MTU goes in MTU-sized packets.
     */
    public void sendBytes(byte[] data, PPBleSendResultCallBack resultCallBack) {
        // Without a model the split uses 20 bytes (the 23-byte default ATT MTU less its header),
        // though send then fails for the missing model. The bytes pass through hex because
        // subAccordToMTU splits hex text.
        int mtu = deviceModel == null ? 20 : deviceModel.mtu;
        sendDataList(ByteUtil.subAccordToMTU(ByteUtil.byteToString(data), mtu), resultCallBack);
    }

    /**
     * Write with response.
     */
    public void sendDataList(List<byte[]> dataList, PPBleSendResultCallBack resultCallBack) {
        // The copy keeps the chain's indexes valid if the caller changes its own list while
        // packets are still going out.
        send(new ArrayList<>(dataList), 0, true, resultCallBack);
    }

    /**
     * Write without response.
     */
    public void writeDataList(List<byte[]> dataList, PPBleSendResultCallBack resultCallBack) {
        send(new ArrayList<>(dataList), 0, false, resultCallBack);
    }

    private void send(List<byte[]> dataList, int index, boolean isResponse, PPBleSendResultCallBack resultCallBack) {
        // This is checked on every step, so a target cleared on the shared instance mid-chain
        // fails at the next packet.
        if (bluetoothClient == null || deviceModel == null || serviceUuid == null || characteristicUuid == null) {
            Logger.e("BleSendHelper send but the device or its characteristic is not known");
            if (resultCallBack != null) resultCallBack.onResult(PPScaleSendState.PP_SEND_FAIL);
            return;
        }
        // Reached after the last acknowledged packet, or at once for an empty list, which reports
        // success without writing anything.
        if (index >= dataList.size()) {
            if (resultCallBack != null) resultCallBack.onResult(PPScaleSendState.PP_SEND_SUCCESS);
            return;
        }
        // Code 0 writes the next packet from inside this callback; any other code ends the chain
        // and leaves the later packets unsent.
        BleWriteResponse response = code -> {
            if (code == 0) {
                send(dataList, index + 1, isResponse, resultCallBack);
            } else if (resultCallBack != null) {
                resultCallBack.onResult(PPScaleSendState.PP_SEND_FAIL);
            }
        };
        Logger.d("BleSendHelper send " + ByteUtil.byteToString(dataList.get(index)));
        if (isResponse) {
            bluetoothClient.write(deviceModel.getDeviceMac(), serviceUuid, characteristicUuid, dataList.get(index), response);
        } else {
            // The same callback drives the chain, so even without response each packet waits for
            // the client's code.
            bluetoothClient.writeNoRsp(deviceModel.getDeviceMac(), serviceUuid, characteristicUuid, dataList.get(index), response);
        }
    }

    /**
     * Builds a helper outside the singleton, so one request's target fields can't be changed by
     * another request.
     */
    public static class BleSendRequestBuilder {
        private final BleSendHelper helper = new BleSendHelper();

        public BleSendRequestBuilder setDeviceModel(PPDeviceModel deviceModel) {
            helper.deviceModel = deviceModel;
            return this;
        }

        public BleSendRequestBuilder setServiceUuid(UUID serviceUuid) {
            helper.serviceUuid = serviceUuid;
            return this;
        }

        public BleSendRequestBuilder setCharacteristicUuid(UUID characteristicUuid) {
            helper.characteristicUuid = characteristicUuid;
            return this;
        }

        public BleSendRequestBuilder setBluetoothClient(BluetoothClient bluetoothClient) {
            helper.bluetoothClient = bluetoothClient;
            return this;
        }

        public BleSendHelper build() {
            return helper;
        }
    }
}
