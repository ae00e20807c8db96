/*
 * Turns one WeatherInfo record into display-ready strings and numbers for a weather screen. The
 * constructor reads the text direction, the temperature unit setting and today's month-day once.
 * Most getters check for a null record and fall back to a placeholder such as "-", null, "0", -1,
 * 0 or Integer.MAX_VALUE. Temperatures travel as ints, with Integer.MAX_VALUE meaning unknown,
 * which formatTemperatureValue prints as "--". The sunrise and sunset strings are parsed into the
 * bounds behind isValid, and refreshValidity recomputes that flag for a later time against the
 * same bounds.
 */
package com.coloros.weather.helper;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.weather.R;
import com.coloros.weather.forecast.WeatherInfo;
import com.coloros.weather.forecast.WeatherList;
import com.coloros.weather.exp.ExpFeatureUtils;
import com.coloros.weather.exp.WeatherSettingStore;
import com.coloros.weather.util.DateUtils2;
import com.coloros.weather.util.DebugLog;
import com.coloros.weather.util.TimeZoneUtil;
import com.coloros.weather.util.WeatherIconIds;
import com.coloros.weather.util.WeatherIconMapper;
import com.coloros.weather.util.WeatherUtils;

public class WeatherInfoDescriptor {

    // PM2.5 指数等级划分标准
    private static final int[] PM25_LEVELS = new int[] { 50, 100, 150, 200, 300 };
    // 紫外线 等级划分标准
    private static final int[] UV_LEVELS = new int[] { 2, 5, 7, 10 };

    private Context context;
    /**
     * Taken from ExpFeatureUtils.isLanguageType; decides which side of the number the percent sign
     * goes on in getHumidity and the unit goes on in getRealFeelDescription.
     */
    private boolean rtl;
    private WeatherInfo weatherInfo;
    /**
     * The default 8 is always replaced by the constructor's timeZone argument before any getter
     * runs.
     */
    private float timeZoneOffset = 8f;
    /**
     * True selects the centigrade string and false the fsignal string in every getter that appends
     * a unit.
     */
    private boolean celsius;
    /**
     * Month-day of the system clock at construction, compared in getDateDescription; it is not
     * updated if the object is kept past that day.
     */
    private String todayDate;
    /**
     * Parsed sunrise and sunset values, 0 when the record or the string is empty; fixed for the
     * object's lifetime.
     */
    private long startTime = 0;
    private long endTime = 0;
    private boolean valid;

    /**
     * nowInMillis only feeds the initial validity check, while todayDate is taken from the system
     * clock.
     */
    public WeatherInfoDescriptor(Context context, WeatherInfo info, long nowInMillis, float timeZone) {
        super();
        this.context = context;
        rtl = ExpFeatureUtils.isLanguageType(this.context);
        weatherInfo = info;
        timeZoneOffset = timeZone;
        celsius = WeatherSettingStore.getBooleanSetting(context, "temperature_sign");
        todayDate = TimeZoneUtil.formatMonthDay(System.currentTimeMillis(), timeZoneOffset);
        // A null WeatherInfo leaves sunrise and sunset empty, matching hasInfo() and the getters.
        String sunrise = weatherInfo == null ? null : weatherInfo.getSunriseTime();
        String sunset = weatherInfo == null ? null : weatherInfo.getSunsetTime();
        // Long.parseLong throws NumberFormatException for a non-numeric sunrise or sunset string,
        // so the constructor accepts only digits or an empty value.
        startTime = TextUtils.isEmpty(sunrise) ? 0 : Long.parseLong(sunrise);
        endTime = TextUtils.isEmpty(sunset) ? 0 : Long.parseLong(sunset);
        valid = DateUtils2.isInDailyWindow(context, nowInMillis, startTime, endTime);
    }

    public boolean hasInfo() {
        return weatherInfo != null;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Recomputes and stores valid for a new time, keeping the sunrise and sunset bounds from
     * construction.
     */
    public boolean refreshValidity(long now) {
        valid = DateUtils2.isInDailyWindow(context, now, startTime, endTime);
        return valid;
    }

    public float getTimeZoneOffset() {
        return timeZoneOffset;
    }

    public boolean isCelsius() {
        return celsius;
    }

    /**
     * Joins a day part and the weekday label with "&". The localized today label replaces the
     * month-day only when the record's month-day equals todayDate and today is true. With today
     * false, a record for today still gets its month-day. A missing record or a date of 0 or less
     * gives "-".
     */
    public String getDateDescription(boolean today) {
        String result = null;
        long date = weatherInfo != null ? weatherInfo.getDate() : -1;
        if (date > 0) {
            String md = TimeZoneUtil.formatMonthDay(date, timeZoneOffset);
            if (md.equals(todayDate)) {
                result = today ? context.getString(R.string.today) + "&" + getWeekDayLabel(timeZoneOffset)
                        : md + "&" + getWeekDayLabel(timeZoneOffset);

            } else {
                result = md + "&" + getWeekDayLabel(timeZoneOffset);
            }
        }

        return result == null ? "-" : result;
    }

    /**
     * get current weather description
     */
    public String getWeatherText() {

        String currentWeather = "-";
        if (weatherInfo == null) {
            return currentWeather;
        }

        currentWeather = weatherInfo.getCurrentWeather();
        if (currentWeather == null) {
            currentWeather = "-";
        }

        return currentWeather;

    }

    /**
     * get currnet weather temperature
     */
    public int getRoundedTemperature() {
        // Rounds half up with Math.round, so "21.5" gives 22. This only happens when the string is
        // present and does not end with the centigrade text. Otherwise Integer.MAX_VALUE marks the
        // temperature as unknown.
        if (weatherInfo == null) {
            return Integer.MAX_VALUE;
        }

        if (!WeatherUtils.isNoneOrEmpty(weatherInfo.getCurrentTemp())) {
            if (isNotCentigrade(weatherInfo.getCurrentTemp())) {
                double temp = Double.parseDouble(weatherInfo.getCurrentTemp());
                return (int) Math.round(temp);
            }
        }

        return Integer.MAX_VALUE;
    }

    /*
     * init temperature description
     */
    public String getMaxTemperature() {
        if (weatherInfo == null) {
            return "-";
        }

        int dayTemp = getHighTemperature();
        int nightTemp = getLowTemperature();

        // The larger of the day and night values is used instead of assuming the day value is
        // higher. An unknown Integer.MAX_VALUE on either side wins and prints as "--" before the
        // unit.
        int maxTemp = dayTemp > nightTemp ? dayTemp : nightTemp;
        return formatTemperatureWithUnit(maxTemp);

    }

    public String getMinTemperature() {
        if (weatherInfo == null) {
            return "-";
        }

        int dayTemp = getHighTemperature();
        int nightTemp = getLowTemperature();

        // The smaller value wins, so Integer.MAX_VALUE only comes through when both are unknown.
        // Unlike getMaxTemperature, this result carries no unit.
        int minTemp = dayTemp < nightTemp ? dayTemp : nightTemp;
        return formatTemperatureValue(minTemp);

    }

    /**
     * get high temperature
     */
    public int getHighTemperature() {
        if (weatherInfo == null) {
            return Integer.MAX_VALUE;
        }
        return weatherInfo.getDayTemp();

    }

    /**
     * get low temperature
     */
    public int getLowTemperature() {
        if (weatherInfo == null) {
            return Integer.MAX_VALUE;
        }
        return weatherInfo.getNightTemp();
    }

    /**
     * get the weekday label of the weather date
     */

    public String getWeekDayLabel(float timeArea) {
        // A missing record gives null here, whereas a missing label from DateUtils2 gives "-".
        if (weatherInfo == null) {
            return null;
        }

        long date = weatherInfo.getDate();
        String result = DateUtils2.getWeekDayLabel(context, date, timeArea);
        if (result == null) {
            result = "-";
        }

        return result;
    }

    /**
     * format temperature value
     */
    public String formatTemperatureValue(int temp) {
        // Integer.MAX_VALUE and Integer.MIN_VALUE are the unknown markers produced by the
        // temperature getters.
        if (temp >= Integer.MAX_VALUE || temp <= Integer.MIN_VALUE) {
            return "--";
        }
        return String.valueOf(temp);
    }

    public String formatTemperatureWithUnit(int temp) {
        String tempString = "";
        tempString = formatTemperatureValue(temp);
        String unit = null;
        if (!celsius) {
            unit = context.getString(R.string.fsignal);
        } else {
            unit = context.getString(R.string.centigrade);

        }

        return tempString + "\u200e" + unit;
    }

    /**
     * get weather icon
     */
    public int getIconResource() {
        // Uses the day weather id with today set to true; a missing record gives -1 instead of a
        // resource id.
        return weatherInfo == null ? -1 : resolveIconIndexDefault(weatherInfo.getDayWeatherId(), true);
    }

    private boolean isNotCentigrade(String temp) {
        String unit = context.getString(R.string.centigrade);
        // Only the suffix is compared: any string that does not end with the localized centigrade
        // text is treated as a plain number, and null counts as not centigrade.
        return temp == null ? true : !temp.endsWith(unit);
    }

    private int resolveIconIndex(int weatherId, boolean today, boolean widget) {
        // WeatherIconMapper.toDayCode turns the weather id into an index into
        // WeatherIconIds.moonPhaseIcons; an index outside that array throws
        // ArrayIndexOutOfBoundsException.
        int index = WeatherIconMapper.toDayCode(weatherId, today);
        return WeatherIconIds.moonPhaseIcons[index];
    }

    private int resolveIconIndexDefault(int weatherId, boolean today) {
        return resolveIconIndex(weatherId, today, false);
    }

    public String getAqiNo2() {
        return weatherInfo == null ? null : weatherInfo.getAqiNo2();
    }

    /**
     * get average AQI value
     */
    public int getAvgAqi() {
        return weatherInfo.getAvgAqi();
    }

    /**
     * get average PM2.5 value
     */
    public String getAvgPm25() {
        return weatherInfo == null ? null : String.valueOf(weatherInfo.getAvgPm25());
    }

    public String getHumidity() {

        if (weatherInfo == null) {
            return "-";
        }
        String humidity = "-";
        String currentHumidity = weatherInfo.getCurrentHumidity();
        // Values rejected by WeatherUtils.isNoneOrEmpty or isNonPositiveNumber leave the "-"
        // placeholder.
        if (!WeatherUtils.isNoneOrEmpty(currentHumidity)
                && !WeatherUtils.isNonPositiveNumber(currentHumidity)) {
            // The "%%" escape is stripped from the resource so the percent sign can be attached to
            // the value itself. For "65" the argument becomes "65%" in left-to-right text and
            // "%65" in right-to-left text.
            String humidityFormat = context.getString(R.string.weather_humidity).replace("%%", "");
            StringBuilder builder = new StringBuilder();
            if (rtl) {
                humidity = String.format(humidityFormat, builder.append("%").append(currentHumidity).toString());
            } else {
                humidity = String.format(humidityFormat, builder.append(currentHumidity).append("%").toString());
            }
        }
        return humidity;

    }

    public int getWeatherId() {
        return weatherInfo == null ? 0 : weatherInfo.getWeatherId();
    }

    public String getWarnWeather() {
        return weatherInfo == null ? "" : weatherInfo.getWarnWeather();
    }

    /**
     * The "0" fallback matches the 0 bound the constructor uses for a missing sunset.
     */
    public String getSunsetTime() {
        return weatherInfo == null ? "0" : weatherInfo.getSunsetTime();
    }

    public String getAqiPm10() {
        return weatherInfo == null ? null : weatherInfo.getAqiPm10();

    }

    public String getAqiSo() {
        return weatherInfo == null ? null : weatherInfo.getAqiSo();
    }

    public String getSunriseTime() {
        return weatherInfo == null ? "0" : weatherInfo.getSunriseTime();
    }

    public String getDayWeather() {
        return weatherInfo == null ? null : weatherInfo.getDayWeather();
    }

    public String getAqiCo() {
        return weatherInfo == null ? null : weatherInfo.getAqiCo();
    }

    public WeatherList getHoursTemp() {
        return weatherInfo == null ? null : weatherInfo.getHoursTemp();
    }

    public String getAqiO3() {
        return weatherInfo == null ? null : weatherInfo.getAqiO3();
    }

    public WeatherInfo getWeatherInfo() {
        return weatherInfo;
    }

    public long getDateMillis() {
        return weatherInfo != null ? weatherInfo.getDate().longValue() : -1L;
    }

    /**
     * get UV description
     */
    public String getUvDescription() {
        String uvDes = "-";
        if (weatherInfo == null) {
            return uvDes;
        }

        int uv = weatherInfo.getCurrentUvIndex();
        // The starting value 2 is only a default: a negative index skips the whole lookup and the
        // method returns "-".
        int level = 2;
        // Integer bands: 0–2 gives level 0, 3–5 gives 1, 6–7 gives 2, 8–10 gives 3, and above 10
        // gives 4. For example, uv 7 gives level 2.
        if (uv >= 0) {
            if (uv <= UV_LEVELS[0]) {
                level = 0;
            } else if (uv > UV_LEVELS[0] && uv <= UV_LEVELS[1]) {
                level = 1;
            } else if (uv > UV_LEVELS[1] && uv <= UV_LEVELS[2]) {
                level = 2;
            } else if (uv > UV_LEVELS[2] && uv <= UV_LEVELS[3]) {
                level = 3;
            } else {
                level = 4;
            }

            String[] uvDescription = context.getResources().getStringArray(R.array.new_uv_description);
            // The level is used only if the resource array has an entry at that index; otherwise
            // "-" is kept.
            if (uvDescription != null && level < uvDescription.length) {
                uvDes = String.format(context.getString(R.string.weather_uv), uvDescription[level]);
            }
        }
        return uvDes;
    }

    /**
     * init the pressure value
     */
    public String getPressureDescription() {
        String pressureDes = "-";
        if (weatherInfo == null) {
            return pressureDes;
        }

        String pressure = weatherInfo.getPressure();
        if (!WeatherUtils.isNoneOrEmpty(pressure) && !WeatherUtils.isNonPositiveNumber(pressure)) {
            pressureDes = String.format(context.getString(R.string.pressure), pressure);
        }
        return pressureDes;

    }

    /**
     * init the visibility value
     */
    public String getVisibilityDescription() {
        String visibilityDes = "-";

        if (weatherInfo == null) {
            return visibilityDes;
        }

        String visibility = weatherInfo.getVisibility();
        if (!WeatherUtils.isNoneOrEmpty(visibility) && !WeatherUtils.isNonPositiveNumber(visibility)) {
            // A value that passes the checks but fails Long.parseLong leaves visibil at 0, so it
            // falls to the visibility_m branch with the raw string.
            long visibil = 0;
            try {
                visibil = Long.parseLong(visibility);
            } catch (NumberFormatException e) {
                DebugLog.error("WeatherInfoDescriptor", "get getVisibility error.");
            }
            // Above 1000 the value goes into the visibility format after integer division by 1000,
            // so 2500 becomes "2" and 1999 becomes "1". Values of 1000 and below keep the raw
            // string in the visibility_m format.
            if (visibil > 1000){
                visibil = visibil/1000;
            visibilityDes = String.format(context.getString(R.string.visibility), String.valueOf(visibil));
            }else{
                visibilityDes = String.format(context.getString(R.string.visibility_m), visibility);
            }
        }

        return visibilityDes;

    }

    /**
     * init the realFeel temperature value
     */
    public String getRealFeelDescription() {
        String realFeelDes = "-";

        if (weatherInfo == null) {
            return realFeelDes;
        }

        String realFeelTemp = weatherInfo.getRealFeelTemp();
        if (WeatherUtils.isNoneOrEmpty(realFeelTemp)) {
            realFeelTemp = "-";
        }

        realFeelDes = realFeelTemp;

        // A missing value has become "-" above and is returned without formatting or unit.
        if (!"-".equals(realFeelTemp)) {
            String tempFormat = context.getString(R.string.real_feel_temp);
            String unit;

            if (!celsius) {
                unit = context.getString(R.string.fsignal);
            } else {
                unit = context.getString(R.string.centigrade);
            }

            StringBuilder builder = new StringBuilder();
            // Right-to-left text puts the unit before the number inside the argument, the same
            // ordering used for humidity.
            if (rtl) {
                realFeelDes = String.format(tempFormat, builder.append(unit).append(realFeelTemp).toString());
            } else {
                realFeelDes = String.format(tempFormat, builder.append(realFeelTemp).append(unit).toString());
            }
        }

        return realFeelDes;

    }

    public String getWindDescription() {

        String windDescription = "-";
        if (weatherInfo == null) {
            return windDescription;
        }
        String windPowerStr = weatherInfo.getCurrentWindPower();
        if (WeatherUtils.isNoneOrEmpty(windPowerStr)) {
            windPowerStr = "-";
        } else {
            // Adds 360/32 = 11.25 to the value from getCurrentWeatherId and subtracts 360 when the
            // sum exceeds 360. It then divides by 22.5 to pick one of 16 sectors. For example, 100
            // gives 111.25 and index 4, and 350 gives 361.25, then 1.25 and index 0.
            float windDirection = weatherInfo.getCurrentWeatherId() + 360F / 32;
            float windDir = windDirection > 360 ? windDirection - 360 : windDirection;
            int windDirIndex = (int) (windDir / (360F / 16));
            String[] windDirs = context.getResources().getStringArray(R.array.new_wind_direction);
            String windDirDesc = "";

            // An index past the end of the array leaves the direction empty, which selects the
            // no-direction format below.
            if (windDirs.length > windDirIndex) {
                windDirDesc = windDirs[windDirIndex];
            }

            // A power of exactly "0" uses the zero_wind_power text alone, with no direction.
            if ("0".equals(windPowerStr)) {
                windPowerStr = context.getString(R.string.zero_wind_power);
                windDescription = windPowerStr;

            } else {
                // With the exp feature the weather_wind_speed formats are used, otherwise the
                // weather_level formats. Each takes direction then power, or power alone when no
                // direction was found.
                if (ExpFeatureUtils.hasExpFeature(context)) {
                    String windFormat = context.getString(R.string.weather_wind_speed);
                    if (WeatherUtils.isNoneOrEmpty(windDirDesc)) {
                        windDescription = String.format(
                                context.getString(R.string.weather_wind_speed_no_direct), windPowerStr);
                    } else {
                        windDescription = String.format(windFormat, windDirDesc, windPowerStr);
                    }
                } else {
                    String windFormat = context.getString(R.string.weather_level);
                    if (WeatherUtils.isNoneOrEmpty(windDirDesc)) {
                        windDescription = String
                                .format(context.getString(R.string.weather_level_no_direct), windPowerStr);
                    } else {
                        windDescription = String.format(windFormat, windDirDesc, windPowerStr);
                    }
                }

                if (windDescription == null) {
                    windDescription = "-";
                }
            }

        }
        return windDescription;
    }


    /**
     * init pm2.5 air quality level
     */
    public String getAirQualityLevel() {

        if (weatherInfo == null) {
            return "-";
        }

        // Bands the value from getAvgAqi against the PM25_LEVELS bounds.
        int pm25Value = weatherInfo.getAvgAqi();
        int level = 0;

        // Picks the first bound the value does not exceed, so 120 gives level 2 and 50 or below,
        // including negatives, gives level 0. Anything above 300 ends the loop with the else value
        // 4.
        for (int i = 0; i < PM25_LEVELS.length; i++) {
            if (pm25Value <= PM25_LEVELS[i]) {
                level = i;
                break;
            } else {
                level = PM25_LEVELS.length - 1;
            }
        }

        String[] descriptions = context.getResources().getStringArray(R.array.pm25_level_array);

        String aqiLevel = "";
        if (level < 0 || level >= descriptions.length) {
            aqiLevel = "-";
        } else {
            aqiLevel = descriptions[level];
        }

        return aqiLevel;
    }

    /**
     * check if the weather info is expired
     */
    public boolean checkExpired(long now) {

        DebugLog.debug("WeatherInfoDescriptor", "Current system time:" + now);
        if (weatherInfo != null) {
            DebugLog.debug("WeatherInfoDescriptor", "Current weather expired time:" + weatherInfo.getUpdateTimeMillis());
            // Expired only when now is strictly after the update time; a null record is never
            // reported as expired.
            if (now > weatherInfo.getUpdateTimeMillis()) {
                DebugLog.debug("WeatherInfoDescriptor", "Current info expired!");
                return true;
            }
        } else {
            DebugLog.debug("WeatherInfoDescriptor", "Weather info is null!");
        }
        DebugLog.debug("WeatherInfoDescriptor", "expired:" + false);
        return false;
    }

}
