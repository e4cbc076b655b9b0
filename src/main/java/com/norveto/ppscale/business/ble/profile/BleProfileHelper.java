/*
 * Two overloads walk every service and characteristic of a profile and call the receiver once for
 * each UUID match. The TorreDelegate overload passes the three Torre channels, with their service
 * and property bits, to targetF1/F2/F3. The GattServiceListener overload passes the command, log
 * and battery characteristics, plus the whole device information service. Both log and return on a
 * null profile or receiver. Neither skips repeats, so a UUID present in two services is reported
 * twice.
 */
package com.norveto.ppscale.business.ble.profile;

import com.dornenex.bluetooth.library.model.BleGattCharacter;
import com.dornenex.bluetooth.library.model.BleGattProfile;
import com.dornenex.bluetooth.library.model.BleGattService;
import com.dornenex.ppbase.util.Logger;
import com.norveto.ppscale.business.command.GattServiceListener;
import com.norveto.ppscale.business.torre.TorreDelegate;

import java.util.UUID;

/**
 * Finds the scale's characteristics in a discovered GATT profile, by their 16-bit ids, and hands
 * them to the code that talks through them.
 */
public class BleProfileHelper {
    /** Torre channels: F1 settings, F2 user data, history and DFU, F3 measurements. */
    public static final UUID TORRE_F1 = uuid16(0xFFF1);
    public static final UUID TORRE_F2 = uuid16(0xFFF2);
    public static final UUID TORRE_F3 = uuid16(0xFFF3);
    /** Command channels: notifications, writes and the log channel. */
    public static final UUID COMMAND_NOTIFY = uuid16(0xFFB1);
    public static final UUID COMMAND_WRITE = uuid16(0xFFB2);
    public static final UUID COMMAND_LOG = uuid16(0xFFB3);
    public static final UUID DEVICE_INFO_SERVICE = uuid16(0x180A);
    public static final UUID BATTERY_LEVEL = uuid16(0x2A19);

    /**
     * Puts the id into the Bluetooth base UUID as four hex digits, e.g. 0x180A gives
     * 0000180a-0000-1000-8000-00805f9b34fb; matching compares UUID values, so the lowercase text
     * does not matter.
     */
    public static UUID uuid16(int id) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    public static void handleProfile(BleGattProfile profile, TorreDelegate delegate) {
        if (profile == null || delegate == null) {
            Logger.e("handleProfile profile or delegate is null");
            return;
        }
        // Each target call overwrites the delegate's single service UUID, which it then uses for
        // writes to every channel, so the last matching service wins.
        for (BleGattService service : profile.getServices()) {
            for (BleGattCharacter character : service.getCharacters()) {
                UUID uuid = character.getUuid();
                if (uuid.equals(TORRE_F1)) {
                    delegate.targetF1(service.getUUID(), uuid, character.getProperty());
                } else if (uuid.equals(TORRE_F2)) {
                    delegate.targetF2(service.getUUID(), uuid, character.getProperty());
                } else if (uuid.equals(TORRE_F3)) {
                    delegate.targetF3(service.getUUID(), uuid, character.getProperty());
                }
            }
        }
    }

    public static void handleProfile(BleGattProfile profile, GattServiceListener listener) {
        if (profile == null || listener == null) {
            Logger.e("handleProfile profile or listener is null");
            return;
        }
        for (BleGattService service : profile.getServices()) {
            // The device information service is passed whole, and its characteristics are then
            // still checked like those of any other service.
            if (service.getUUID().equals(DEVICE_INFO_SERVICE)) {
                listener.onServiceCharacteristicsFound(service.getUUID(), service.getCharacters());
            }
            for (BleGattCharacter character : service.getCharacters()) {
                UUID uuid = character.getUuid();
                // The listener gets only service and characteristic UUIDs; unlike the Torre
                // overload, no property bits are passed.
                if (uuid.equals(COMMAND_NOTIFY)) {
                    listener.onCharacteristicNotified(service.getUUID(), uuid);
                } else if (uuid.equals(COMMAND_WRITE)) {
                    listener.onCharacteristicWritten(service.getUUID(), uuid);
                } else if (uuid.equals(COMMAND_LOG)) {
                    listener.onCharacteristicRead(service.getUUID(), uuid);
                } else if (uuid.equals(BATTERY_LEVEL)) {
                    listener.onDescriptorWritten(service.getUUID(), uuid);
                }
            }
        }
    }
}
