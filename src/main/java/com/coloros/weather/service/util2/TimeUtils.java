package com.coloros.weather.service.util2;

import android.content.Context;

public class TimeUtils {
    /**
     * This compares "HH:mm" strings as text, so it only works if formatTime yields zero-padded
     * 24-hour values. Times from 06:00 up to the end of the day count as day.
     */
    public static boolean isInDayTime(Context context, long j) {
        String formatTime = DateUtils2.formatTime(context, j);
        return formatTime.compareTo(formatTime(6, 0)) >= 0 && formatTime.compareTo(formatTime(24, 0)) <= 0;
    }

    private static String formatTime(int i, int i2) {
        return padTwoDigits(i) + ":" + padTwoDigits(i2);
    }

    private static String padTwoDigits(int i) {
        StringBuilder stringBuilder = new StringBuilder();
        if (i < 10) {
            stringBuilder.append("0").append(i);
        } else {
            stringBuilder.append(i);
        }
        return stringBuilder.toString();
    }
}
