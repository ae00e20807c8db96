package com.coloros.weather.exp;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.coloros.weather.service.util.RegionUtils;

import java.util.Locale;

/**
 * The UI's checks for the export (overseas) build and the display language. The feature and region
 * checks are the service's own, in service/util/RegionUtils.
 */
public class ExpFeatureUtils {

    /** True when the display language is written right to left. */
    public static boolean isLanguageType(Context context) {
        return TextUtils.getLayoutDirectionFromLocale(locale(context)) == View.LAYOUT_DIRECTION_RTL;
    }

    /** True when the display language is Uyghur. */
    public static boolean isLanguageUg(Context context) {
        return "ug".equals(locale(context).getLanguage());
    }

    public static boolean hasExpFeature(Context context) {
        // The flag is read first, so the answer reflects this context. getExpVersion skips that
        // step.
        RegionUtils.initExpFeature(context);
        return RegionUtils.isExpFeature();
    }

    /** The export flag as last read by hasExpFeature or the provider. */
    public static boolean getExpVersion() {
        return RegionUtils.isExpFeature();
    }

    /** True when this device's region may use the Baidu location SDK. */
    public static boolean isRegionAllowed(Context context) {
        return RegionUtils.isNetLocked(context);
    }

    private static Locale locale(Context context) {
        // A null context or a null configured locale falls back to the default locale, so callers
        // never get a null Locale.
        Locale locale = context != null ? context.getResources().getConfiguration().locale : null;
        return locale != null ? locale : Locale.getDefault();
    }
}
