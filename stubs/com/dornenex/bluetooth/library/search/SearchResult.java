// Stand-in for the outside BLE client library (not available here): one advertisement found by a
// scan (here: by the simulated scan).
package com.dornenex.bluetooth.library.search;

public class SearchResult {
    private final String name;
    private final String address;
    public int rssi;
    public byte[] scanRecord;

    public SearchResult(String name, String address, int rssi, byte[] scanRecord) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
