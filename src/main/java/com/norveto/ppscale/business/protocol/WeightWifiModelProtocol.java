package com.norveto.ppscale.business.protocol;

import com.dornenex.ppbase.PPDeviceModel;
import com.dornenex.ppbase.vo.PPUnitType;
import com.norveto.ppscale.util.ByteUtil;
import com.norveto.ppscale.util.UnitUtil;

/**
 * Fields of the CE/CF weight frames: command, heart rate, flags, weight (2 bytes, little-endian,
 * hundredths of a kg), whole-body impedance (4 bytes, little-endian; CF frames only), state, unit.
 */
public class WeightWifiModelProtocol {

    public static int parseWeight(String data) {
        return ByteUtil.hexToTen(ByteUtil.hexToLittleEndianMode(data.substring(6, 10)));
    }

    public static long parseImpedance(String data) {
        return ByteUtil.hexToTenL(ByteUtil.hexToLittleEndianMode(data.substring(10, 18)));
    }

    /**
     * The unit byte after the state; a frame without it keeps the device's unit.
     */
    public static PPUnitType parseUnit(String data, PPDeviceModel model) {
        if (data.length() >= 22) {
            return UnitUtil.unitTorre2PPUnit(ByteUtil.hexToTen(data.substring(20, 22)));
        }
        return model != null && model.deviceUnit != null ? model.deviceUnit : PPUnitType.Unit_KG;
    }

    /**
     * 7 bytes from start (hex chars): year little-endian, month, day, hour, minute, second, as
     * "yyyy-MM-dd HH:mm:ss".
     */
    public static String parseClock(String data, int start) {
        int year = ByteUtil.hexToTen(ByteUtil.hexToLittleEndianMode(data.substring(start, start + 4)));
        int[] f = new int[5];
        for (int i = 0; i < 5; i++) {
            f[i] = ByteUtil.hexToTen(data.substring(start + 4 + i * 2, start + 6 + i * 2));
        }
        return String.format("%04d-%02d-%02d %02d:%02d:%02d", year, f[0], f[1], f[2], f[3], f[4]);
    }
}
