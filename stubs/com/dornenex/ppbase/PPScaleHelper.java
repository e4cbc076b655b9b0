// Stand-in for the outside library com.dornenex.ppbase (not available here): checks on a scale's
// calculation type.
package com.dornenex.ppbase;

public final class PPScaleHelper {

    private PPScaleHelper() {
    }

    /** True when the calculation type with this number is an 8-electrode one (its name has an 8). */
    public static boolean isCalcute8(int type) {
        for (PPScaleDefine.PPDeviceCalcuteType calcuteType : PPScaleDefine.PPDeviceCalcuteType.values()) {
            if (calcuteType.getType() == type) {
                return calcuteType.name().contains("8");
            }
        }
        return false;
    }
}
