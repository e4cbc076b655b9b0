// Stand-in for the outside BLE client library (not available here): a simulated scale, i.e. what
// it advertises (mac, name, rssi, scan record), its GATT profile and the values its
// characteristics return when read.
package com.dornenex.bluetooth.library;

import com.dornenex.bluetooth.library.model.BleGattCharacter;
import com.dornenex.bluetooth.library.model.BleGattProfile;
import com.dornenex.bluetooth.library.model.BleGattService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SimulatedScale {
    private final String mac;
    private final String name;
    private final int rssi;
    private final byte[] scanRecord;
    private final Map<UUID, List<BleGattCharacter>> services = new LinkedHashMap<>();
    private final Map<UUID, byte[]> readValues = new HashMap<>();

    public SimulatedScale(String mac, String name, int rssi, byte[] scanRecord) {
        this.mac = mac;
        this.name = name;
        this.rssi = rssi;
        this.scanRecord = scanRecord == null ? new byte[0] : scanRecord.clone();
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord.clone();
    }

    public synchronized SimulatedScale addCharacteristic(UUID service, UUID character, int property) {
        List<BleGattCharacter> characters = services.get(service);
        if (characters == null) {
            characters = new ArrayList<>();
            services.put(service, characters);
        }
        characters.add(new BleGattCharacter(character, property));
        return this;
    }

    public synchronized SimulatedScale setReadValue(UUID character, byte[] value) {
        readValues.put(character, value == null ? null : value.clone());
        return this;
    }

    public synchronized byte[] getReadValue(UUID character) {
        byte[] value = readValues.get(character);
        return value == null ? null : value.clone();
    }

    public synchronized BleGattProfile getProfile() {
        List<BleGattService> list = new ArrayList<>();
        for (Map.Entry<UUID, List<BleGattCharacter>> e : services.entrySet()) {
            list.add(new BleGattService(e.getKey(), new ArrayList<>(e.getValue())));
        }
        return new BleGattProfile(list);
    }
}
