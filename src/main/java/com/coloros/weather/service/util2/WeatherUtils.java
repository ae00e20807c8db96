/*
 * Holds static helpers for the weather service: update timestamps and a location-city flag in the
 * private "data" SharedPreferences, temperature conversions, string joins that drop null, empty or
 * "None" parts, checks of the city provider, network, packages and device state, and intents that
 * start actions in the service package. A weather-info entry in secure settings is written as
 * value::type::type name, and migrateOldWeatherInfo reads an existing entry and rewrites it
 * through the same writer. clearWeatherData deletes the followed cities and sets both timestamps
 * to 0, which differs from the -1 the getters return when nothing was stored.
 */
package com.coloros.weather.service.util2;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import com.coloros.weather.service.AppResources;
import com.coloros.weather.service.WeatherApplication;
import com.coloros.weather.service.util.RegionUtils;
import com.coloros.weather.service.provider.contract.AttentCityContract;
import com.coloros.weather.service.provider.contract.CityContract;

import java.io.File;
import java.util.Locale;

public class WeatherUtils {
    /**
     * Target package for every service intent here and for PermissionUtils.grantPermissions, read
     * through getServicePackage.
     */
    public static String servicePackage = "com.coloros.weather.service";
    public static final int[] weatherTypes = {1, 2};
    public static final int[] unitCodes = {42, 43};
    /**
     * Resolved once at class load; the two paths below are built from it by string concatenation.
     */
    public static final File externalDir = Environment.getExternalStorageDirectory();
    public static final String daysViewCacheFile = (externalDir + "/weather/daysViewCache");
    public static final String weatherDir = (externalDir + "/weather/");

    public static long getUpdateTime(Context context) {
        // -1 means the time was never recorded; resetUpdateTimes writes 0 instead.
        return context.getSharedPreferences("data", Context.MODE_PRIVATE).getLong("update_time", -1);
    }

    public static void recordUpdateTime(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        editor.putLong("update_time", System.currentTimeMillis());
        editor.apply();
    }

    public static long getCurrentTime(Context context) {
        // No method in this class writes a nonzero value under this key; -1 means it was never
        // stored.
        return context.getSharedPreferences("data", Context.MODE_PRIVATE).getLong("get_current_time", -1);
    }

    public static int toFahrenheit(int celsius) {
        // Rounds instead of truncating: 21°C gives 21 * 1.8 + 32 = 69.8, returned as 70.
        return (int) Math.round((celsius * 1.8d) + 32.0d);
    }

    public static boolean isCityInChina(Context context, String cityCode) {
        boolean cityInChina = false;
        // When RegionUtils.isExpFeature() is true, the answer is false without any query.
        if (RegionUtils.isExpFeature()) {
            return false;
        }
        Cursor cursor = null;
        int inChina = 0;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("(city_code = '").append(cityCode).append("')");
            // Reads only the city_inchina column of rows whose city_code equals cityCode.
            cursor = context.getContentResolver().query(CityContract.areaUri, new String[]{"city_inchina"}, stringBuilder.toString(), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first matching row counts, and only a value of exactly 1 means true; no
                // row leaves 0.
                inChina = cursor.getInt(0);
            }
            if (cursor != null) {
                cursor.close();
            }
            if (inChina == 1) {
                cityInChina = true;
            }
            return cityInChina;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            return false;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    public static final int getLanguageType(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Uses exact Locale equality: zh_CN gives 0, zh_TW gives 1, and any other locale,
        // including plain zh or zh_HK, gives 2.
        if (Locale.SIMPLIFIED_CHINESE.equals(locale)) {
            return 0;
        }
        if (Locale.TRADITIONAL_CHINESE.equals(locale)) {
            return 1;
        }
        return 2;
    }

    public static boolean isNetworkConnected(Context context) {
        boolean connected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        if (connectivityManager != null) {
            NetworkInfo networkInfo = null;
            try {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Needs an active network that is both available and CONNECTED; a thrown lookup leaves
            // networkInfo null and yields false.
            if (networkInfo != null && networkInfo.isAvailable() && NetworkInfo.State.CONNECTED == networkInfo.getState()) {
                connected = true;
            }
        }
        return connected;
    }

    public static boolean isNullOrNone(String str) {
        // Null, empty and the literal "None" count as absent; "none" and whitespace-only strings
        // do not.
        return str == null || "" == str || "".equals(str) || "None" == str || "None".equals(str);
    }

    public static boolean hasSystemPackage(Context context, String[] packageNames) {
        // Returns true as soon as any listed package is installed with FLAG_SYSTEM; missing
        // packages are logged and skipped, and null or empty input gives false.
        if (!(context == null || packageNames == null || packageNames.length < 1)) {
            for (String packageName : packageNames) {
                LogUtils.debug("OppoUtils", "checkSysPkgIsExit pkgName = " + packageName);
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    try {
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                        if (applicationInfo != null && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                            return true;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        LogUtils.error("OppoUtils", "error = " + e.getMessage());
                    }
                }
            }
        }
        return false;
    }

    /**
     * True for zero, negatives and anything Integer.valueOf can't parse: "5" gives false, while
     * "0", "-3", "abc" and null give true.
     */
    public static boolean isNotPositiveNumber(String text) {
        boolean positive = false;
        try {
            if (Integer.valueOf(text).intValue() > 0) {
                positive = true;
            }
            return !positive;
        } catch (NumberFormatException e) {
            LogUtils.error("OppoUtils", "convent to number fail!");
            return true;
        }
    }

    public static boolean isBlank(String str) {
        // Whitespace-only counts as blank here, unlike isNullOrNone.
        return str == null || str.trim().isEmpty();
    }

    /**
     * Absent parts are skipped: (“a”, null) gives "a", ("None", "b") gives "b".
     */
    public static String concatNoSpace(String first, String second) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!isNullOrNone(first)) {
            stringBuilder.append(first);
        }
        if (!isNullOrNone(second)) {
            stringBuilder.append(second);
        }
        return stringBuilder.toString();
    }

    /**
     * The space is added before second even when first was skipped, so (null, "b") gives " b".
     */
    public static String concatWithSpace(String first, String second) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!isNullOrNone(first)) {
            stringBuilder.append(first);
        }
        if (!isNullOrNone(second)) {
            stringBuilder.append(" ").append(second);
        }
        return stringBuilder.toString();
    }

    public static String concatThree(String first, String second, String third) {
        return concatNoSpace(concatNoSpace(first, second), third);
    }

    /**
     * second always gets a leading space when present, third only when spaceBeforeThird is set:
     * ("a", "b", "c", false) gives "a bc".
     */
    public static String concatWithOptionalSpace(String first, String second, String third, boolean spaceBeforeThird) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!isNullOrNone(first)) {
            stringBuilder.append(first);
        }
        if (!isNullOrNone(second)) {
            stringBuilder.append(" ").append(second);
        }
        if (!isNullOrNone(third)) {
            if (spaceBeforeThird) {
                stringBuilder.append(" ");
            }
            stringBuilder.append(third);
        }
        return stringBuilder.toString();
    }

    /**
     * Starts the service package's download action with update_all and city_id extras;
     * startService failures, such as background-start limits, are printed and dropped.
     */
    public static void requestWeatherDownload(Context context, long cityId, boolean updateAll) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("update_all", updateAll);
        bundle.putLong("city_id", cityId);
        Intent intent = new Intent("com.oppo.weather.download_weatherinfo").setPackage(getServicePackage());
        intent.putExtras(bundle);
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as requestWeatherDownload, with an extra job_id.
     */
    public static void requestWeatherDownloadWithJob(Context context, long cityId, int jobId, boolean updateAll) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("update_all", updateAll);
        bundle.putLong("city_id", cityId);
        bundle.putInt("job_id", jobId);
        Intent intent = new Intent("com.oppo.weather.download_weatherinfo").setPackage(getServicePackage());
        intent.putExtras(bundle);
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startAutoLocalCity(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.oppo.weather.auto_getlocalcity").setPackage(getServicePackage());
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int toCelsius(double d) {
        // The exact input -10000 returns Integer.MAX_VALUE instead of a conversion; otherwise the
        // result is rounded, e.g. 70°F gives (70 - 32) * 5 / 9 = 21.1, returned as 21.
        if (-10000.0d == d) {
            return Integer.MAX_VALUE;
        }
        return (int) Math.round((d - 32.0d) * 5.0d / 9.0d);
    }

    public static String getServicePackage() {
        return servicePackage;
    }

    public static boolean hasAreaGradientFeature(Context context) {
        return context.getPackageManager().hasSystemFeature("oppo.area.gradient.enable");
    }

    /**
     * Any installed package counts, system or not; a null context gives false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        if (context != null) {
            try {
                packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return packageInfo != null;
    }

    public static void clearWeatherData(Context context) {
        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                try {
                    // Deletes every followed-city row and notifies observers; a provider failure
                    // is printed and the timestamps are still reset.
                    contentResolver.delete(AttentCityContract.attentCityUri, null, null);
                    contentResolver.notifyChange(AttentCityContract.attentCityUri, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            resetUpdateTimes(context);
        }
    }

    private static void resetUpdateTimes(Context context) {
        SharedPreferences.Editor edit = context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        // Writes 0 rather than the -1 default, so getUpdateTime then returns 0.
        edit.putLong("update_time", 0);
        edit.putLong("get_current_time", 0);
        edit.apply();
    }

    private static String getWeatherTypeName(int type) {
        String typeName = "";
        // Types are 1-based into the string array: type 1 reads index 0; a type of 0 or less, or
        // one past the array end, gives an empty name.
        int typeIndex = type - 1;
        if (typeIndex > -1) {
            String[] stringArray = WeatherApplication.appContext.getResources().getStringArray(AppResources.ArrayIds.aar_weather_current_locale_name);
            if (stringArray != null && stringArray.length > typeIndex) {
                typeName = stringArray[typeIndex];
            }
        } else {
            LogUtils.warn("OppoUtils", "typeIndex is " + typeIndex);
        }
        return typeName;
    }

    /**
     * Unless RegionUtils.isExpFeature() is true and typeName is non-null, the name comes from the
     * locale string array, so a passed typeName is ignored otherwise.
     */
    public static void saveSecureWeatherInfo(ContentResolver contentResolver, String key, String value, int type, String typeName) {
        // Stored as "<value>::<type>::<type name>"
        String concat = new StringBuilder().append(value).append("::").append(type).append("::").append((!RegionUtils.isExpFeature() || typeName == null) ? getWeatherTypeName(type) : typeName).toString();
        try {
            // A failed write is logged, and the debug line below still runs.
            Settings.Secure.putString(contentResolver, key, concat);
        } catch (Exception e) {
            LogUtils.error("OppoUtils", "error = " + e.getMessage());
        }
        LogUtils.debug("OppoUtils", "putSecureSettings end " + key + ", value = " + concat);
    }

    public static void migrateOldWeatherInfo() {
        ContentResolver contentResolver = WeatherApplication.appContext.getContentResolver();
        String key = "oppo_weather_info";
        String secureSetting = getSecureSetting(contentResolver, key);
        if (secureSetting != null) {
            // Needs at least three parts; e.g. "x::2::y" yields value "x", type 2 and name "y",
            // and is written back under the same key.
            String[] split = secureSetting.split("::");
            int type = -1;
            if (split == null || split.length <= 2) {
                LogUtils.warn("OppoUtils", "oldWeatherInfos invalid " + secureSetting);
                return;
            }
            if (split[1] != null) {
                try {
                    type = Integer.parseInt(split[1]);
                } catch (NumberFormatException e) {
                    LogUtils.warn("OppoUtils", "NumberFormatException type is " + split[1]);
                }
                // A non-numeric or non-positive type leaves the entry untouched; otherwise
                // split[2] serves only as the fallback name, and outside the export feature the
                // name is recomputed for the current locale.
                if (type > 0) {
                    saveSecureWeatherInfo(contentResolver, key, split[0], type, split[2]);
                } else {
                    LogUtils.warn("OppoUtils", "type is " + type);
                }
            }
        }
    }

    private static String getSecureSetting(ContentResolver contentResolver, String key) {
        String value = null;
        try {
            value = Settings.Secure.getString(contentResolver, key);
        } catch (Exception e) {
            LogUtils.error("OppoUtils", "error = " + e.getMessage());
        }
        return value;
    }

    public static boolean isDeviceProvisioned(Context context) {
        boolean provisioned = false;
        try {
            // A missing setting defaults to 0, read as not provisioned; errors also give false.
            if (Settings.Global.getInt(context.getContentResolver(), "device_provisioned", 0) != 0) {
                provisioned = true;
            }
            return provisioned;
        } catch (Exception e) {
            LogUtils.error("OppoUtils", "error = " + e.getMessage());
            return false;
        }
    }

    public static boolean isNetworkLocationEnabled(Context context) {
        try {
            return Settings.Secure.isLocationProviderEnabled(context.getContentResolver(), "network");
        } catch (Exception e) {
            LogUtils.error("OppoUtils", "error = " + e.getMessage());
            // On error the network provider is assumed enabled, the opposite default from
            // isDeviceProvisioned.
            return true;
        }
    }

    public static void setShowLocationCity(Context context, boolean show) {
        SharedPreferences.Editor edit = context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        edit.putBoolean("is_show_location_city", show);
        edit.apply();
    }

    public static boolean isShowLocationCity(Context context) {
        boolean showLocationCity = true;
        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        try {
            // Defaults to true when the key was never set or the read throws, for example when a
            // non-boolean value is stored under it.
            showLocationCity = sharedPreferences.getBoolean("is_show_location_city", true);
        } catch (Exception e) {
            LogUtils.debug("OppoUtils", "service getIsShowLocationCity exception");
        }
        return showLocationCity;
    }
}
