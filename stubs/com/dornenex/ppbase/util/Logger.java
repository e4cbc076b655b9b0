// Stand-in for the outside library com.dornenex.ppbase (not available here): the library's log,
// written to android.util.Log under one tag.
package com.dornenex.ppbase.util;

import android.util.Log;

public final class Logger {
    private static final String TAG = "PPBase";
    /** Debug and verbose lines are written only while this is set. */
    public static boolean debug = false;

    private Logger() {
    }

    public static void d(String msg) {
        if (debug) Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void v(String msg) {
        if (debug) Log.v(TAG, msg);
    }
}
