/*
 * Declares callbacks for Bluetooth GATT events: the characteristics found for a service, and
 * completed notify, write, read and descriptor-write operations, each identified by its service
 * UUID and characteristic UUID.
 */
package com.norveto.ppscale.business.command;

import com.dornenex.bluetooth.library.model.BleGattCharacter;

import java.util.List;
import java.util.UUID;

public interface GattServiceListener {
    void onServiceCharacteristicsFound(UUID serviceUuid, List<BleGattCharacter> characteristics);
    void onCharacteristicNotified(UUID serviceUuid, UUID characteristicUuid);
    void onCharacteristicWritten(UUID serviceUuid, UUID characteristicUuid);
    void onCharacteristicRead(UUID serviceUuid, UUID characteristicUuid);
    void onDescriptorWritten(UUID serviceUuid, UUID characteristicUuid);
}
