package com.coloros.backup.sdk.utils;

import android.util.Log;

/**
 * Log calls of the backup SDK, all under one prefix so its lines can be picked out.
 */
public class MyLogger {
    /**
     * This is part of every tag, so a log filter needs the full tag, for example
     * BackupSDK/FileUtils.
     */
    private static final String PREFIX = "BackupSDK/";

    public static void logV(String tag, String msg) {
        Log.v(PREFIX + tag, msg);
    }

    public static void logD(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void logI(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void logW(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void logE(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }
}
