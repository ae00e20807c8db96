package com.coloros.weather.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 *  Helpers to build GMT offset ids and format dates in such a zone.
 */
public class TimeZoneUtil {

    /**
     * Whole hours give "GMT+8" or "GMT-5"; a fraction gives its minutes, so 5.5 gives "GMT+5:30"
     * and 5.75 gives "GMT+5:45".
     */
    public static String gmtOffsetId(final float zoneOffset) {
        String gmtOffsetId;
        if (zoneOffset >= 0) {
            int dayHour = (int) zoneOffset;
            if (Float.compare(zoneOffset - dayHour, 0) == 0) {
                gmtOffsetId = "GMT+" + dayHour;
            } else {
                gmtOffsetId = "GMT+" + dayHour + ":" + Math.round((zoneOffset - dayHour) * 60);
            }
        } else {
            // The cast truncates toward zero, so -3.5 gives "GMT-3:30" and the minus sign comes
            // from the number itself.
            int dayHour = (int) zoneOffset;
            if (Float.compare(zoneOffset - dayHour, 0) == 0) {
                gmtOffsetId = "GMT" + dayHour;
            } else {
                gmtOffsetId = "GMT" + dayHour + ":" + Math.round((dayHour - zoneOffset) * 60);
            }
        }
        return gmtOffsetId;
    }


    /**
     * Formats as month/day without leading zeros, for example "3/7", in the zone given by the
     * offset.
     */
    public static String formatMonthDay(final long time, final float zoneOffset) {
        SimpleDateFormat format = new SimpleDateFormat("M/d");
        String timeZone = gmtOffsetId(zoneOffset);
        format.setTimeZone(TimeZone.getTimeZone(timeZone));
        return format.format(new Date(time));
    }
}
