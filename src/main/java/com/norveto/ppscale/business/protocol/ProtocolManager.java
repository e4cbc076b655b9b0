package com.norveto.ppscale.business.protocol;

import com.dornenex.ppbase.PPDeviceModel;
import com.norveto.ppscale.business.ble.listener.PPDataChangeListener;
import com.norveto.ppscale.business.command.ScaleDataParser;
import com.norveto.ppscale.util.ByteUtil;

/**
 * Weight data carried in advertisements: a scale frame followed by its XOR check byte.
 */
public class ProtocolManager {
    private static volatile ProtocolManager instance = null;

    public PPDataChangeListener dataChangeListener;

    public static ProtocolManager getInstance() {
        if (instance == null) {
            synchronized (ProtocolManager.class) {
                if (instance == null) {
                    instance = new ProtocolManager();
                }
            }
        }
        return instance;
    }

    /**
     * True when the last byte is the XOR of the bytes before it.
     */
    public boolean isSignValid(String dataHex) {
        if (dataHex == null || dataHex.length() < 4 || dataHex.length() % 2 != 0) return false;
        byte[] bytes = ByteUtil.stringToBytes(dataHex);
        byte[] payload = new byte[bytes.length - 1];
        System.arraycopy(bytes, 0, payload, 0, payload.length);
        return ByteUtil.getXor(payload)[payload.length] == bytes[bytes.length - 1];
    }

    /**
     * The frame, without its check byte, goes through the scale data parser to dataChangeListener.
     */
    public void handleSearchData(String dataHex, PPDeviceModel deviceModel) {
        ScaleDataParser.getInstance().setDataChangeListener(dataChangeListener);
        ScaleDataParser.getInstance().onDataReceived(dataHex.substring(0, dataHex.length() - 2), deviceModel);
    }
}
