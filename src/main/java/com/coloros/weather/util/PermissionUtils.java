/*
 * Reads the permissions declared in this app's own package and reduces them to a status code. It
 * can also sort the ungranted ones into names the caller may request again and names the user has
 * refused. collectPermissionStatus does all of the checking. getPermissionStatus and
 * arePermissionsGranted call it with no list or with one list, and isWhitelistedPermission drops
 * names that are never checked. isSystemApp separately reads the system flag of this package.
 */
package com.coloros.weather.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * checkSelfPermission and shouldShowRequestPermissionRationale exist only from API 23, and their
 * calls sit behind the SDK_INT check in collectPermissionStatus.
 */
@SuppressLint("NewApi")
public class PermissionUtils {

    /**
     * Passing null for both lists makes collectPermissionStatus compute only the code and record
     * no names.
     */
    public static int getPermissionStatus(Context context) {
        return collectPermissionStatus(context, null, null);
    }

    public static boolean arePermissionsGranted(Context context) {
        ArrayList<String> ungranted = new ArrayList<String>();
        // Only requestable names are gathered here; rejected names are not collected because that
        // list is null.
        int status = collectPermissionStatus(context, ungranted, null);
        // Returns true when status is 1 or nothing is requestable; status 3 with an empty
        // requestable list reports not granted.
        if (status == 1
                || (status != 3 && ungranted.size() <= 0)
                || getPermissionStatus(context) == 1) {
            return true;
        }
        return false;
    }

    // Status: 1 all granted, 2 some can still be requested, 3 some were rejected without rationale.
    public static int collectPermissionStatus(Context context, ArrayList<String> requestablePers,
            ArrayList<String> rejectedPers) {
        // Starting at 1 means the result is "granted" below API 23, when the package declares no
        // permissions, or when the package lookup fails.
        int status = 1;

        // A non-Activity context cannot ask for a rationale, so it never reaches status 3 and
        // every ungranted name counts as requestable.
        boolean isActivity = (context instanceof Activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                PackageInfo pack = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
                String permissions[] = pack.requestedPermissions;
                if (permissions != null && permissions.length > 0) {
                    for (String requestedPermission : permissions) {
                        // Names for which isWhitelistedPermission returns true, including null or
                        // empty ones, are skipped before any grant check.
                        if (isWhitelistedPermission(requestedPermission)) {
                            continue;
                        }

                        if (context.checkSelfPermission(requestedPermission) != PackageManager.PERMISSION_GRANTED) {
                            // The platform reports no rationale both after a refusal with "don't
                            // ask again" and for a permission never asked yet, and both cases land
                            // in status 3.
                            if (isActivity && !((Activity)context).shouldShowRequestPermissionRationale(requestedPermission)) {
                                status = 3;
                                if (rejectedPers != null) {
                                    rejectedPers.add(requestedPermission);
                                }
                            } else {
                                // List membership depends on order. For ungranted [A with
                                // rationale, B without, C with], A goes to requestable, B sets
                                // status 3 and goes to rejected, and C then also goes to rejected.
                                if (status != 3) {
                                    status = 2;
                                    if (requestablePers != null) {
                                        requestablePers.add(requestedPermission);
                                    }
                                } else if (rejectedPers != null) {
                                    rejectedPers.add(requestedPermission);
                                }
                            }
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return status;
    }

    /**
     * Returns true for a null or empty name, so such entries are skipped like the names in
     * PermissionHelper.specialPermissions.
     */
    private static boolean isWhitelistedPermission(String permission) {
        boolean ret = true;
        if (!TextUtils.isEmpty(permission)) {
            for (String perm : PermissionHelper.specialPermissions) {
                if (permission.equals(perm)) {
                    return ret;
                }
            }
            ret = false;
        }
        return ret;
    }

	/**
	 * True only when this package's ApplicationInfo carries FLAG_SYSTEM; a null context or any
	 * lookup exception gives false.
	 */
	public static boolean isSystemApp(Context context) {
        boolean result = false;
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            try {
                ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
                if ((applicationInfo.flags &
                        ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                    result = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
