// Stand-in for the analytics SDK's NearMeStatistics: records nothing, it only writes a log line.
package com.oppo.statistics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Each method logs at debug level; onPause and onResume log just the context's class name.
 */
public final class NearMeStatistics {
    private static final String TAG = "NearMeStatistics";

    private NearMeStatistics() {
    }

    public static void onEvent(Context context, String event) {
        Log.d(TAG, "event " + event);
    }

    public static void onKVEvent(Context context, String event, Map<String, String> values) {
        Log.d(TAG, "event " + event + " " + values);
    }

    public static void onCommon(Context context, String appId, String event, Map<String, String> values) {
        Log.d(TAG, "common " + appId + " " + event + " " + values);
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }
}
