package com.norveto.ppscale.business.torre;

public class TorreConstants {
    /**
     * How PPBleCommandSender routes the scale's notifications.
     */
    public static final int DATA_MODE_WEIGHT = 0;
    public static final int DATA_MODE_WIFI_LIST = 1;
    public static final int DATA_MODE_WIFI_CONFIG = 2;
    public static final int LOG_DATA_MODE = 3;

    /**
     * The ATT MTU asked for; 3 bytes of each packet are the ATT header.
     */
    public static final int MTU_SIZE = 247;

    /**
     * Bytes of the member id that heads each history reply.
     */
    public static final int MEMBER_ID_LENGTH = 64;

    /**
     * When the scale last notified on F2.
     */
    public static long lastNotifyTime = 0L;

    /**
     * 4 bytes little-endian, e.g. "01020000" gives 513.
     */
    public static long hexToLong(String hex) {
        return Long.parseLong(new StringBuilder(hex.length()).append(com.norveto.ppscale.util.ByteUtil.hexToLittleEndianMode(hex)).toString(), 16);
    }
}
