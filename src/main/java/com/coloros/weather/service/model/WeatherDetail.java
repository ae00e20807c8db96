package com.coloros.weather.service.model;

/**
 * Holder for one forecast or observation. Most readings are kept as strings as received, so
 * callers parse them.
 */
public class WeatherDetail {
    private String condition;
    private String humidity;
    private String windSpeed;
    private String uvIndex;
    private String moonPhase;
    private String temperature;
    private String pressure;
    private String description;
    private String aqi;
    private String pm25;
    private String dewPoint;
    private String warning;
    private String windDirection;
    private String feelsLike;
    private String aqiLevel;

    /**
     * timestamp is boxed so it stays null until set. The int fields default to 0, so an unset int
     * cannot be told apart from a real 0.
     */
    private Long timestamp;
    private int sortOrder;
    private int flags;
    private String sourceName;
    private String sourceUrl;
    private int windScale;
    private int humidityPercent;
    private int cloudCover;
    private int precipitation;
    private int airQualityIndex;

    private String visibility;
    private String sunrise;
    private String sunset;

    private int windLevel;

    private String iconName;

    /**
     * Alert rows for this entry. It stays null until setAlerts is called.
     */
    private DetailList alerts;

    public void setAlerts(DetailList value) {
        alerts = value;
    }

    public String getPm25() {
        return pm25;
    }

    public void setPm25(String value) {
        pm25 = value;
    }

    public String getAqi() {
        return aqi;
    }

    public void setAqi(String value) {
        aqi = value;
    }

    public String getUvIndex() {
        return uvIndex;
    }

    public void setUvIndex(String value) {
        uvIndex = value;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String value) {
        humidity = value;
    }

    public void setWindSpeed(String value) {
        windSpeed = value;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(String value) {
        windDirection = value;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String value) {
        temperature = value;
    }

    public void setFeelsLike(String value) {
        feelsLike = value;
    }

    public String getDewPoint() {
        return dewPoint;
    }

    public void setDewPoint(String value) {
        dewPoint = value;
    }

    public void setVisibility(String value) {
        visibility = value;
    }

    public String getPressure() {
        return pressure;
    }

    public void setPressure(String value) {
        pressure = value;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String value) {
        condition = value;
    }

    public String getSunrise() {
        return sunrise;
    }

    public void setSunrise(String value) {
        sunrise = value;
    }

    public void setSunset(String value) {
        sunset = value;
    }

    public String getMoonPhase() {
        return moonPhase;
    }

    public void setMoonPhase(String value) {
        moonPhase = value;
    }

    public String getWarning() {
        return warning;
    }

    public void setWarning(String value) {
        warning = value;
    }

    public int getWindLevel() {
        return windLevel;
    }

    public void setWindLevel(int windLevel) {
        this.windLevel = windLevel;
    }

    public String getDescription() {
        return description;
    }

    public String getIconName() {
        return iconName;
    }

    public void setAqiLevel(String value) {
        aqiLevel = value;
    }

    public int getWindScale() {
        return windScale;
    }

    public void setWindScale(int windScale) {
        this.windScale = windScale;
    }

    public int getHumidityPercent() {
        return humidityPercent;
    }

    public void setHumidityPercent(int humidityPercent) {
        this.humidityPercent = humidityPercent;
    }

    public int getCloudCover() {
        return cloudCover;
    }

    public void setCloudCover(int cloudCover) {
        this.cloudCover = cloudCover;
    }

    /**
     * May return null when no timestamp was set. Unboxing it into a long would then throw.
     */
    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSortOrder(int value) {
        sortOrder = value;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public int getPrecipitation() {
        return precipitation;
    }

    public void setPrecipitation(int precipitation) {
        this.precipitation = precipitation;
    }

    public int getAirQualityIndex() {
        return airQualityIndex;
    }

    public void setAirQualityIndex(int airQualityIndex) {
        this.airQualityIndex = airQualityIndex;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }
}
