package com.coloros.backup.sdk.utils;

import java.io.File;

/**
 * File helpers of the backup SDK.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Deletes a file, or a folder with everything in it.
     *
     * @return true when nothing is left at the path
     */
    public static boolean deleteFileOrFolder(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        // Null for a plain file or an unreadable folder, so files skip the loop.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Results are not checked: a child left behind makes the folder's own delete fail,
                // so false still comes back.
                deleteFileOrFolder(child);
            }
        }
        if (!file.delete()) {
            MyLogger.logE(TAG, "delete failed: " + file.getPath());
            return false;
        }
        return true;
    }
}
