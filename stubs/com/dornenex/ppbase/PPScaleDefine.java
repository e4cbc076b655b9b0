// Stand-in for the outside library com.dornenex.ppbase (not available here): the scale constants,
// as nested enums.
package com.dornenex.ppbase;

public final class PPScaleDefine {

    private PPScaleDefine() {
    }

    /** How a scale's readings are turned into body data. */
    public enum PPDeviceCalcuteType {
        PPDeviceCalcuteTypeNormal(0),
        PPDeviceCalcuteTypeAlternate(1),
        PPDeviceCalcuteTypeAlternate4_0(2),
        PPDeviceCalcuteTypeAlternate8_3(3);

        private final int type;

        PPDeviceCalcuteType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /** The kind of peripheral a scale is. */
    public enum PPDevicePeripheralType {
        PeripheralTorre,
        PeripheralBorre,
        PeripheralDorre,
        PeripheralForre,
        PeripheralBanana
    }
}
