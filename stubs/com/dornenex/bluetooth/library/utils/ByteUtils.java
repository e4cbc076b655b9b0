// Stand-in for the outside BLE client library (not available here): its byte-array helper.
package com.dornenex.bluetooth.library.utils;

import java.util.Arrays;

public final class ByteUtils {
    private ByteUtils() {
    }

    public static byte[] getBytes(byte[] src, int start, int endInclusive) {
        if (src == null || endInclusive < start) {
            return new byte[0];
        }
        return Arrays.copyOfRange(src, start, endInclusive + 1);
    }
}
