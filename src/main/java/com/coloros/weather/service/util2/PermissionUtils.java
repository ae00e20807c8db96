/*
 * Checks the runtime permissions that the app's own manifest requests and, for a system app,
 * grants the missing ones through PackageManager. checkPermissionGroup computes a status code: 1
 * when everything is granted (also below API 23 or when the package lookup fails), 2 when some are
 * denied but may still be asked for, and 3 once a denial reports no rationale from an Activity
 * context. checkAndGrantPermissions runs that check, hands the collected denied names to
 * grantPermissions, and then re-checks to report whether everything is now granted.
 */
package com.coloros.weather.service.util2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.UserHandle;
import android.text.TextUtils;

import com.coloros.weather.security.ServiceEffectCheckUtils;

import java.util.ArrayList;

/**
 * 权限处理工具类
 */
@SuppressLint("NewApi")
public class PermissionUtils {

    /**
     * Passes no lists, so nothing is collected; only the 1/2/3 code from checkPermissionGroup
     * comes back.
     */
    public static int getPermissionStatus(Context context) {
        return checkPermissionGroup(context, null, null);
    }

    /**
     * 检查和自动授权
     *
     * @param context
     * @return
     */
    public static boolean checkAndGrantPermissions(Context context) {
        // Starts true, so a non-system app, or one that already has everything granted, reports
        // success without any grant.
        boolean flag = true;
        ArrayList<String> deniedList = new ArrayList<>();
        try {
            // Grants only for a system app, and only when the status isn't 1 and deniedList got
            // entries; denials that checkPermissionGroup files as status 3 go to the null notAsk
            // list and are never granted here.
            if (ServiceEffectCheckUtils.isSystemApp(context) && (checkPermissionGroup(context, deniedList, null) != 1) && deniedList.size() > 0) {
                grantPermissions(context, deniedList);
                // Re-reads the status after granting, so the result is true only if every
                // requested permission is now granted.
                flag = getPermissionStatus(context) == 1;
            }
        } catch (Exception e) {
            // Any exception is logged, and the flag's current value is returned, which is still
            // true if the failure came before the re-check.
            LogUtils.error("checkSelfPermissionAndGrant ", "error = " + e.getMessage());
        }
        return flag;
    }

    /**
     * 检查权限状态
     *
     * @param context
     * @param deniedList
     * @param notAskDeniedList
     * @return
     */
    public static int checkPermissionGroup(Context context, ArrayList<String> deniedList, ArrayList<String> notAskDeniedList) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // 1 means all granted; a denial that may still be asked for sets 2, and a denial
                // with no rationale sets 3, which later denials never lower.
                int ret = 1;
                String[] requestedPermissions = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
                if (requestedPermissions != null && requestedPermissions.length > 0) {
                    for (String permission : requestedPermissions) {
                        if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                            // Only an Activity can report a rationale; a false answer there is
                            // read as a denial the user won't be asked about again, and it
                            // outranks status 2.
                            if ((context instanceof Activity) && !shouldShowRationale((Activity) context, permission)) {
                                ret = 3;
                                if (notAskDeniedList != null) {
                                    notAskDeniedList.add(permission);
                                }
                            } else if (ret != 3) {
                                ret = 2;
                                if (deniedList != null) {
                                    deniedList.add(permission);
                                }
                            } else if (notAskDeniedList != null) {
                                notAskDeniedList.add(permission);
                            }
                        }
                    }
                }
                return ret;
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package is treated as all granted.
                return 1;
            }
        }
        // Below API 23 permissions are granted at install, so the status is 1.
        return 1;
    }

    public static void grantPermissions(Context context, ArrayList<String> permissions) {
        PackageManager packageManager = context.getPackageManager();
        // Grants go to WeatherUtils' service package, not to the context's own package name.
        String servicePackage = WeatherUtils.getServicePackage();
        UserHandle myUserHandle = android.os.Process.myUserHandle();
        for (String permission : permissions) {
            grantRuntimePermission(packageManager, servicePackage, permission, myUserHandle);
        }
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        try {
            // A null activity or empty name yields false, which checkPermissionGroup reads as
            // status 3.
            if (activity == null || TextUtils.isEmpty(permission)) {
                return false;
            }
            return activity.shouldShowRequestPermissionRationale(permission);
        } catch (Exception e) {
            LogUtils.error("", " error = " + e.getMessage());
            return false;
        }
    }

    public static void grantRuntimePermission(PackageManager packageManager, String packageName, String permission, UserHandle userHandle) {
        try {
            // Each failure is logged and swallowed, so one rejected permission doesn't stop the
            // loop in grantPermissions.
            packageManager.grantRuntimePermission(packageName, permission, userHandle);
        } catch (Exception e) {
            LogUtils.error("", " error = " + e.getMessage());
        }
    }
}
