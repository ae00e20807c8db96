/*
 * Decides once per process whether this app build may run against the weather data provider, and
 * if not, sends the user to an update. initSupported runs under a lock, queries the provider's
 * incompat_info table by this package's version code and caches the answer in static fields;
 * isSupported triggers it on first use. A missing row, a local data service or a query error all
 * count as supported. openUpdatePage uses the cached row to choose between a store detail page and
 * a browser URL.
 */
package com.coloros.weather.weatherservice;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.coloros.weather.R;
import com.coloros.weather.util.DebugLog;
import com.coloros.weather.util.ToastHelper;
import com.coloros.weather.util.WeatherUtils;
import com.coloros.weather.weatherservice.router.RouterDelegate;

import java.io.File;

public class IncompatHelper {

    /**
     * "true" means weatherServer support current version.
     */
    private static boolean supported;
    /**
     * Volatile, so the unlocked read in isSupported sees the flag set inside the synchronized
     * initSupported; once it is true, later calls reuse the cached result.
     */
    private static volatile boolean initialized;
    /**
     * Current version supported info
     */
    private static IncompatInfo info;
    /**
     * The URI to get incompatActivity info.
     */
    private static final Uri incompatInfoUri = Uri.parse(
            "content://" + RouterDelegate.providerAuthority + File.separator + IncompatInfo.TABLE_INCOMPAT_INFO);

    /**
     * Check whether this version is supported to every booting of app.
     */
    public static boolean isSupported(Context context) {
        long start = System.currentTimeMillis();
        if (!initialized) {
            initSupported(context, false, false);
        }
        long cost = System.currentTimeMillis() - start;
        DebugLog.debug("IncompatHelper", "isSupportedVersion " + supported + ", cost " + cost);
        return supported;
    }

    /**
     * Compute the support result with current version, and init supported flag at app booting step.
     */
    public static synchronized void initSupported(Context context, boolean routerChecked, boolean isLocalService) {
        // Second check under the class lock, so a caller that waited for another thread's
        // initialization returns at once.
        if (initialized) {
            return;
        }
        // When routerChecked is true, the caller's isLocalService value is taken as the
        // remote-service flag as is, and RouterDelegate is not asked.
        boolean isRemoteService = routerChecked ? isLocalService : RouterDelegate.getInstance(context).isRemoteServiceActive();
        // Without a remote service nothing is queried: supported becomes true and info stays null,
        // so openUpdatePage will do nothing.
        if (!isRemoteService) {
            supported = true;
            initialized = true;
            return;
        }
        // Version code of this app's own package. It is 0 if the package lookup threw or had no
        // application info, and that 0 then becomes the selection argument "0".
        int currentVersion = getVersionCode(context);
        Cursor cursor = null;
        try {
            String selection = IncompatInfo.KEY_VERSION + "=?";
            String[] selectionArgs = new String[]{String.valueOf(currentVersion)};
            cursor = context.getContentResolver().query(incompatInfoUri, null, selection, selectionArgs, null);
            // Only the first matching row is read; an empty or null cursor falls through to the
            // supported default.
            if (cursor != null && cursor.moveToFirst()) {
                String supportValue = cursor.getString(cursor.getColumnIndex(IncompatInfo.KEY_IS_SUPPORT));
                String inStoreValue = cursor.getString(cursor.getColumnIndex(IncompatInfo.KEY_HAS_APP_IN_STORE));
                String pkgName = cursor.getString(cursor.getColumnIndex(IncompatInfo.KEY_NEW_PACKAGE_NAME));
                String url = cursor.getString(cursor.getColumnIndex(IncompatInfo.KEY_BROWSER_URL));
                DebugLog.debug("IncompatHelper", "initSupported supportIndex " + supportValue + pkgName);
                info = new IncompatInfo();
                // The match is exact and case-sensitive: "true" gives true, while "TRUE", "yes",
                // empty or null all give false.
                info.supported = !TextUtils.isEmpty(supportValue) && "true".equals(supportValue);
                info.hasAppInStore = !TextUtils.isEmpty(inStoreValue) && "true".equals(inStoreValue);
                info.newPackageName = pkgName;
                info.browserUrl = url;
                supported = info.supported;
            } else {
                // If there is no info in server now, it supports this version by default.
                supported = true;
            }
        } catch (Exception e) {
            DebugLog.debug("IncompatHelper", "initSupported query exception " + e.getMessage());
            // Any exception from the query or the row reads counts as supported.
            supported = true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached after both the normal and the caught-exception paths, so later calls reuse the
        // cached result instead of querying again.
        initialized = true;
    }

    /**
     * Jump into packageInstaller to update app or open browser.
     */
    public static void openUpdatePage(Context context, final Activity activity) {
        // info is null when the router reported a local service, when no row matched, or when the
        // query failed before a row was read; in those cases no page is opened.
        if (info == null) {
            return;
        }
        if (info.hasAppInStore) {
            startStoreDetailActivity(context, activity);
        } else {
            WeatherUtils.openUrlInternal(true, context, info.browserUrl, null);
        }
    }

    /**
     * Expects info to have been filled by initSupported. Offline, it shows the update-failed toast
     * and finishes the activity at once. Online, it starts a store detail request for the row's
     * package name, or for the default app package when that name is empty.
     */
    public static void startStoreDetailActivity(Context context, Activity activity) {
        boolean isConnected = WeatherUtils.isNetworkConnected(context);
        final String toastHint = context.getString(R.string.update_data_failed);
        if (!isConnected) {
            ToastHelper.showImmediately(toastHint);
            if (activity != null) {
                activity.finish();
            }
        } else {
            final String pkg = !TextUtils.isEmpty(info.newPackageName) ? info.newPackageName : "com.coloros.weather";
            try {
                String path = com.oppo.oaps.api.a_2.a(context, "mk", "/dt") ? "/dt" : "/home";
                DebugLog.debug("IncompatHelper", "startStoreForAppDetaiAcvitiy " + path);
                com.oppo.oaps.api.a_2.a().a(context).a((com.oppo.oaps.api.b.a) null).a("oaps").b("mk").c("/dt")
                        .d(pkg).a(new com.oppo.oaps.api.b.a() {
                    @Override
                    public void a(com.oppo.oaps.api.b.a.a_2 result) {
                        // A null result counts as -1. Any response other than 1 shows the failure
                        // toast, and the activity is finished either way.
                        int response = result == null ? -1 : result.a();
                        DebugLog.debug("IncompatHelper", "startStoreForAppDetailAcvitiy response: " + response + (response == 1));
                        if (response != 1) {
                            ToastHelper.showImmediately(toastHint);
                        }
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }).a().b();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the first matching incompat_info row. The two flags are true only for the exact string
     * "true"; the package name and URL are stored as read.
     */
    public static class IncompatInfo {

        static final String TABLE_INCOMPAT_INFO = "incompat_info";
        // Version of current weatherserver which is the index to compare incompatibility.
        static final String KEY_VERSION = "version";
        // "true" means this version is supported, "false" means not supported.
        static final String KEY_IS_SUPPORT = "isSupported";
        // "true" means has an app with supported version in app store, "false" means not exists.
        static final String KEY_HAS_APP_IN_STORE = "hasAppInStore";
        // The new app packageName in app store while not supported in current service.
        static final String KEY_NEW_PACKAGE_NAME = "newPackageName";
        // Browser link info to open when no supported newer version.
        static final String KEY_BROWSER_URL = "browserUrl";

        private boolean supported;
        private boolean hasAppInStore;
        private String newPackageName;
        private String browserUrl;
    }

    /**
     * Get the current version of weatherserver.
     */
    private static int getVersionCode(Context context) {
        int currentVersionCode = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (pi != null && pi.applicationInfo != null) {
                currentVersionCode = pi.applicationInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.warn("IncompatHelper", "getVersionCode NameNotFoundException = " + e.toString());
        } catch (NumberFormatException e) {
            DebugLog.warn("IncompatHelper", "getVersionCode NumberFormatException = " + e.toString());
        }

        Log.d("IncompatHelper", "getVersionCode " + currentVersionCode);
        return currentVersionCode;
    }
}
