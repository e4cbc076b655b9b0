// Stand-in for the outside BLE client library (not available here): the answer to a read.
package com.dornenex.bluetooth.library.connect.response;

public interface BleReadResponse {
    void onResponse(int code, byte[] data);
}
