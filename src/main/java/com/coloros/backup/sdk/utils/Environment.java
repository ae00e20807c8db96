/*
 * Finds the device's storage volumes through StorageManager and caches one removable path as
 * external and one non-removable path as internal in static fields. Each public path or state
 * getter first calls update(), which builds a new manager and rescans, so the cached paths follow
 * the current volume list. The mount checks and the layout classification in getTheWayOfMounting
 * rest on those two paths. isPathAtExternalSd decides by string prefix which of two given roots a
 * path lies under.
 */
package com.coloros.backup.sdk.utils;

import android.os.Looper;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;

public class Environment {
	/**
	 * These are layout codes returned by getTheWayOfMounting. EXTERNAL_INTERNAL means the internal
	 * root is nested under the external one, and INTERNAL_EXTERNAL (the default) is the reverse.
	 * SEPATATE_INTERNAL_EXTERNAL means neither root prefixes the other, and SINGLE_SDCARD means
	 * fewer than two volumes.
	 */
	public final static int EXTERNAL_INTERNAL = 1;
	public final static int INTERNAL_EXTERNAL = 0;
	public final static int SEPATATE_INTERNAL_EXTERNAL = 2;
	public final static int SINGLE_SDCARD = 3; // single_sdcard;
	/** <strong>Log tag</strong> */
	private static final String TAG = "Environment";
	/**
	 * Replaced on every update and getVolumeCount call; the state getters query whichever instance
	 * was built last.
	 */
	private static StorageManager sStorageManager;
	private static String sInternalSdDir;
	private static String sExternalSdDir;

	/**
	 * Compared against StorageManager.getVolumeState results; this class only tests MEDIA_MOUNTED
	 * and MEDIA_REMOVED.
	 */
	public static final String MEDIA_REMOVED = "removed";
	public static final String MEDIA_UNMOUNTED = "unmounted";
	public static final String MEDIA_CHECKING = "checking";
	public static final String MEDIA_NOFS = "nofs";
	public static final String MEDIA_MOUNTED = "mounted";
	public static final String MEDIA_MOUNTED_READ_ONLY = "mounted_ro";
	public static final String MEDIA_SHARED = "shared";
	public static final String MEDIA_BAD_REMOVAL = "bad_removal";
	public static final String MEDIA_UNMOUNTABLE = "unmountable";

	// Common function
	private static void update() {
		try {
			// If construction throws, update returns early and both cached paths keep the values
			// from the previous scan.
			sStorageManager = new StorageManager(null, Looper.getMainLooper());
		} catch (Exception e) {
			MyLogger.logE(TAG, "sStorageManager error get  update");
			return;
		}
		if (sStorageManager != null) {
			StorageVolume[] volumes = sStorageManager.getVolumeList();
			MyLogger.logI(TAG, "the length of volumes[] is: "
					+ volumes.length + " ,expected is 1 or 2 !");
			if (null != volumes) {
				// The external path is cleared before the scan so it ends null when no removable
				// volume is present, while sInternalSdDir keeps its old value if no non-removable
				// volume appears. With several volumes of one kind, the last in the list wins.
				sExternalSdDir = null;
				for (int i = 0; i < volumes.length; i++) {
					if (volumes[i].isRemovable()) {
						sExternalSdDir = volumes[i].getPath();
					} else {
						sInternalSdDir = volumes[i].getPath();
					}
				}
			}
		}

	}

	public static int getVolumeCount() {
		try {
			sStorageManager = new StorageManager(null, Looper.getMainLooper());
		} catch (Exception e) {
			MyLogger.logE(TAG, "sStorageManager error get");
			// A failed manager or a null list is reported as one volume, which getTheWayOfMounting
			// turns into SINGLE_SDCARD.
			return 1;
		}
		StorageVolume[] volumes = sStorageManager.getVolumeList();
		if (null == volumes) {
			return 1;
		} else {
			return volumes.length;
		}
	}

	public static String getInternalSdPath() {
		update();
		return sInternalSdDir;
	}

	public static File getInternalSdDirectory() {
		update();
		return sInternalSdDir == null ? null : new File(sInternalSdDir);
	}

	public static File getExternalSdDirectory() {
		update();
		return sExternalSdDir == null ? null : new File(sExternalSdDir);
	}

	public static String getExternalSdPath() {
		update();
		return sExternalSdDir;
	}

	public static String getInternalSdState() {
		update();
		return sInternalSdDir == null ? null : sStorageManager
				.getVolumeState(sInternalSdDir);
	}

	public static String getExternalSdState() {
		update();
		return sExternalSdDir == null ? null : sStorageManager
				.getVolumeState(sExternalSdDir);
	}

	// to check if the external sdcard is drop
	public static boolean isExternalSDRemoved() {
		update();
		// A missing removable volume counts as removed; otherwise only the exact "removed" state
		// does, so "unmounted" returns false.
		if (sExternalSdDir == null) {
			return true;
		}
		MyLogger.logI(TAG, "the state of volume is: "
				+ sStorageManager.getVolumeState(sExternalSdDir));
		return MEDIA_REMOVED.equals(sStorageManager
				.getVolumeState(sExternalSdDir));
	}

	public static boolean isInternalSDMounted() {
		String status = getInternalSdState();
		if (status == null) {
			return false;
		} else {
			MyLogger.logV(TAG, "internal mount = " + status);
			// Only the exact "mounted" state gives true, so "mounted_ro" yields false.
			return getInternalSdState().equals(Environment.MEDIA_MOUNTED) ? true
					: false;
		}
	}

	public static boolean isExternalSDMounted() {
		String status = getExternalSdState();
		if (status == null) {
			return false;
		} else {
			MyLogger.logV(TAG, "external mount = " + status);
			return getExternalSdState().equals(Environment.MEDIA_MOUNTED) ? true
					: false;
		}

	}

	public static int getTheWayOfMounting() {
		int whichWayToUse = Environment.INTERNAL_EXTERNAL;
		String inDir = getInternalSdPath();
		String exDir = getExternalSdPath();

		// The count is checked first, so a single volume gives SINGLE_SDCARD even when both paths
		// are set. Example: external "/mnt/sdcard" with internal "/mnt/sdcard/in" gives
		// EXTERNAL_INTERNAL.
		if (getVolumeCount() < 2) {
			return SINGLE_SDCARD;
		} else if (null == inDir) {
			// With no internal path the default INTERNAL_EXTERNAL is returned after logging.
			MyLogger.logE(TAG, "storage error!");
		} else if (null == exDir) {
			// no external path: keep the default
		} else if (inDir.startsWith(exDir)) {
			whichWayToUse = Environment.EXTERNAL_INTERNAL;
		} else if (exDir.startsWith(inDir)) {
			whichWayToUse = Environment.INTERNAL_EXTERNAL;
		} else {
			whichWayToUse = Environment.SEPATATE_INTERNAL_EXTERNAL;
		}

		return whichWayToUse;
	}

	/**
	 * A null path always gives false, and with only an internal root every path gives false.
	 */
	public static boolean isPathAtExternalSd(String exDir, String inDir,
			String path) {
		boolean bResult = false;
		if (null == exDir && null != inDir) {
			if (null == path) {
				MyLogger.logE(TAG, "null == path");
				bResult = false;
			} else {
				bResult = false;
			}
		} else if (null != exDir && null == inDir) {
			if (null == path) {
				MyLogger.logE(TAG, "null == path");
				bResult = false;
			} else if (path.startsWith(exDir)) {
				bResult = true;
			} else {
				bResult = false;
			}
		} else if (null != exDir && null != inDir) {
			if (null == path) {
				MyLogger.logE(TAG, "null == path");
				bResult = false;
			} else {
				// When one root is nested in the other, the nested root is tested first. Example:
				// ex "/mnt/sdcard", in "/mnt/sdcard/in": "/mnt/sdcard/in/a" gives false and
				// "/mnt/sdcard/b" gives true.
				if (inDir.startsWith(exDir)) {
					if (path.startsWith(inDir)) {
						bResult = false;
					} else if (path.startsWith(exDir)) {
						bResult = true;
					} else {
						bResult = false;
						MyLogger.logE(TAG, "this.is a error path ;" + path);
					}
				} else if (exDir.startsWith(inDir)) {
					if (path.startsWith(exDir)) {
						bResult = true;
					} else if (path.startsWith(inDir)) {
						bResult = false;
					} else {
						bResult = false;
						MyLogger.logE(TAG, "this.is a error path ;" + path);
					}
				} else {
					if (path.startsWith(exDir)) {
						bResult = true;
					} else if (path.startsWith(inDir)) {
						bResult = false;
					} else {
						bResult = false;
						MyLogger.logE(TAG, "this.is a error path ;" + path);
					}
				}
			}
		} else {

			// Reached when both roots are null; the result stays false.
			MyLogger.logE(TAG, "storage is error");

		}

		return bResult;
	}

}
