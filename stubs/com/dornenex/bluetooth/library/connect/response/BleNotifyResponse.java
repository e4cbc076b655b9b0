// Stand-in for the outside BLE client library (not available here): the answer to a notify or
// indicate registration, and each notification that follows.
package com.dornenex.bluetooth.library.connect.response;

import java.util.UUID;

public interface BleNotifyResponse {
    void onNotify(UUID service, UUID character, byte[] value);

    void onResponse(int code);
}
