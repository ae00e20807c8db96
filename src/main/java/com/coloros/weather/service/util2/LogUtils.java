/*
 * Wraps android.util.Log behind a minimum level fixed once when the class loads. Each method
 * writes only when that level is at or below its own priority, and the overloads without a tag use
 * one fixed service tag.
 */
package com.coloros.weather.service.util2;

import android.os.SystemProperties;
import android.util.Log;

public class LogUtils {
    /**
     * These initial values are replaced by the static block before any method can run.
     */
    private static int level = Log.VERBOSE;
    private static boolean debugEnabled = true;

    static {
        // Either system property set to "true", ignoring case, selects VERBOSE; otherwise the
        // level is INFO, so verbose and debug calls write nothing while info, warn and error still
        // log.
        boolean isPanic = "true".equalsIgnoreCase(SystemProperties.get("persist.sys.assert.panic"));
        boolean isDebug = isPanic || "true".equalsIgnoreCase(SystemProperties.get("persist.sys.assert.enable"));

        if (isDebug) {
            level = Log.VERBOSE;
            debugEnabled = true;
        } else {
            level = Log.INFO;
            debugEnabled = false;
        }
    }

    public static void verbose(String tag, String msg) {
        if (level <= Log.VERBOSE) {
            Log.v(tag, msg);
        }
    }

    public static void verbose(String msg) {
        if (level <= Log.VERBOSE) {
            Log.v("AcmeWeatherService", msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (level <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String msg) {
        if (level <= Log.DEBUG) {
            Log.d("AcmeWeatherService", msg);
        }
    }

    public static void info(String tag, String msg) {
        if (level <= Log.INFO) {
            Log.i(tag, msg);
        }
    }

    public static void info(String msg) {
        if (level <= Log.INFO) {
            Log.i("AcmeWeatherService", msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (level <= Log.WARN) {
            Log.w(tag, msg);
        }
    }

    public static void warn(String msg) {
        if (level <= Log.WARN) {
            Log.w("AcmeWeatherService", msg);
        }
    }

    /**
     * Error output is written at both levels the static block can choose.
     */
    public static void error(String tag, String msg) {
        if (level <= Log.ERROR) {
            Log.e(tag, msg);
        }
    }

    public static void error(String msg) {
        if (level <= Log.ERROR) {
            Log.e("AcmeWeatherService", msg);
        }
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (level <= Log.ERROR) {
            Log.e(tag, msg, tr);
        }
    }
}
