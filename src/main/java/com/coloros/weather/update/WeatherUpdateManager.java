/*
 * Builds request URLs for a city's forecast and downloads them, trying fallback URLs in a fixed
 * order. getWeatherList rejects an empty id, then loadWeather fetches the URL from buildUrl
 * through WeatherDownloader. When that returns null, a China request tries up to three URLs from
 * buildUpdateUrl, and any other request retries the same URL once. The URL parts come from the
 * current time: the date as yyyyMMdd in GMT+8, and an hour value measured from local midnight
 * minus 15 minutes. loadWeather and fetchWeather are synchronized on the instance, so one manager
 * runs one load at a time.
 */
package com.coloros.weather.update;

import android.content.Context;

import com.coloros.weather.service.WeatherApplication;
import com.coloros.weather.service.logic.location.NetworkLocationFetcher;
import com.coloros.weather.service.logic.weather.DayWeather;
import com.coloros.weather.service.network.WeatherUrls;
import com.coloros.weather.service.util.RegionUtils;
import com.coloros.weather.service.util2.LogUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class WeatherUpdateManager {
    /**
     * Inserted into the non-China forecast URL and masked with "***" when that URL is logged.
     */
    private static final String API_KEY_VALUE = "YOUR_ACCUWEATHER_API_KEY";
    private static final String TAG = "UpdateWeatherManager";

    public WeatherUpdateManager(Context context) {
        init();
    }

    private void init() {
    }

    /**
     * A null or empty id returns null without any network access.
     */
    public List<DayWeather> getWeatherList(String sourceId, boolean isCnWeather, String timeZoneId) {
        if (sourceId == null || sourceId.equals("")) {
            return null;
        }
        return loadWeather(sourceId, isCnWeather, timeZoneId);
    }

    /**
     * The zone is set after the instant, so the fields are read in the given zone; for example, a
     * GMT+8 date can differ from the device's date near midnight. The month is 0-based, so 1 is
     * added: in March the month field is 2 and gives "03".
     */
    private static String formatDate(long timeMillis, String timeZoneId) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(timeMillis);
        calendar.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        StringBuilder date = new StringBuilder();
        date.append(year).append(padTwoDigits(month)).append(padTwoDigits(day));
        return date.toString();
    }

    /**
     * Pads single-digit values: 5 gives "05" and 12 gives "12".
     */
    private static String padTwoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /**
     * A null cityId returns null and logs nothing.
     */
    public static String buildUrl(String cityId, boolean isCnWeather) {
        String requestUrl = null;
        if (cityId != null) {
            if (isCnWeather) {
                long timeMillis = System.currentTimeMillis();
                // The date is taken in GMT+8, while the hour index is counted from the device's
                // local midnight.
                requestUrl = WeatherUrls.buildPrimaryUrl(cityId, formatDate(timeMillis, "GMT+8"), hourIndex(timeMillis));
            } else {
                StringBuilder url = new StringBuilder();
                // Requests a 10-day daily forecast with details, in the normalized language from
                // RegionUtils.
                url.append("http://api.accuweather.com/forecasts/v1/daily/10day/").append(cityId).append("?").append("apikey").append("=").append(API_KEY_VALUE).append("&details=true&language=").append(RegionUtils.getNormalizedLanguage());
                requestUrl = url.toString();
            }
            LogUtils.error(TAG, "GET url = " + (requestUrl != null ? requestUrl.replace(API_KEY_VALUE, "***") : null));
        }
        return requestUrl;
    }

    /**
     * isCnWeather chooses the hour scheme, and isUnitedWebsite chooses the backup URL builder over
     * the primary one.
     */
    public static String buildUpdateUrl(String cityId, boolean isCnWeather, boolean isUnitedWebsite) {
        String requestUrl = null;
        if (cityId != null) {
            long timeMillis = System.currentTimeMillis();
            String date = formatDate(timeMillis, "GMT+8");
            if (isCnWeather) {
                // Hours since midnight, shifted back by 15 minutes
                long elapsedHours = ((timeMillis - 900000L) - todayMillis()) / 3600000L;
                String hour;
                // Only more than 10 elapsed hours gives "10". For example, at 11:20 the shifted
                // time is 11:05, so 11 hours gives "10"; at 10:50 the shifted time is 10:35, so 10
                // hours gives "00".
                if (elapsedHours > 10) {
                    hour = "10";
                } else {
                    hour = "00";
                }
                if (isUnitedWebsite) {
                    requestUrl = WeatherUrls.buildBackupUrl(cityId, date, hour);
                } else {
                    requestUrl = WeatherUrls.buildPrimaryUrl(cityId, date, hour);
                }
            } else {
                // The non-China path uses the clamped two-digit hour index instead of the
                // "00"/"10" split.
                String hour = hourIndex(timeMillis);
                if (isUnitedWebsite) {
                    requestUrl = WeatherUrls.buildBackupUrl(cityId, date, hour);
                } else {
                    requestUrl = WeatherUrls.buildPrimaryUrl(cityId, date, hour);
                }
            }
            LogUtils.info(TAG, "getUpdateWeatherUrl!! GET url = " + requestUrl);
        }
        return requestUrl;
    }

    /**
     * Returns local midnight of the current day in the device's default time zone.
     */
    private static long todayMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        LogUtils.debug(TAG, "MILLS = " + calendar.getTimeInMillis());
        return calendar.getTimeInMillis();
    }

    /**
     * At 09:10 the shifted time is 08:55, so the integer division gives 8 and the result is "08".
     * The value is clamped to 0 to 23 before padding, so the padded string never shows a negative
     * number.
     */
    private static String hourIndex(long timeMillis) {
        long hour = ((timeMillis - 900000L) - todayMillis()) / 3600000L;
        if (hour < 0) {
            hour = 0;
        } else if (hour > 23) {
            hour = 23;
        }
        return padTwoDigits((int) hour);
    }

    /**
     * The encrypted location suffix is added only to the first URL; the fallback URLs are fetched
     * without it.
     */
    private synchronized List<DayWeather> loadWeather(String cityId, boolean isCnWeather, String timeZoneId) {
        String requestUrl = buildUrl(cityId, isCnWeather);
        List<DayWeather> weatherList;
        if (requestUrl == null) {
            weatherList = null;
        } else {
            if (isCnWeather) {
                try {
                    // If loading the location fails, the error is logged and the URL is used
                    // unchanged.
                    String urlExtra = NetworkLocationFetcher.loadEncryptedLocation(WeatherApplication.appContext);
                    LogUtils.debug(TAG, "urlExtra = " + urlExtra);
                    requestUrl = requestUrl + urlExtra;
                } catch (Exception e) {
                    LogUtils.debug(TAG, "encryptLocationAddress err");
                }
            }
            weatherList = fetchWeather(requestUrl, cityId, isCnWeather, timeZoneId);
            // Fallback order: the primary builder with the "00"/"10" hour, then the backup builder
            // with the clamped hour, then the backup builder with "00"/"10". Each is tried only
            // while the result is still null.
            if (isCnWeather) {
                if (weatherList == null) {
                    weatherList = fetchWeather(buildUpdateUrl(cityId, true, false), cityId, isCnWeather, timeZoneId);
                }
                if (weatherList == null) {
                    weatherList = fetchWeather(buildUpdateUrl(cityId, false, true), cityId, isCnWeather, timeZoneId);
                }
                if (weatherList == null) {
                    weatherList = fetchWeather(buildUpdateUrl(cityId, true, true), cityId, isCnWeather, timeZoneId);
                }
            } else if (weatherList == null) {
                // Non-China requests simply retry the same URL once.
                weatherList = fetchWeather(requestUrl, cityId, isCnWeather, timeZoneId);
            }
            if (weatherList == null) {
                LogUtils.warn(TAG, "weatherList == null");
                weatherList = null;
            }
        }
        return weatherList;
    }

    private synchronized List<DayWeather> fetchWeather(String requestUrl, String cityId, boolean isCnWeather, String timeZoneId) {
        // A null URL yields null without calling the downloader.
        if (requestUrl == null) {
            return null;
        }
        return WeatherDownloader.downloadWeather(requestUrl, cityId, isCnWeather, timeZoneId);
    }
}
