/*
 * Carries one city's forecast as plain fields: current conditions, a day and night summary, air
 * quality readings, sun times, an hourly list and advertising links. Accessors store and return
 * values as given, with no checks or conversion. Many measurements are kept as strings, while
 * weather ids, day and night temperatures and averaged air quality are ints. toString builds a
 * one-line dump of most fields, with labels that carry an m prefix and sometimes differ from the
 * field names.
 */
package com.coloros.weather.forecast;

public class WeatherInfo {
    /**
     * Exposed through getUpdateTimeMillis but left out of toString.
     */
    private long updateTimeMillis;
    // time
    private long expireTime;
    private long cacheTime;
    private long fetchTime;

    /**
     * Kept apart from warnWeather; toString prints both.
     */
    private String detailWarnWeather;

    private String currentWeather;
    private String currentTemp;
    private String currentWindDirect;
    private String currentWindPower;
    // current weather index
    private int currentWeatherId;
    private String currentHumidity;
    /**
     * The UV value is an int, while its text description lives in currentUvDesc.
     */
    private int currentUvIndex;
    private String currentUvDesc;

    private String dayWeather;

    /**
     * toString prints this through Object's default toString, since WeatherList does not override
     * it, so the hourly entries themselves do not appear.
     */
    private WeatherList hoursTemp;

    //the time of sunrise
    private String sunriseTime;
    //the time of sunset
    private String sunsetTime;


    // PM10
    private String aqiPm10;
    // SO
    private String aqiSo;
    // O3
    private String aqiO3;
    // NO2
    private String aqiNo2;
    // CO
    private String aqiCo;
    // NO
    private String aqiNo;

    public long getUpdateTimeMillis() {
        return updateTimeMillis;
    }

    public void setUpdateTimeMillis(long updateTimeMillis) {
        this.updateTimeMillis = updateTimeMillis;
    }


    /**
     * set the weatherdata expire time
     * @param expireTime the expire time
     */
    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * set the weatherdata cache time
     * @param cacheTime the cache time
     */
    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    /**
     * set the weatherdata fetch time
     * @param fetchTime the fetch time
     */
    public void setFetchTime(long fetchTime) {
        this.fetchTime = fetchTime;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show in this object.
     */
    public WeatherList getHoursTemp() {
        return hoursTemp;
    }

    /**
     * Stores the reference without copying it.
     */
    public void setHoursTemp(WeatherList hoursTemp) {
        this.hoursTemp = hoursTemp;
    }

    public String getSunriseTime() {
        return sunriseTime;
    }

    public void setSunriseTime(String sunriseTime) {
        this.sunriseTime = sunriseTime;
    }

    /**
     * Pollutant readings are kept as strings; nothing here parses or range-checks them.
     */
    public String getAqiPm10() {
        return aqiPm10;
    }

    public void setAqiPm10(String aqiPm10) {
        this.aqiPm10 = aqiPm10;
    }

    public String getAqiSo() {
        return aqiSo;
    }

    public void setAqiSo(String aqiSo) {
        this.aqiSo = aqiSo;
    }

    public String getAqiO3() {
        return aqiO3;
    }

    public void setAqiO3(String aqiO3) {
        this.aqiO3 = aqiO3;
    }

    public String getAqiNo2() {
        return aqiNo2;
    }

    public void setAqiNo2(String aqiNo2) {
        this.aqiNo2 = aqiNo2;
    }

    /**
     * aqiNo has no getter; toString prints it under the label mAqiNO.
     */
    public void setAqiNo(String aqiNo) {
        this.aqiNo = aqiNo;
    }

    public String getAqiCo() {
        return aqiCo;
    }

    public void setAqiCo(String aqiCo) {
        this.aqiCo = aqiCo;
    }

    public String getSunsetTime() {
        return sunsetTime;
    }

    public void setSunsetTime(String sunsetTime) {
        this.sunsetTime = sunsetTime;
    }


    // Baro
    private String pressure;

    // Sendible temp
    private String realFeelTemp;

    // current rain probability
    private String rainProbability;

    // Visibility
    private String visibility;

    private String warnWeather;

    /**
     * Each link is set and read through its own AdLink accessors, and toString prints all three
     * quoted.
     */
    private String observedAdLink;
    private String sourceAdLink;
    private String dailyAdLink;

    public String getPressure() {
        return pressure;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public String getRealFeelTemp() {
        return realFeelTemp;
    }

    public void setRealFeelTemp(String realFeelTemp) {
        this.realFeelTemp = realFeelTemp;
    }

    /**
     * No getter exists for this field; toString prints it under the label mRainProbatility.
     */
    public void setRainProbability(String rainProbability) {
        this.rainProbability = rainProbability;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public String getCurrentWeather() {
        return currentWeather;
    }

    public void setCurrentWeather(String currentWeather) {
        this.currentWeather = currentWeather;
    }

    public String getDetailWarnWeather() {
        return detailWarnWeather;
    }

    public void setDetailWarnWeather(String detailWarnWeather) {
        this.detailWarnWeather = detailWarnWeather;
    }

    public String getCurrentTemp() {
        return currentTemp;
    }

    public void setCurrentTemp(String currentTemp) {
        this.currentTemp = currentTemp;
    }

    public String getWarnWeather() {
        return warnWeather;
    }

    public void setWarnWeather(String warnWeather) {
        this.warnWeather = warnWeather;
    }

    public String getCurrentWindDirect() {
        return currentWindDirect;
    }

    public void setCurrentWindDirect(String currentWindDirect) {
        this.currentWindDirect = currentWindDirect;
    }

    public String getCurrentWindPower() {
        return currentWindPower;
    }

    public void setCurrentWindPower(String currentWindPower) {
        this.currentWindPower = currentWindPower;
    }

    /**
     * This id is not included in toString, unlike the other weather ids.
     */
    public int getCurrentWeatherId() {
        return currentWeatherId;
    }

    public void setCurrentWeatherId(int currentWeatherId) {
        this.currentWeatherId = currentWeatherId;
    }

    public String getCurrentHumidity() {
        return currentHumidity;
    }

    public void setCurrentHumidity(String currentHumidity) {
        this.currentHumidity = currentHumidity;
    }

    public void setCurrentUvIndex(int currentUvIndex) {
        this.currentUvIndex = currentUvIndex;
    }

    public int getCurrentUvIndex() {
        return currentUvIndex;
    }

    public String getCurrentUvDesc() {
        return currentUvDesc;
    }

    public void setCurrentUvDesc(String currentUvDesc) {
        this.currentUvDesc = currentUvDesc;
    }

    public String getDayWeather() {
        return dayWeather;
    }

    public void setDayWeather(String dayWeather) {
        this.dayWeather = dayWeather;
    }

    /**
     * dayTemp is declared further down with the other day and night fields, which Java allows.
     */
    public int getDayTemp() {
        return dayTemp;
    }

    public void setDayTemp(int dayTemp) {
        this.dayTemp = dayTemp;
    }

    /**
     * nightWeather has no getter; toString prints it as mNightWeather.
     */
    public void setNightWeather(String nightWeather) {
        this.nightWeather = nightWeather;
    }

    public int getNightTemp() {
        return nightTemp;
    }

    public void setNightTemp(int nightTemp) {
        this.nightTemp = nightTemp;
    }

    /**
     * Day and night temperatures are whole numbers, unlike currentTemp, which is text.
     */
    private int dayTemp;

    private String nightWeather;
    private int nightTemp;

    /**
     * toString prints recordId under the label mId.
     */
    private int recordId;
    /**
     * An int here, while the backup record keeps its city id as a long.
     */
    private int cityId;
    private int weatherId;
    // day weather index
    private int dayWeatherId;
    // night weather index
    private int nightWeatherId;
    private int weatherIndex;
    /**
     * Boxed, so it may be null, in which case toString prints null.
     */
    private Long date;

    // AQI
    private int avgPm25;  // PM2.5
    private int avgAqi;   //AQI综合
    private String aqiLevel;  //AQI级别

    public int getCityId() {
        return cityId;
    }

    public void setWeatherId(int weatherId) {
        this.weatherId = weatherId;
    }

    public int getWeatherId() {
        return weatherId;
    }

    /**
     * Accepts null, since the field is a boxed Long.
     */
    public void setDate(Long date) {
        this.date = date;
    }

    public Long getDate() {
        return date;
    }


    public void setAvgPm25(int avgPm25) {
        this.avgPm25 = avgPm25;
    }

    public int getAvgPm25() {
        return avgPm25;
    }

    public void setAvgAqi(int avgAqi) {
        this.avgAqi = avgAqi;
    }

    public int getAvgAqi() {
        return avgAqi;
    }

    public void setAqiLevel(String aqiLevel) {
        this.aqiLevel = aqiLevel;
    }

    public String getAqiLevel() {
        return aqiLevel;
    }

    public void setDayWeatherId(int dayWeatherId) {
        this.dayWeatherId = dayWeatherId;
    }

    public int getDayWeatherId() {
        return dayWeatherId;
    }

    public void setNightWeatherId(int nightWeatherId) {
        this.nightWeatherId = nightWeatherId;
    }

    public void setObservedAdLink(String link) {
        this.observedAdLink = link;
    }

    public String getObservedAdLink() {
        return observedAdLink;
    }

    public void setSourceAdLink(String link) {
        this.sourceAdLink = link;
    }

    public String getSourceAdLink() {
        return this.sourceAdLink;
    }

    public void setDailyAdLink(String link) {
        this.dailyAdLink = link;
    }

    public String getDailyAdLink() {
        return this.dailyAdLink;
    }

    @Override
    public String toString() {
        // Text fields are wrapped in single quotes, and a null one prints as the word null.
        final StringBuilder sb = new StringBuilder("WeatherInfo{");
        sb.append("mId=").append(recordId);
        sb.append(", mCityId=").append(cityId);
        sb.append(", mWeatherId=").append(weatherId);
        sb.append(", mDayWeatherId=").append(dayWeatherId);
        sb.append(", mNightWeatherId=").append(nightWeatherId);
        sb.append(", mWeatherIndex=").append(weatherIndex);
        sb.append(", mDate=").append(date);
        sb.append(", mWarnWeather='").append(warnWeather).append('\'');
        sb.append(", mDetailWarnWeather='").append(detailWarnWeather).append('\'');
        sb.append(", mCurrentWeather='").append(currentWeather).append('\'');
        sb.append(", mCurrentTemp='").append(currentTemp).append('\'');
        sb.append(", mCurrentWindDirect='").append(currentWindDirect).append('\'');
        sb.append(", mCurrentWindPower='").append(currentWindPower).append('\'');
        sb.append(", mCurrentHumidity='").append(currentHumidity).append('\'');
        // The UV index is an int but is quoted like the text fields.
        sb.append(", mCurrentUvIndex='").append(currentUvIndex).append('\'');
        sb.append(", mCurrentUvDesc='").append(currentUvDesc).append('\'');
        sb.append(", mDayWeather='").append(dayWeather).append('\'');
        sb.append(", mDayTemp=").append(dayTemp);
        sb.append(", mNightWeather='").append(nightWeather).append('\'');
        sb.append(", mNightTemp=").append(nightTemp);
        sb.append(", mPressure='").append(pressure).append('\'');
        sb.append(", mRealFeelTemp='").append(realFeelTemp).append('\'');
        sb.append(", mRainProbatility='").append(rainProbability).append('\'');
        sb.append(", mVisibility='").append(visibility).append('\'');
        sb.append(", mObservedAdLink='").append(observedAdLink).append('\'');
        sb.append(", mSourceAdLink='").append(sourceAdLink).append('\'');
        sb.append(", mDailyAdLink='").append(dailyAdLink).append('\'');
        sb.append(", mSunriseTime='").append(sunriseTime).append('\'');
        sb.append(", mSunsetTime='").append(sunsetTime).append('\'');
        sb.append(", mAvgPm25=").append(avgPm25);
        sb.append(", mAvgAqi=").append(avgAqi);
        sb.append(", mAqiLevel='").append(aqiLevel).append('\'');
        sb.append(", mAqiCO='").append(aqiCo).append('\'');
        sb.append(", mAqiNO='").append(aqiNo).append('\'');
        sb.append(", mAqiNO2='").append(aqiNo2).append('\'');
        sb.append(", mAqiO3='").append(aqiO3).append('\'');
        sb.append(", mAqiSO='").append(aqiSo).append('\'');
        sb.append(", mAqiPm10='").append(aqiPm10).append('\'');
        // Appended through String.valueOf, so a null list prints as null.
        sb.append(", mHoursTemp=").append(hoursTemp);
        sb.append('}');
        return sb.toString();
    }

}
