// Stand-in for the outside library com.dornenex.ppbase (not available here): number formatting
// for display.
package com.dornenex.ppbase.util;

import java.util.Locale;

public final class PPUtil {

    private PPUtil() {
    }

    /** The value with one decimal, rounded half up, e.g. 21.46 gives "21.5". */
    public static String keepPoint1f(double value) {
        return String.format(Locale.US, "%.1f", value);
    }

    /** As for double, starting from the float's shortest decimal form (1.05f gives "1.1"). */
    public static String keepPoint1f(float value) {
        return keepPoint1f(Double.parseDouble(Float.toString(value)));
    }
}
