/*
 * Decides whether a time lies between 06:00 and 24:00 by comparing DateUtils2's formatted string
 * with zero-padded bounds built by formatTime.
 */
package com.coloros.weather.service.util2;

import android.content.Context;

public class TimeUtils {
    public static boolean isInDayTime(Context context, long milliseconds) {
        String formatTime = DateUtils2.formatTime(context, milliseconds);
        // String comparison follows clock order only when the formatted time has the same
        // two-digit hh:mm shape; for example "07:30" falls between "06:00" and "24:00".
        return formatTime.compareTo(formatTime(6, 0)) >= 0 && formatTime.compareTo(formatTime(24, 0)) <= 0;
    }

    private static String formatTime(int hour, int minute) {
        return padTwoDigits(hour) + ":" + padTwoDigits(minute);
    }

    private static String padTwoDigits(int value) {
        StringBuilder stringBuilder = new StringBuilder();
        if (value < 10) {
            stringBuilder.append("0").append(value);
        } else {
            stringBuilder.append(value);
        }
        return stringBuilder.toString();
    }
}
