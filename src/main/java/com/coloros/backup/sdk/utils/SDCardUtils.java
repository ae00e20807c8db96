package com.coloros.backup.sdk.utils;

import android.content.Context;

import java.io.File;

/**
 * The storage roots backups are kept under.
 */
public class SDCardUtils {

    /**
     * @return the internal (not removable) storage root; the primary shared storage when the
     *         volume list can't be read
     */
    public static File getInternalSdDirectory() {
        // This Environment is the package's own class; the fallback below is
        // android.os.Environment.
        File dir = Environment.getInternalSdDirectory();
        // Without the fallback, getStoragePath would throw on a null root.
        return dir != null ? dir : android.os.Environment.getExternalStorageDirectory();
    }

    /**
     * @return the path of the storage backups go to, the internal storage root
     */
    public static String getStoragePath(Context context) {
        return getInternalSdDirectory().getPath();
    }
}
