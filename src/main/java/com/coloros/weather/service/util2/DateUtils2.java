/*
 * Formats and parses timestamps and decides whether a moment counts as day. Every formatter here
 * works in the device's default time zone. isWithinCycle tests a time against a sunrise/sunset
 * cycle and falls back to the fixed-hour rule in isDaytime when the cycle values are not strictly
 * increasing. getTimeZoneOffset and getTimeMillisAtOffset shift the current instant by the gap
 * between a target UTC offset and the device's raw offset, so formatting in the device zone shows
 * the target zone's clock. isCurrentDay and isToday build on this, with UTC+8 as their base.
 */
package com.coloros.weather.service.util2;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Time;

import com.coloros.weather.service.util.RegionUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils2 {
    /**
     * Uses the user's system short date format for this Context, so two calls give equal strings
     * only for the same calendar day; isCurrentDay relies on that.
     */
    public static String formatDate(Context context, long milliseconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * 时间.
     *
     * @param context      运行环境
     * @param milliseconds 毫秒
     * @return 时间
     */
    public static String formatTime(Context context, long milliseconds) {
        // At 13:05 this gives "13:05" in 24-hour mode, and otherwise "1:05" followed by the
        // locale's AM/PM marker.
        return formatWithPattern(milliseconds, DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mma");
    }

    /**
     * 按给定样式格式化时间.
     *
     * @param milliseconds 时间
     * @param pattern      样式
     * @return 格式化后的字符串
     */
    public static String formatWithPattern(long milliseconds, String pattern) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(milliseconds);
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * 小时.
     *
     * @param milliseconds 时间
     * @return 小时
     */
    public static String formatHour(long milliseconds) {
        return formatWithPattern(milliseconds, "HH");
    }

    /**
     * Parses yyyy-MM-dd to midnight of that day in the default zone; the current time is returned
     * instead when WeatherUtils.isNullOrNone is true or parsing fails.
     */
    public static long parseDate(String dateStr) {
        if (WeatherUtils.isNullOrNone(dateStr)) {
            return System.currentTimeMillis();
        }
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        long parseTime = 0;
        try {
            // SimpleDateFormat is lenient by default and parse(String) reads only a leading match,
            // so month 13 rolls into the next year and trailing text is ignored.
            Date date = dateFormat.parse(dateStr);
            parseTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return System.currentTimeMillis();
        }
        return parseTime;
    }

    /**
     * Unlike parseDate, a parse failure yields 0 rather than the current time.
     */
    public static long parseDateTime(String dateStr) {
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        long parseTime = 0;
        try {
            Date date = dateFormat.parse(dateStr);
            parseTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parseTime;
    }

    /**
     * 是否是白天.
     *
     * @param context      运行环境
     * @param milliseconds 毫秒
     * @return 是否是白天 白天返回true
     */
    public static boolean isDaytime(Context context, long milliseconds) {
        boolean isDaytime = true;
        // Hours 6 through 17 are day: 17:59 returns true, 18:00 returns false. The context is not
        // consulted.
        int hour = Integer.valueOf(formatHour(milliseconds));
        if (hour >= 18 || hour < 6) {
            isDaytime = false;
        }
        return isDaytime;
    }



    /**
     * Returns false only when the time lies strictly between a sunset and the next sunrise, and
     * true otherwise, including exactly at sunrise or sunset.
     */
    public static boolean isWithinCycle( Context context,  long milliseconds,  long sunRise,  long sunSet, long sunRiseTomorrow, long sunSetTomorrow) {
        boolean isNight = true;
        // The four-argument overload passes 0, 0; tomorrow is then today's pair plus 86,400,000
        // ms.
        if (sunRiseTomorrow == 0L && sunSetTomorrow == 0L) {
            sunRiseTomorrow = 24 * 3600 * 1000 + sunRise;
            sunSetTomorrow = 24 * 3600 * 1000 + sunSet;
        }
        // A zero sunrise or any bound not strictly after the one before it falls back to
        // isDaytime.
        if (0 >= sunRise || sunRise >= sunSet || sunSet >= sunRiseTomorrow || sunRiseTomorrow >= sunSetTomorrow) {
            isNight = isDaytime(context, milliseconds);
        } else {
            // In the exp build the passed time is replaced by the current clock.
            if (RegionUtils.isExpFeature()) {
                milliseconds = System.currentTimeMillis();
            }
            // shift the cycle by whole days until it covers the given time
            if (milliseconds > sunSetTomorrow) {
                // Example in hours: a cycle of 6, 18, 30, 42 and a time of 68 shifts twice to 54,
                // 66, 78, 90; then 66 < 68 < 78, so the result is false.
                while (milliseconds > sunSetTomorrow) {
                    sunRise = sunRise + 24 * 3600 * 1000;
                    sunSet = sunSet + 24 * 3600 * 1000;
                    sunRiseTomorrow = sunRiseTomorrow + 24 * 3600 * 1000;
                    sunSetTomorrow = sunSetTomorrow + 24 * 3600 * 1000;
                }
            } else if (milliseconds < sunRise) {
                while (milliseconds < sunRise) {
                    sunRise = sunRise - 24 * 3600 * 1000;
                    sunSet = sunSet - 24 * 3600 * 1000;
                    sunRiseTomorrow = sunRiseTomorrow - 24 * 3600 * 1000;
                    sunSetTomorrow = sunSetTomorrow - 24 * 3600 * 1000;
                }
            }

            if (sunRise < milliseconds && milliseconds < sunSetTomorrow && sunSet < milliseconds && milliseconds < sunRiseTomorrow) {
                isNight = false;
            }
        }

        return isNight;
    }

    public static boolean isWithinCycle(Context context, long milliseconds, long sunRise, long sunset) {

        return isWithinCycle(context, milliseconds, sunRise, sunset, 0, 0);
    }

    public static boolean isCurrentDay(Context context, long milliseconds, float timeZone) {
        boolean isCurrent = false;
        if (milliseconds > 0) {
            // getLocalTimeMillis already moves now to the UTC+8 clock; adding (timeZone − 8) hours
            // moves it to the target offset, so with the device at UTC+0 and timeZone 5.5 the date
            // is taken from now plus 5.5 hours.
            String format = formatDate(context, getLocalTimeMillis(context) + (long) ((timeZone - 8) * 3600000));
            String formatDate = formatDate(context, milliseconds);
            if (format.equals(formatDate)) {
                isCurrent = true;
            }
            LogUtils.info("AcmeDateUtils", "isCurrentDay, date:" + formatDate + ", strNow:" + format);
        }
        return isCurrent;
    }

    public static long getLocalTimeMillis(Context context) {
        return getTimeMillisAtOffset(8);
    }

    public static float getTimeZoneOffset() {
        // The raw offset excludes daylight saving, so in summer time this differs from the zone's
        // actual clock by the saving amount.
        int offsetMinutes = Calendar.getInstance().getTimeZone().getRawOffset() / 1000 / 60;
        int hours = Math.abs(offsetMinutes) / 60;
        float minutes = Math.abs(offsetMinutes) % 60.0f;
        // An offset of −210 minutes gives 3 hours and 30 minutes, returned as −3.5.
        return offsetMinutes < 0 ? -(hours + minutes / 60.0f) : hours + minutes / 60.0f;
    }

    /**
     * With the device at UTC+1 and offset 8, the result is seven hours ahead of now; equal offsets
     * leave it unchanged.
     */
    public static long getTimeMillisAtOffset(float offset) {
        return ((long) ((offset - getTimeZoneOffset()) * 3600000)) + System.currentTimeMillis();
    }

    /**
     * Compares year, month and day of the given instant with the UTC+8-shifted now, both read
     * through Time in the default zone; negative times return false.
     */
    public static boolean isToday(Context context, long milliseconds) {
        boolean isToday = false;
        if (milliseconds >= 0) {
            long localTimeMillis = getLocalTimeMillis(context);
            Time time = new Time();
            time.set(localTimeMillis);
            int year = time.year;
            int month = time.month;
            int monthDay = time.monthDay;
            time.set(milliseconds);
            if (!(year != time.year || month != time.month || monthDay != time.monthDay)) {
                isToday = true;
            }
        }
        return isToday;
    }
}
