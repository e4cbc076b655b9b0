// Stand-in for the outside BLE client library (not available here): the answer to a write.
package com.dornenex.bluetooth.library.connect.response;

public interface BleWriteResponse {
    void onResponse(int code);
}
