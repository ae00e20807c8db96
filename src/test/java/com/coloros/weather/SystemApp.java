package com.coloros.weather;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.coloros.weather.security.ServiceEffectCheckUtils;

import java.lang.reflect.Field;

/** Installs the app as the host installs a system app, with its permissions granted. */
public class SystemApp {
    public static void install(Context context, boolean system) throws Exception {
        // The package manager's own record is edited, so later queries report the changed flags.
        PackageInfo pi = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        // Only FLAG_SYSTEM is set or cleared; every other flag is kept.
        pi.applicationInfo.flags = system ? pi.applicationInfo.flags | ApplicationInfo.FLAG_SYSTEM
                : pi.applicationInfo.flags & ~ApplicationInfo.FLAG_SYSTEM;
        // Grants every permission the manifest requests.
        shadowOf((android.app.Application) context.getApplicationContext()).grantPermissions(pi.requestedPermissions);
        // Reset after the flag change, so the check reads the new flag and not an earlier cached
        // answer.
        reset();
    }

    /** Installs another app, as a system app or not. */
    public static void installOther(Context context, String pkg, boolean system) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(context.getPackageManager()).installPackage(pi);
    }

    /** The check keeps its first answer for the process; each test is a fresh process. */
    public static void reset() throws Exception {
        // Both fields go false: the cached answer and the mark that says it was computed.
        for (String name : new String[]{"checked", "systemAppFlag"}) {
            Field f = ServiceEffectCheckUtils.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, false);
        }
    }
}
