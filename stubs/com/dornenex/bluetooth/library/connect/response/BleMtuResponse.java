// Stand-in for the outside BLE client library (not available here): the answer to an MTU request.
package com.dornenex.bluetooth.library.connect.response;

public interface BleMtuResponse {
    void onResponse(int code, Integer data);
}
