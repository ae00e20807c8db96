/*
 * Mutable holder for one weather record. It covers current conditions as text (weather,
 * temperature, humidity, wind power and direction, UV description and index, pressure, real-feel,
 * visibility), day and night weather with integer temperatures and weather ids, sunrise and sunset
 * times, air-quality values, warnings and an alert list. Getters and setters read and write fields
 * without validation, so strings stay null and ints stay 0 until set. WeatherTextFormatter reads
 * several current-condition strings plus the day weather and treats null as missing.
 */
package com.coloros.weather.service.model;

public class WeatherDetail {
    /**
     * Wind power and wind direction are joined by WeatherTextFormatter.getWind as direction text,
     * a space, then power text. If isNullOrNone is true for either one, the wind line is null.
     */
    private String currentWindPower;
    private String realFeelTemp;
    private String rainProbability;
    private String pressure;
    private String currentUvDesc;
    /**
     * WeatherTextFormatter.getWeatherDesc reads this first and falls back to dayWeather only when
     * it is null. An empty string is therefore returned as is.
     */
    private String currentWeather;
    private String currentWindDirect;
    private String description;
    private String sunsetTime;
    private String sunriseTime;
    private String currentTemp;
    private String dayWeather;
    private String visibility;
    private String detailWarnWeather;
    private String nightWeather;

    /**
     * Boxed, so getTimestamp returns null when it was never set. Unboxing that result into a long
     * throws NullPointerException.
     */
    private Long timestamp;
    private int avgPm25;
    private int avgAqi;
    private String aqiLevel;
    private String sourceUrl;
    private int nightTemp;
    /**
     * An int here, while CityWeather keeps its cityId as a String, so the two values are not
     * directly comparable.
     */
    private int cityId;
    private int weatherId;
    private int dayWeatherId;
    private int nightWeatherId;

    private String warnWeather;
    /**
     * WeatherTextFormatter appends the percent unit itself when it shows this value.
     */
    private String currentHumidity;
    private String currentUvIndex;

    /**
     * As with nightTemp, a missing value reads as 0 and cannot be told apart from a real reading
     * of zero.
     */
    private int dayTemp;

    private String iconName;

    /**
     * setAlerts stores the given list reference, so later changes to that DetailList are seen
     * through this field.
     */
    private DetailList alerts;

    public void setAlerts(DetailList value) {
        alerts = value;
    }

    public String getSunriseTime() {
        return sunriseTime;
    }

    public void setSunriseTime(String value) {
        sunriseTime = value;
    }

    public String getSunsetTime() {
        return sunsetTime;
    }

    public void setSunsetTime(String value) {
        sunsetTime = value;
    }

    public String getPressure() {
        return pressure;
    }

    public void setPressure(String value) {
        pressure = value;
    }

    public String getRealFeelTemp() {
        return realFeelTemp;
    }

    public void setRealFeelTemp(String value) {
        realFeelTemp = value;
    }

    public void setRainProbability(String value) {
        rainProbability = value;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String value) {
        visibility = value;
    }

    public String getCurrentWeather() {
        return currentWeather;
    }

    public void setCurrentWeather(String value) {
        currentWeather = value;
    }

    public void setDetailWarnWeather(String value) {
        detailWarnWeather = value;
    }

    public String getCurrentTemp() {
        return currentTemp;
    }

    public void setCurrentTemp(String value) {
        currentTemp = value;
    }

    public void setWarnWeather(String value) {
        warnWeather = value;
    }

    public String getCurrentWindDirect() {
        return currentWindDirect;
    }

    public void setCurrentWindDirect(String value) {
        currentWindDirect = value;
    }

    public String getCurrentWindPower() {
        return currentWindPower;
    }

    public void setCurrentWindPower(String value) {
        currentWindPower = value;
    }

    public String getCurrentHumidity() {
        return currentHumidity;
    }

    public void setCurrentHumidity(String value) {
        currentHumidity = value;
    }

    public void setCurrentUvIndex(String value) {
        currentUvIndex = value;
    }

    public String getCurrentUvDesc() {
        return currentUvDesc;
    }

    public void setCurrentUvDesc(String value) {
        currentUvDesc = value;
    }

    public String getDayWeather() {
        return dayWeather;
    }

    public void setDayWeather(String value) {
        dayWeather = value;
    }

    public int getDayTemp() {
        return dayTemp;
    }

    public void setDayTemp(int dayTemp) {
        this.dayTemp = dayTemp;
    }

    public String getDescription() {
        return description;
    }

    public String getIconName() {
        return iconName;
    }

    public void setNightWeather(String value) {
        nightWeather = value;
    }

    public int getNightTemp() {
        return nightTemp;
    }

    public void setNightTemp(int nightTemp) {
        this.nightTemp = nightTemp;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getWeatherId() {
        return weatherId;
    }

    public void setWeatherId(int weatherId) {
        this.weatherId = weatherId;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setAvgPm25(int value) {
        avgPm25 = value;
    }

    public void setAvgAqi(int avgAqi) {
        this.avgAqi = avgAqi;
    }

    public void setAqiLevel(String aqiLevel) {
        this.aqiLevel = aqiLevel;
    }

    public int getDayWeatherId() {
        return dayWeatherId;
    }

    public void setDayWeatherId(int dayWeatherId) {
        this.dayWeatherId = dayWeatherId;
    }

    public int getNightWeatherId() {
        return nightWeatherId;
    }

    public void setNightWeatherId(int nightWeatherId) {
        this.nightWeatherId = nightWeatherId;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }
}
