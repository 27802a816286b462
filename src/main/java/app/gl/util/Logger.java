/*
 * Static helpers that write debug and warning lines to the Android log under one tag.
 */
package app.gl.util;

import android.util.Log;

import app.gl.debug.Debug;

public final class Logger {
    static final String TAG = Debug.class.getSimpleName();
    /**
     * Off until setEnabled(true) is called; warn ignores this flag and always writes.
     */
    static boolean enabled;

    public static void log(String message) {
        if (enabled)
            Log.d(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }
}
