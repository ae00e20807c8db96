/*
 * Turns an hour offset into a GMT zone ID and uses it to format dates and compute Julian day
 * numbers in that offset.
 */
package com.coloros.weather.service.util2;

import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class AccuDateUtils {
    /**
     * Any fraction only selects ":30". So 5.5 and 5.75 both give "GMT+5:30", and -3.5 truncates to
     * -3, giving "GMT-3:30", with the minus sign coming from the int.
     */
    public static String getGmtId(float tz) {
        String gmtId;
        if (tz >= 0) {
            int val = (int) tz;
            if (Float.compare(tz - val, 0) == 0) {
                gmtId = "GMT+" + val;
            } else {
                gmtId = "GMT+" + val + ":30";
            }
        } else {
            int val = (int) tz;
            if (Float.compare(tz - val, 0) == 0) {
                gmtId = "GMT" + val;
            } else {
                gmtId = "GMT" + val + ":30";
            }
        }
        return gmtId;
    }

    public static String formatMonthDay(long mills, float tz) {
        // The "M.d" pattern drops leading zeros, so 5 March prints as "3.5".
        SimpleDateFormat formatter = new SimpleDateFormat("M.d");
        String gmtId = getGmtId(tz);
        TimeZone timeZone = TimeZone.getTimeZone(gmtId);
        formatter.setTimeZone(timeZone);
        return formatter.format(new Date(mills));
    }

    /**
     * An offset of 5.5 hours becomes 19800 seconds, and the returned day number changes at local
     * midnight for that offset.
     */
    public static int getJulianDay(long millis, float offsetTime) {
        // offset in hours converted to seconds
        int julianDay = Time.getJulianDay(millis, (long) (3600.0F * offsetTime));
        LogUtils.debug("AccuDateUtils", "getDay : timeZone = " + offsetTime + " millis = "
                + millis + " julianDay = " + julianDay);
        return julianDay;
    }
}
