/*
 * Maps between PPUnitType and the scale's unit byte by position in TORRE_UNITS; units not in the
 * table become 0 and bytes outside 0 to 3 become kg, e.g. 3 gives jin.
 */
package com.norveto.ppscale.util;

import com.dornenex.ppbase.vo.PPUnitType;

/**
 * The scale's unit byte: 0 kg, 1 lb, 2 st, 3 jin.
 */
public class UnitUtil {
    private static final PPUnitType[] TORRE_UNITS = {
            PPUnitType.Unit_KG, PPUnitType.Unit_LB, PPUnitType.PPUnitST, PPUnitType.PPUnitJin};

    public static int unitTorre2Int(PPUnitType unitType) {
        for (int i = 0; i < TORRE_UNITS.length; i++) {
            if (TORRE_UNITS[i] == unitType) return i;
        }
        return 0;
    }

    public static PPUnitType unitTorre2PPUnit(int unit) {
        return unit >= 0 && unit < TORRE_UNITS.length ? TORRE_UNITS[unit] : PPUnitType.Unit_KG;
    }
}
