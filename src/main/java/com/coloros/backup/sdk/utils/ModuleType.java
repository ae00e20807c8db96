package com.coloros.backup.sdk.utils;

import android.app.ActivityThread;
import android.app.Application;

/**
 * Facts about the modules and the build that the engines and agents ask for.
 */
public class ModuleType {
    /** System feature of the export build, the one whose city table has the extra columns. */
    private static final String FEATURE_EXP_VERSION = "oppo.version.exp";

    /**
     * @return true on the export build
     */
    public static boolean isWXVersion() {
        // Null when the process has no application yet; the check then answers false.
        Application app = ActivityThread.currentApplication();
        return app != null && app.getPackageManager().hasSystemFeature(FEATURE_EXP_VERSION);
    }

    /**
     * @return true when the module's items are counted before a restore starts; every registered
     *         module (a positive type) is, an unset type (0 or less) is not
     */
    public static boolean needToCount(int moduleType) {
        // Example: type 3 is counted, types 0 and -1 are not.
        return moduleType > 0;
    }
}
