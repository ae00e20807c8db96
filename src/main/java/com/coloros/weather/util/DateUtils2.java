/*
 * Static helpers turn epoch milliseconds into weekday labels, hour and clock strings, and dates
 * for a place given by its UTC offset in fractional hours, and decide whether a moment falls in
 * daytime. Most formatters pass the offset through TimeZoneUtil.gmtOffsetId into formatTimeInZone,
 * which builds a new formatter on each call. The offset arithmetic turns the device's raw offset
 * or a named zone into hours. It then shifts the current time so that the device zone shows
 * another zone's wall clock. The sunrise and sunset check falls back to the fixed-hour isDaytime
 * when its inputs are out of order.
 */
package com.coloros.weather.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.coloros.weather.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateUtils2 {
    public static String getWeekDayLabel(Context context, long time, float utcOffset) {
        String[] weekLabels = context.getResources().getStringArray(R.array.abbr_week_labels);
        GregorianCalendar currCalendar = new GregorianCalendar();
        currCalendar.setTimeInMillis(time);
        // Setting the zone after the time keeps the instant; the weekday is then read in the
        // target zone.
        currCalendar.setTimeZone(TimeZone.getTimeZone(TimeZoneUtil.gmtOffsetId(utcOffset)));
        // DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday. The label array must therefore hold
        // seven entries starting with Sunday.
        return weekLabels[currCalendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static String formatHourDefaultZone(long time) {
        // The hour is read in the device's default zone, not at any city offset.
        return formatTimeInZone(time, "HH", TimeZone.getDefault());
    }

    public static String formatHourText(Context context, long time, float utcOffset, boolean shortFormat, boolean withUnit) {
        String hourFormat;
        boolean isChineseLocale = isChineseLocale(context);
        // In 12-hour mode, Chinese-region locales put the am/pm marker before the hour ("ah"),
        // others after ("ha"). shortFormat only drops the leading zero in 24-hour mode.
        if (!DateFormat.is24HourFormat(context)) {
            hourFormat = isChineseLocale ? "ah" : "ha";
        } else if (shortFormat) {
            hourFormat = "H";
        } else {
            hourFormat = "HH";
        }
        String timeHour = formatTimeWithOffset(time, hourFormat, utcOffset);
        if (withUnit) {
            // The hour unit string is appended only for Chinese-region locales; other locales get
            // the bare hour.
            return timeHour + (isChineseLocale ? context.getString(R.string.life_hour_format_unit) : "");
        }
        return timeHour;
    }

    public static boolean isChineseLocale(Context context) {
        // Only the country part of the configured locale is checked, so zh with any other country,
        // or no country, counts as non-Chinese.
        String country = context.getResources().getConfiguration().locale.getCountry();
        return country != null && (country.equalsIgnoreCase("CN") || country.equalsIgnoreCase("TW") || country.equalsIgnoreCase("HK"));
    }

    public static String formatTimeOfDay(Context context, long time, float utcOffset) {
        String dateFormat;
        if (DateFormat.is24HourFormat(context)) {
            dateFormat = "HH:mm";
        } else if (isChineseLocale(context)) {
            dateFormat = "ah:mm";
        } else {
            dateFormat = "h:mma";
        }
        return formatTimeWithOffset(time, dateFormat, utcOffset);
    }

    public static String formatTimeWithOffset(long time, String format, float utcOffset) {
        return formatTimeInZone(time, format, TimeZone.getTimeZone(TimeZoneUtil.gmtOffsetId(utcOffset)));
    }

    private static String formatTimeInZone(long time, String format, TimeZone timezone) {
        GregorianCalendar currCalendar = new GregorianCalendar();
        currCalendar.setTimeInMillis(time);
        // The pattern uses the default locale for am/pm text, and the zone is set on the
        // formatter, so the calendar's own zone does not matter.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        dateFormat.setTimeZone(timezone);
        return dateFormat.format(currCalendar.getTime());
    }

    public static String formatHourWithUnit(Context context, long time, float utcOffset) {
        return formatHourText(context, time, utcOffset, false, true);
    }

    public static long getUtc8TimeMillis(Context context) {
        // The result is not true UTC+8 time: it is now shifted so that formatting it in the device
        // zone shows the UTC+8 wall clock. On a UTC+0 device this is now plus eight hours.
        return getTimeMillisAtOffset(8.0f);
    }

    public static float getLocalUtcOffsetHours() {
        // getRawOffset leaves out daylight saving, so this is the zone's standard offset. Example:
        // -210 minutes gives hour 3 and minute 30, so -3.5.
        long localOffset = Calendar.getInstance().getTimeZone().getRawOffset() / 60000L;
        int hour = (int) (Math.abs(localOffset) / 60L);
        float minute = Math.abs(localOffset) % 60.0f;
        if (localOffset < 0) {
            return -(hour + (minute / 60.0f));
        }
        return hour + (minute / 60.0f);
    }

    public static long getTimeMillisAtOffset(float utcOffset) {
        // The difference keeps its fraction: 5.5 - 8 = -2.5 shifts by two and a half hours.
        return (long) ((utcOffset - getLocalUtcOffsetHours()) * 3600000) + System.currentTimeMillis();
    }

    public static boolean isDaytime(Context context, long time) {
        GregorianCalendar currCalendar = new GregorianCalendar();
        currCalendar.setTimeInMillis(time);
        // HOUR_OF_DAY is read in the device's default zone, giving daytime for hours 6 through 17.
        int hour = currCalendar.get(Calendar.HOUR_OF_DAY);
        return hour < 18 && hour >= 6;
    }

    public static boolean isInDailyWindow(Context context, long now, long sunrise, long sunset) {
        return isInDailyWindow(context, now, sunrise, sunset, 0, 0);
    }

    public static String formatShortHourWithUnit(Context context, long time, float utcOffset) {
        return formatHourText(context, time, utcOffset, true, true);
    }

    // Shifts the sun times by whole days until they surround "now"; false only between sunset and the next sunrise.
    // Falls back to a fixed 6:00-18:00 check when the times are not in order.
    public static boolean isInDailyWindow(Context context, long now, long sunrise, long sunset, long nextSunrise, long nextSunset) {
        // With no next-day times given, they are taken as exactly one day after sunrise and
        // sunset.
        if (nextSunrise == 0 && nextSunset == 0) {
            nextSunset = 86400000 + sunset;
            nextSunrise = 86400000 + sunrise;
        }
        boolean result;
        if (0 < sunrise && sunrise < sunset && sunset < nextSunrise && nextSunrise < nextSunset) {
            result = true;
            // Whole-day shifts move the window so that sunrise <= now <= nextSunset.
            if (now > nextSunset) {
                while (now > nextSunset) {
                    sunrise += 86400000;
                    sunset += 86400000;
                    nextSunrise += 86400000;
                    nextSunset += 86400000;
                }
            } else if (now < sunrise) {
                while (now < sunrise) {
                    sunrise -= 86400000;
                    sunset -= 86400000;
                    nextSunrise -= 86400000;
                    nextSunset -= 86400000;
                }
            }
            // Night means strictly between sunset and nextSunrise. Example: sunrise 6:00, sunset
            // 18:00 and now 20:00 give false, while now exactly at sunset stays true.
            if (((sunrise < now && now < nextSunset) && sunset < now) && now < nextSunrise) {
                result = false;
            }
        } else {
            result = isDaytime(context, now);
        }
        return result;
    }

    public static boolean isSameDay(Context ctx, long time, float utcOffset) {
        if (time <= 0) {
            return false;
        }
        // The cast keeps only whole hours of the difference from UTC+8. Both strings are formatted
        // in the device zone, so the target zone's current date is compared with the device-zone
        // date of time.
        String strNow = formatDate(ctx, getUtc8TimeMillis(ctx) + (((long) (utcOffset - 8.0f)) * 3600000));
        String date = formatDate(ctx, time);
        DebugLog.info("OppoDateUtils", "isCurrentDay, date:" + date + ", strNow:" + strNow);
        return strNow.equals(date);
    }

    public static String formatDate(Context context, long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return DateFormat.getDateFormat(context).format(calendar.getTime());
    }

    public static String getOffsetString(String timezoneId) {
        // Concatenation renders the float as text, such as "5.5" or "8.0".
        return "" + getTimezoneOffsetHours(timezoneId);
    }

    public static float getTimezoneOffsetHours(String timezoneId) {
        // UTC+8 is the result when the lookup throws.
        float offSet = 8.0f;
        try {
            Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            Calendar zoneCalendar = Calendar.getInstance(TimeZone.getTimeZone(timezoneId));
            // The differences of DAY_OF_WEEK, HOUR_OF_DAY and MINUTE between the two zones give
            // the zone's current offset, including daylight saving.
            int dayOffset = zoneCalendar.get(Calendar.DAY_OF_WEEK) - utcCalendar.get(Calendar.DAY_OF_WEEK);
            int hourOffset = zoneCalendar.get(Calendar.HOUR_OF_DAY) - utcCalendar.get(Calendar.HOUR_OF_DAY);
            int minOffset = zoneCalendar.get(Calendar.MINUTE) - utcCalendar.get(Calendar.MINUTE);
            // A weekday gap of ±6 is a week wrap. Example: the zone is on Sunday (1) while UTC is
            // on Saturday (7), so the zone is one day ahead.
            if (dayOffset == -6) {
                dayOffset = 1;
            }
            if (dayOffset == 6) {
                dayOffset = -1;
            }
            // Example: UTC Saturday 20:00 and zone Sunday 04:00 give hourOffset 4 - 20 = -16, plus
            // 24 is 8.
            if (dayOffset == 1) {
                hourOffset += 24;
            } else if (dayOffset == -1) {
                hourOffset -= 24;
            }
            offSet = hourOffset + (minOffset / 60.0f);
            DebugLog.debug("OppoDateUtils", "getTimezoneById offSet " + offSet + timezoneId + minOffset);
        } catch (Exception e) {
            DebugLog.error("OppoDateUtils", "getTimezoneById timezoneId " + timezoneId);
        }
        return offSet;
    }
}
