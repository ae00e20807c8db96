/*
 * Carries one city's weather values across processes inside a single Bundle. Each setter stores
 * its value under a fixed key in mBundle. writeToParcel and the Parcel constructor move that whole
 * Bundle, so the receiving side reads each value back by the same key. A value that was never set
 * is simply absent from the Bundle.
 */
package com.coloros.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Today's weather of one attended city, handed to the widgets across processes.
 */
public class AttentWeatherInfo implements Parcelable {

    private static final String BUNDLE_KEY_CURRENT_TEMP = "s_current_temp";

    private static final String BUNDLE_KEY_DAY_TEMP = "i_day_temp";

    private static final String BUNDLE_KEY_DAY_WEATHER = "s_day_weather";

    private static final String BUNDLE_KEY_NIGHT_TEMP = "i_night_temp";

    private static final String BUNDLE_KEY_WEATHER_ID = "i_weather_id";

    /**
     * Created empty so the setters work on an instance built with the no-argument constructor; the
     * Parcel constructor replaces it as a whole.
     */
    private Bundle mBundle = new Bundle();

    public static final Creator<AttentWeatherInfo> CREATOR = new Creator<AttentWeatherInfo>() {
        @Override
        public AttentWeatherInfo createFromParcel(Parcel source) {
            return new AttentWeatherInfo(source);
        }

        @Override
        public AttentWeatherInfo[] newArray(int size) {
            return new AttentWeatherInfo[size];
        }
    };

    public AttentWeatherInfo() {
    }

    public AttentWeatherInfo(Parcel source) {
        // Reads back the one Bundle that writeToParcel wrote, with its keys. It uses this class's
        // loader to resolve the Bundle's contents.
        mBundle = source.readBundle(getClass().getClassLoader());
    }

    public void setCurrentTemp(String currentTemp) {
        mBundle.putString(BUNDLE_KEY_CURRENT_TEMP, currentTemp);
    }

    public void setDayTemp(int dayTemp) {
        mBundle.putInt(BUNDLE_KEY_DAY_TEMP, dayTemp);
    }

    public void setDayWeather(String dayWeather) {
        mBundle.putString(BUNDLE_KEY_DAY_WEATHER, dayWeather);
    }

    public void setNightTemp(int nightTemp) {
        mBundle.putInt(BUNDLE_KEY_NIGHT_TEMP, nightTemp);
    }

    public void setWeatherId(int weatherId) {
        mBundle.putInt(BUNDLE_KEY_WEATHER_ID, weatherId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(mBundle);
    }
}
