// Stand-in for the outside library com.dornenex.ppcalculate (not available here): the entry point
// that is initialised once by the app. It only remembers the context; the calculation itself
// needs nothing from it.
package com.dornenex.ppcalculate;

import android.content.Context;

public final class PPCalculateKit {
    private static Context appContext;

    private PPCalculateKit() {
    }

    public static void initSdk(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    /** The context given to initSdk, or null before that. */
    public static Context getContext() {
        return appContext;
    }
}
