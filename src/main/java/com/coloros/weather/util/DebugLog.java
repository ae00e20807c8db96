/*
 * Gates calls to android.util.Log behind a minimum level that is chosen once, when the class
 * loads, from two system properties. Each wrapper logs only if its priority is at or above that
 * level. The one-argument overloads use the fixed tag "DebugLog".
 */
package com.coloros.weather.util;

import android.os.SystemProperties;
import android.util.Log;

public class DebugLog {

    private static int level;
    private static boolean enabled;

    static {
        // If either property reads "true", ignoring case, everything from VERBOSE up is logged.
        // Otherwise the level rises to INFO, so verbose and debug calls are dropped while info,
        // warn and error still reach the log.
        level = Log.VERBOSE;
        enabled = true;
        String abort = SystemProperties.get("persist.sys.assert.panic");
        String interest = SystemProperties.get("persist.sys.assert.enable");
        if (!"true".equalsIgnoreCase(abort) && !"true".equalsIgnoreCase(interest)) {
            level = Log.INFO;
            enabled = false;
        }
    }

    public static void verbose(final String tag, final String msg) {
        if (level <= Log.VERBOSE) {
            Log.v(tag, msg);
        }
    }

    public static void debug(final String tag, final String msg) {
        if (level <= Log.DEBUG) {
            Log.d(tag, msg);
        }

    }

    public static void debug(final String msg) {
        if (level <= Log.DEBUG) {
            Log.d("DebugLog", msg);
        }

    }

    public static void info(final String tag, final String msg) {
        if (level <= Log.INFO) {
            Log.i(tag, msg);
        }
    }

    public static void info(final String msg) {
        if (level <= Log.INFO) {
            Log.i("DebugLog", msg);
        }
    }

    public static void warn(final String tag, final String msg) {
        if (level <= Log.WARN) {
            Log.w(tag, msg);
        }

    }

    public static void warn(final String msg) {
        if (level <= Log.WARN) {
            Log.w("DebugLog", msg);
        }
    }

    public static void error(final String tag, final String msg) {
        if (level <= Log.ERROR) {
            Log.e(tag, msg);
        }
    }

    public static void error(final String msg) {
        if (level <= Log.ERROR) {
            Log.e("DebugLog", msg);
        }
    }

    /**
     * Uses the same ERROR gate as error, but also passes the throwable so its stack trace is
     * logged.
     */
    public static void errorWithThrowable(final String tag, final String msg, final Throwable tr) {
        if (level <= Log.ERROR) {
            Log.e(tag, msg, tr);
        }
    }
}
