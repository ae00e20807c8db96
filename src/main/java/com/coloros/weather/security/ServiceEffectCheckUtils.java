/*
 * Reports whether the running app has the system flag set. The answer is cached in static fields
 * after the first lookup made with a non-null context.
 */
package com.coloros.weather.security;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.coloros.weather.service.util2.LogUtils;

public class ServiceEffectCheckUtils {

    /**
     * Set after the first lookup even if that lookup fails, so a failure caches false for the life
     * of the process.
     */
    private static boolean checked = false;
    private static boolean systemAppFlag = false;

    public static boolean isSystemApp(Context context) {
        boolean ret;
        // A null context before any lookup returns the default false without setting the cache.
        if (null != context && !checked) {
            PackageManager pm = context.getPackageManager();
            try {
                ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
                // Tests only the FLAG_SYSTEM bit of the app's flags; other bits do not affect the
                // result.
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                    systemAppFlag = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.error("ServiceEffectCheckUtils", "error = " + e.getMessage());
            }

            checked = true;
            ret = systemAppFlag;
        } else {
            ret = systemAppFlag;
        }
        return ret;
    }

}
