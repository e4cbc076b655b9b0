// Stand-in for the outside BLE client library (not available here): its result codes.
package com.dornenex.bluetooth.library;

public final class Constants {
    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_FAILED = -1;

    private Constants() {
    }
}
