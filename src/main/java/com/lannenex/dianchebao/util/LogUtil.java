/*
 * Wraps android.util.Log under the drarono tag and gates each call on LOG_LEVEL; debug is also
 * written with Log.e, so it appears at error level.
 */
package com.lannenex.dianchebao.util;

import android.util.Log;

public final class LogUtil {
    private static final String TAG = "drarono";

    /**
     * Raising this to Log.ERROR silences debug output while keeping error output.
     */
    private static final int LOG_LEVEL = Log.DEBUG;

    public static void debug(String log) {
        if (LOG_LEVEL <= Log.DEBUG) {
            Log.e(TAG, log);
        }
    }

    public static void error(String log) {
        if (LOG_LEVEL <= Log.ERROR) {
            Log.e(TAG, log);
        }
    }

    public static void error(String msg, Throwable throwable) {
        if (LOG_LEVEL <= Log.ERROR) {
            Log.e(TAG, msg, throwable);
        }
    }
}
