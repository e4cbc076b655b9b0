// Stand-in for the outside BLE client library (not available here): the answer to a connect.
package com.dornenex.bluetooth.library.connect.response;

import com.dornenex.bluetooth.library.model.BleGattProfile;

public interface BleConnectResponse {
    void onResponse(int code, BleGattProfile data);
}
