// Stand-in for the outside BLE client library (not available here): one type-length-data item of
// an advertisement record.
package com.dornenex.bluetooth.library.beacon;

public class BeaconItem {
    public int type;
    public int len;
    public byte[] bytes;
}
