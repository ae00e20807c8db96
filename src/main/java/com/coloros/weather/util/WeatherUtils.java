/*
 * Static helpers for the weather app, most of them reading or writing a private SharedPreferences
 * file named "data". That file holds the update time, a sync flag, the last background and sun
 * times, and the location-city switch. Other methods query PackageManager for packages and
 * components, convert temperatures and build sized air-quality text. They also load typefaces,
 * adjust window bar flags, and start services or browsers by intent. The sun and background
 * readers use values stored by saveBackgroundAndSunInfo and the update_time value, which this
 * class only reads. Weather requests go to the package that getServicePackageName derives from the
 * router URI.
 */
package com.coloros.weather.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.IWindowManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.coloros.weather.DatabaseOTAService;
import com.coloros.weather.R;
import com.coloros.weather.WeatherApplication;
import com.coloros.weather.citycontract.LocationUris;
import com.coloros.weather.exp.ExpFeatureUtils;
import com.coloros.weather.exp.WeatherSettingStore;
import com.coloros.weather.helper.WeatherInfoDescriptor;
import com.coloros.weather.helper.WeatherServiceBridge;
import com.coloros.weather.citydata.WeatherCompatUtils;
import com.coloros.weather.weatherservice.router.RouterDelegate;

import java.util.Locale;
import java.util.regex.Pattern;

public class WeatherUtils {

    /**
     * Returns -1 when no update time is stored; getLastBackground passes this value to
     * DateUtils2.isSameDay.
     */
    public static long getUpdateTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        return prefs.getLong("update_time", -1);
    }

    /**
     * Defaults to false until saveAppSyncDataState stores true; both methods use the same file and
     * key.
     */
    public static boolean getAppSyncDataState(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        boolean isFinishSync = prefs.getBoolean("has_sync_data_to_service", false);
        DebugLog.debug("OppoUtils", "getAppSyncDataState " + isFinishSync);
        return isFinishSync;
    }

    public static void saveAppSyncDataState(Context context, boolean flag) {
        SharedPreferences prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("has_sync_data_to_service", flag);
        editor.apply();
        DebugLog.debug("OppoUtils", "saveAppSyncDataState " + flag);
    }

    /**
     * Enables or disables a component of this package, and DONT_KILL_APP keeps the running process
     * alive after the change. A null context or class makes the call a no-op.
     */
    public static void changeComponentState(Context context, boolean state, Class<?> cl) {
        if (context == null || cl == null) {
            return;
        }
        DebugLog.debug("OppoUtils", "changeComponentState state = " + state + " Class = " + cl.getName());
        PackageManager pm = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, cl);
        pm.setComponentEnabledSetting(componentName, state ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    public static boolean getComponentState(Context context, Class<?> cl) {
        boolean enable;
        if (context == null || cl == null) {
            return false;
        }
        DebugLog.debug("OppoUtils", "getComponentState Class = " + cl.getName());
        PackageManager pm = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, cl);
        // Only an explicit ENABLED setting counts, so a component still in its default state
        // reports false.
        enable = (pm.getComponentEnabledSetting(componentName) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        return enable;
    }

    /**
     * True only when pkgName is installed and has FLAG_SYSTEM; a user app, a missing package, a
     * null context or an empty name all give false.
     */
    public static boolean isSysPkgExists(Context context, String pkgName) {
        boolean result = false;
        DebugLog.debug("OppoUtils", "checkSysPkgIsExit pkgName = " + pkgName);
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return result;
        }
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
                ApplicationInfo ai = pm.getApplicationInfo(pkgName, 0);
                if (ai != null && (ai.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                    result = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                DebugLog.error("OppoUtils", "error = " + e.getMessage());
            }
        }
        DebugLog.debug("OppoUtils", "checkSysPkgIsExit " + result);
        return result;
    }

    /**
     * CENTIGRADE -> FAHRENHEIT
     */
    public static int toFahrenheit(int cent) {
        // Example: 37 gives 37*9.0/5+32 = 98.6, which rounds to 99. Using double arithmetic keeps
        // the fraction until the final rounding.
        double fahrenheit = (cent * 9.0) / 5 + 32;
        return (int) (Math.round(fahrenheit));
    }

    /**
     * Returns 0 for simplified Chinese, 1 for traditional Chinese and 2 for any other locale.
     */
    public static final int getLanguageMode(Context context) {
        // When WeatherCompatUtils.isOldService() is false the locale is never consulted and 0 is
        // returned.
        int language = 0;
        if (WeatherCompatUtils.isOldService()) {
            Locale loc = context.getResources().getConfiguration().locale;
            if (!Locale.SIMPLIFIED_CHINESE.equals(loc)) {
                language = Locale.TRADITIONAL_CHINESE.equals(loc) ? 1 : 2;
            }
        }
        return language;
    }

    /**
     * [Description] Get language for city.
     */
    public static int getLanguageModeForCity(Context context, String localeForCity) {
        // For the old service this uses the same locale mapping as getLanguageMode. Otherwise the
        // lowercased city locale must contain the app language, or the result is 2. With app
        // language "en", "EN_us" gives 0 and "fr_FR" gives 2. A null city locale under the new
        // service gives 0.
        int language = 0;
        if (WeatherCompatUtils.isOldService()) {
            Locale loc = context.getResources().getConfiguration().locale;
            if (!Locale.SIMPLIFIED_CHINESE.equals(loc)) {
                language = Locale.TRADITIONAL_CHINESE.equals(loc) ? 1 : 2;
            }
        } else if (localeForCity != null) {
            String appLanguage = LocaleUtil.getAppLanguage();
            DebugLog.debug("OppoUtils", "getLanguageMode language:" + appLanguage + " localeOfCity:" + localeForCity);
            if (!localeForCity.toLowerCase().contains(appLanguage)) {
                language = 2;
            }
        }
        return language;
    }

    /**
     * True only for an active network that is both available and in the CONNECTED state. A missing
     * ConnectivityManager or any exception reports false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            try {
                NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
                if (netWorkInfo != null && netWorkInfo.isAvailable()
                        && netWorkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean isNoneOrEmpty(String text) {
        return TextUtils.isEmpty(text) || "None".equals(text);
    }

    /**
     * False only when the string parses to an int above zero. "5" gives false, while "0", "-3",
     * "abc" and null (parseInt throws NumberFormatException) all give true.
     */
    public static boolean isNonPositiveNumber(String number) {
        int num;
        boolean ret = true;
        try {
            num = Integer.parseInt(number);
        } catch (NumberFormatException e) {
            num = -1;
            DebugLog.error("OppoUtils", "convent to number fail!");
        }
        if (num > 0) {
            ret = false;
        }
        return ret;
    }

    /**
     * Sends the city id and the all-cities flag to the package chosen by getServicePackageName. If
     * the service fails to start, the exception is logged and swallowed, so the caller gets no
     * signal.
     */
    public static void requestWeatherUpdate(Context context, long cityId, boolean isLoadAllCity) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("update_all", isLoadAllCity);
        bundle.putLong("city_id", cityId);
        Intent intent = new Intent("com.oppo.weather.action.update_weather").setPackage(getServicePackageName());
        intent.putExtras(bundle);
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isChinaRegion(Context context) {
        // Both conditions must hold: the locale country is CN or TW, and the system region
        // property is CN or OC, with CN used when the property is unset.
        Boolean isCountryCN = context.getResources().getConfiguration().locale.getCountry().equals("CN") || context.getResources().getConfiguration().locale.getCountry().equals("TW");
        String region = SystemProperties.get("persist.sys.oppo.region", "CN");
        return (region.equals("CN") || region.equals("OC")) && isCountryCN;
    }

    /**
     * FAHRENHEIT -> CENTIGRADE
     */
    public static int toCelsius(double fahrenheit) {
        // -10000.0 serves as a no-data marker and maps to Integer.MAX_VALUE. Otherwise 212.0 gives
        // (180*5)/9 = 100, and the second rounding of an already whole value changes nothing.
        double cent = -1;
        if (-10000.0 != fahrenheit) {
            cent = ((fahrenheit - 32.0) * 5.0) / 9.0;
            cent = (int) (Math.round(cent));
        } else {
            cent = Integer.MAX_VALUE;
        }
        return (int) (Math.round(cent));
    }

    /**
     * All four values go into one apply, so a later read returns the same update's background and
     * sun data. Times and timezone are stored as strings and parsed in checkSunTimes.
     */
    public static void saveBackgroundAndSunInfo(Context context, long backgroundType, String sunrise, String sunset, String timezone) {
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("last_background", backgroundType);
        editor.putString("last_sunrise_time", sunrise);
        editor.putString("last_sunset_time", sunset);
        editor.putString("last_timezone", timezone);
        editor.apply();
    }

    public static long getLastBackground(Context context) {
        long background = -1;
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        long updateTime = getUpdateTime(context);
        // The stored background is returned only when the update time counts as the same day per
        // DateUtils2.isSameDay at offset 8.0. Otherwise, or if the key holds a non-long, the
        // result is -1.
        if (DateUtils2.isSameDay(context, updateTime, 8.0f)) {
            try {
                background = sp.getLong("last_background", -1);
            } catch (ClassCastException e) {
            }
        }
        return background;
    }

    public static boolean isSavedSunDataValid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        String sunrise = null, sunset = null, timezone = null;
        // A ClassCastException from a key of another type leaves the values null, and
        // checkSunTimes treats null like an empty string.
        try {
            sunrise = sp.getString("last_sunrise_time", "");
            sunset = sp.getString("last_sunset_time", "");
            timezone = sp.getString("last_timezone", "");
        } catch (ClassCastException e) {
        }
        return checkSunTimes(context, sunrise, sunset, timezone);
    }

    public static boolean isSunDataValid(Context context, String sunrise, String sunset, String timezone) {
        return checkSunTimes(context, sunrise, sunset, timezone);
    }

    /**
     * Empty values default to 0 for the times and 8.0 for the timezone. Parsing is sequential, so
     * a bad value keeps the earlier results and the defaults after it: sunrise "1000" with sunset
     * "x" gives 1000, 0 and 8.0. The current time at that offset is then tested against both times
     * by DateUtils2.isInDailyWindow.
     */
    private static boolean checkSunTimes(Context context, String sunrise, String sunset, String timezone) {
        long sunriseTime = 0, sunsetTime = 0;
        float timeZone = 8.0f;
        try {
            sunriseTime = TextUtils.isEmpty(sunrise) ? 0 : Long.parseLong(sunrise);
            sunsetTime = TextUtils.isEmpty(sunset) ? 0 : Long.parseLong(sunset);
            timeZone = TextUtils.isEmpty(timezone) ? 8.0f : Float.parseFloat(timezone);
        } catch (NumberFormatException ex) {
            DebugLog.error("OppoUtils", "NumberFormatException " + sunrise + ", " + sunset + ", " + timezone);
        }
        long timeMillis = DateUtils2.getTimeMillisAtOffset(timeZone);
        return DateUtils2.isInDailyWindow(context, timeMillis, sunriseTime, sunsetTime);
    }

    /**
     * Returns "com.oppo.weather" when that package is installed, otherwise "com.coloros.weather".
     * A null application context skips the lookup, and a not-found result silently keeps the
     * default.
     */
    public static String getAppPackageName() {
        String pkgName = "com.coloros.weather";
        Context context = WeatherApplication.getAppContext();
        if (context == null) {
            return pkgName;
        }
        try {
            ApplicationInfo applicationInfo;
            applicationInfo = WeatherApplication.getAppContext().getPackageManager().getApplicationInfo("com.oppo.weather", 0);
            pkgName = (applicationInfo == null) ? "com.coloros.weather" : "com.oppo.weather";
        } catch (PackageManager.NameNotFoundException e) {
        }
        return pkgName;
    }

    public static String getServicePackageName() {
        String pkgName = "com.coloros.weather.service";
        Uri uri = RouterDelegate.getInstance(WeatherApplication.getAppContext()).getUri();
        if (uri != null && !TextUtils.isEmpty(uri.getHost())) {
            // Drops everything after the first colon of the host, so "pkg.name:1" yields
            // "pkg.name". A null URI or an empty host keeps the default service package.
            pkgName = uri.getHost().split(":")[0];
        }
        DebugLog.debug("OppoUtils", "getServicePackageName pkgName = " + pkgName);
        return pkgName;
    }

    public static boolean hasNavigationBar() {
        // Asks the window manager service about the default display directly; a RemoteException
        // leaves the answer false.
        IWindowManager wm = IWindowManager.Stub.asInterface(ServiceManager.getService(Context.WINDOW_SERVICE));
        boolean result = false;
        try {
            result = wm.hasNavigationBar(android.view.Display.DEFAULT_DISPLAY);
        } catch (RemoteException e) {
        }
        return result;
    }

    /**
     * [[Description]] Judge if gradient is enabled.
     *
     * @return true, if gradient is enabled.
     */
    public static boolean isGradientEnabled(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature("oppo.area.gradient.enable");
    }

    /**
     * [Description] Get air quality value and level.
     */
    public static SpannableStringBuilder buildAirQualityTextWithIcon(WeatherInfoDescriptor info, int iconId, Context context) {
        // Builds one of three layouts. An average AQI of 0 or less returns only the weather text,
        // sized with the TD07 dimension and the font scale. Language types get title, level and
        // icon followed by unsized weather text. All others get the weather text, an icon, then
        // title and level with separate sizes.
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        if (info.getAvgAqi() <= 0) {
            Resources res = context.getResources();
            float fontScale = res.getConfiguration().fontScale;
            int baseTextSize = res.getDimensionPixelSize(R.dimen.TD07);
            int weatherTextSize = (int) com.calvofen.support.util.a.a(baseTextSize, fontScale, 2);
            spannableString.append(info.getWeatherText());
            int forecastEnd = spannableString.length();
            AbsoluteSizeSpan ss = new AbsoluteSizeSpan(weatherTextSize);
            spannableString.setSpan(ss, 0, forecastEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
        String qualityLevel = info.getAirQualityLevel();
        if (ExpFeatureUtils.isLanguageType(context)) {
            Resources res = WeatherApplication.getAppContext().getResources();
            Drawable drawable = WeatherApplication.getAppContext().getDrawable(iconId);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // After the leading mark, title and level, the ImageSpan covers the last character
            // appended so far, and that character is drawn as the icon.
            spannableString.append((char) 0x200E);
            spannableString.append(res.getString(R.string.air_quality_title) + " ");
            spannableString.append(qualityLevel);
            int airQualityStart = spannableString.length();
            spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), airQualityStart - 1, airQualityStart, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.append(info.getWeatherText());
            return spannableString;
        }
        spannableString.append(info.getWeatherText());
        int forecastEnd = spannableString.length();
        // The "|" is the character the ImageSpan draws as the icon. airqualityStart is taken after
        // it, so the air-quality size span does not cover the icon.
        spannableString.append("|");
        int airqualityStart = spannableString.length();
        Resources res = WeatherApplication.getAppContext().getResources();
        Drawable drawable = WeatherApplication.getAppContext().getDrawable(iconId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Here end equals airqualityStart, so end - 1 is the index of the "|".
        int end = spannableString.length();
        spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), end - 1, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.append(res.getString(R.string.air_quality_title) + " ");
        spannableString.append(qualityLevel);
        int airQualityEnd = spannableString.length();

        Resources resources = context.getResources();
        float fontScale = resources.getConfiguration().fontScale;
        int baseTextSize = resources.getDimensionPixelSize(R.dimen.TD07);
        int weatherTextSize = (int) com.calvofen.support.util.a.a(baseTextSize, fontScale, 2);

        baseTextSize = resources.getDimensionPixelSize(R.dimen.TD05);
        int airQualityTextSize = (int) com.calvofen.support.util.a.a(baseTextSize, fontScale, 2);

        // The weather text takes the TD07-derived size and the title and level take the
        // TD05-derived size. The spans are exclusive, so text appended later would not inherit
        // them.
        AbsoluteSizeSpan ss = new AbsoluteSizeSpan(weatherTextSize);
        spannableString.setSpan(ss, 0, forecastEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        AbsoluteSizeSpan ss2 = new AbsoluteSizeSpan(airQualityTextSize);
        spannableString.setSpan(ss2, airqualityStart, airQualityEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * [Description] Get air quality value and level.
     */
    public static SpannableStringBuilder buildAirQualityText(WeatherInfoDescriptor info, Context context) {
        // Air quality comes first here, then " | ", then the weather text. An AQI of 0 or less
        // returns the plain weather text with no spans. The sizes are swapped relative to the icon
        // variant: the air-quality part takes the TD07 size and the weather part TD05.
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        if (info.getAvgAqi() <= 0) {
            spannableString.append(info.getWeatherText());
            return spannableString;
        }
        String qualityLevel = info.getAirQualityLevel();
        Resources res = WeatherApplication.getAppContext().getResources();
        // append direction mark with arabic.
        spannableString.append((char) 0x200E);
        spannableString.append(res.getString(R.string.air_quality_title) + " ");
        spannableString.append(qualityLevel);
        int airQualityStart = spannableString.length();
        spannableString.append(" | ");
        // forecastEnd is provisional and is recomputed once the weather text has been appended.
        int forecastStart = spannableString.length();
        int forecastEnd = spannableString.length();

        Resources resources = context.getResources();
        float fontScale = resources.getConfiguration().fontScale;
        int baseTextSize = resources.getDimensionPixelSize(R.dimen.TD07);
        int airQualityTextSize = (int) com.calvofen.support.util.a.a(baseTextSize, fontScale, 2);

        baseTextSize = resources.getDimensionPixelSize(R.dimen.TD05);
        int weatherTextSize = (int) com.calvofen.support.util.a.a(baseTextSize, fontScale, 2);

        AbsoluteSizeSpan ss = new AbsoluteSizeSpan(airQualityTextSize);
        // The range 0..airQualityStart covers the mark, title and level, leaving the " | "
        // separator without a size span.
        spannableString.setSpan(ss, 0, airQualityStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.append(info.getWeatherText());
        forecastEnd = spannableString.length();
        AbsoluteSizeSpan ss2 = new AbsoluteSizeSpan(weatherTextSize);
        spannableString.setSpan(ss2, forecastStart, forecastEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Load special typeface.
     *
     * @param path The path of typeface.
     * @return If create success return the type you need, else return default typeface.
     */
    public static Typeface loadTypeface(String path) {
        // On failure this falls back to the normal default style.
        return createTypefaceFromFile(path, false);
    }

    /**
     * Load special typeface.
     *
     * @param path The path of typeface.
     * @return If create success return the type you need, else return default typeface.
     */
    public static Typeface createTypefaceFromFile(String path, boolean isBold) {
        // isBold only selects the fallback style; a file that loads is returned as is.
        Typeface typeface;
        try {
            typeface = Typeface.createFromFile(path);
        } catch (Exception e) {
            typeface = Typeface.defaultFromStyle(isBold ? Typeface.BOLD : Typeface.NORMAL);
            DebugLog.error("OppoUtils", "create special typeface fail ");
        }
        return typeface;
    }

    public static Typeface createTypefaceFromAsset(Context context, String path) {
        Typeface typeface;
        try {
            // Any failure, such as a missing asset, yields Typeface.DEFAULT.
            typeface = Typeface.createFromAsset(context.getAssets(), path);
        } catch (Exception e) {
            typeface = Typeface.DEFAULT;
            DebugLog.error("OppoUtils", "create special typeface fail ");
        }
        return typeface;
    }

    /**
     * The type reaches DatabaseOTAService as "sync_type". Unlike requestWeatherUpdate, a failure
     * to start the service is not caught here.
     */
    public static void startDatabaseOtaService(Context context, int type) {
        Intent intent = new Intent(context, DatabaseOTAService.class);
        intent.putExtra("sync_type", type);
        context.startService(intent);
    }

    /**
     * Each call stores the choice and then forwards it to WeatherServiceBridge, so both the
     * preference and the service see the same value.
     */
    public static void saveShowLocationCity(Context context, boolean show) {
        SharedPreferences prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_show_location_city", show);
        editor.apply();
        WeatherServiceBridge.getInstance(context).updateLocaleCity(show);
    }

    public static boolean isShowLocationCity(Context context) {
        boolean isShow;
        SharedPreferences prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        try {
            // The value defaults to true when it is unset or cannot be read as a boolean.
            isShow = prefs.getBoolean("is_show_location_city", true);
        } catch (Exception e) {
            isShow = true;
            DebugLog.debug("OppoUtils", "getIsShowLocationCity exception");
        }
        return isShow;
    }

    /**
     * Reports whether the result of LocationUris.getAttentCityUri() has an is_manually_add column.
     * The cursor is closed on every path.
     */
    public static boolean hasManuallyAddColumn(Context context) {
        boolean result;
        Cursor cursor = null;
        int columnIndex = -1;
        try {
            Uri uri = LocationUris.getAttentCityUri();
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            // A null cursor or query failure lands in the catch, leaving columnIndex at -1. A
            // missing column likewise gives -1, so both cases report false.
            columnIndex = cursor.getColumnIndex("is_manually_add");
        } catch (Exception ex) {
            DebugLog.debug("OppoUtils", "checkIfIsManuallyAddColumnExists Exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        result = (columnIndex != -1);
        DebugLog.debug("OppoUtils", "checkIfIsManuallyAddColumnExists result = " + result + " exit = " + columnIndex);
        return result;
    }

    /**
     * Get color from resource compat lower api 23.
     */
    public static int getColorCompat(Context context, int id) {
        // Context.getColor exists only from API 23; older versions use the Resources overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * Get color state list from resource compat lower api 23.
     */
    public static ColorStateList getColorStateListCompat(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColorStateList(id);
        } else {
            return context.getResources().getColorStateList(id);
        }
    }

    /**
     * Only writes the timestamp; nothing in this class reads hot_city_last_update_time.
     */
    public static void saveHotCityUpdateTime(Context context, long updateTime) {
        SharedPreferences prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("hot_city_last_update_time", updateTime);
        editor.apply();
        DebugLog.debug("OppoUtils", "saveHotCityUpdateTime " + updateTime);
    }

    /**
     * Returns 0 when the service package is not installed.
     */
    public static long getWeatherServiceVersionCode(Context context) {
        long versionCode = 0;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo("com.coloros.weather.service", 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.warn("OppoUtils", "No WeatherService");
        }
        return versionCode;
    }

    /**
     * Only the final UTF-16 char is tested against the range U+4E00 to U+9FA5, and null or empty
     * text gives false. The pattern is compiled on every call.
     */
    public static boolean endsWithChinese(String text) {
        boolean result = false;
        if (text != null) {
            Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
            int length = text.length();
            if (length > 0) {
                String lastChar = text.substring(length - 1, length);
                result = p.matcher(lastChar).matches();
            }
        }
        return result;
    }

    /**
     * The transparent colors apply only from Lollipop. The translucent branch replaces the decor's
     * visibility flags rather than adding to them, and below M it also adds the light navigation
     * bar flag. Whatever the arguments, the light status bar flag is added at the end.
     */
    private static void setStatusBarStyle(Activity activity, boolean transparent, boolean enterTransparent, boolean translucent) {
        if (activity != null) {
            Window window = activity.getWindow();
            if (transparent && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.TRANSPARENT);
            }
            if (enterTransparent && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                window.setNavigationBarColor(Color.TRANSPARENT);
            }
            if (translucent) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                int windowFlags = window.getDecorView().getSystemUiVisibility();
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                    window.getDecorView().setSystemUiVisibility(windowFlags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                }
            }
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Set default window.
     */
    public static void setDefaultWindowStyle(Activity activity) {
        // With every argument false, the only effect is the light status bar flag added at the end
        // of setStatusBarStyle.
        setStatusBarStyle(activity, false, false, false);
    }

    /**
     * Set window style: transparent mode.
     */
    public static void setTransparentWindowStyle(Activity activity) {
        // Makes the status bar transparent and lays content out behind it, leaving the navigation
        // bar color unchanged.
        setStatusBarStyle(activity, true, false, true);
    }

    public static void openUrl(boolean useColorBrowser, Context context, String url, String widgetName) {
        openUrlInternal(useColorBrowser, context, url, widgetName);
    }

    /**
     * Without a package set, the VIEW intent goes to whatever activity the system resolves. When
     * the fixed browser package is missing, openUrl repeats the request once with useColorBrowser
     * false, and that call cannot recurse again. Statistics are recorded only after a successful
     * start with a non-empty widget name.
     */
    public static void openUrlInternal(boolean useColorBrowser, Context context, String url, String widgetName) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        if (useColorBrowser) {
            intent.setPackage("com.android.browser");
        }
        try {
            context.startActivity(intent);
            if (!TextUtils.isEmpty(widgetName)) {
                Statistics.onCommon(context, widgetName);
            }
        } catch (android.content.ActivityNotFoundException e) {
            e.printStackTrace();
            if (useColorBrowser) {
                openUrl(false, context, url, widgetName);
            }
        }
    }

    public static String appendTemperatureUnit(Context context, String url) {
        // A true temperature_sign setting selects "c" and false selects "f".
        boolean useCelsius = WeatherSettingStore.getBooleanSetting(context, "temperature_sign");
        String unitParam = "unit=" + (useCelsius ? "c" : "f");
        if (url != null) {
            // Replaces "unit=" plus exactly one following character. For example, "a=1&unit=f"
            // becomes "a=1&unit=c". With no unit present, one is appended after "&", and a null
            // url stays null.
            if (url.indexOf("unit=") != -1) {
                url = url.replaceFirst("unit=.", unitParam);
            } else {
                url += "&" + unitParam;
            }
        }
        return url;
    }

    public static void setScaledTextSize(TextView textView, float fontScale, int flag) {
        // getTextSize returns pixels, and setting the result with COMPLEX_UNIT_PX keeps the
        // TextView from applying density or font scaling a second time.
        float originTextSize = textView.getTextSize();
        float result = com.calvofen.support.util.a.a(originTextSize, fontScale, flag);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, result);
    }

    public static void setScaledPaintTextSize(Paint paint, float fontScale, int flag) {
        // Paint sizes are already in pixels, so the result is set directly.
        float originTextSize = paint.getTextSize();
        float result = com.calvofen.support.util.a.a(originTextSize, fontScale, flag);
        paint.setTextSize(result);
    }
}
