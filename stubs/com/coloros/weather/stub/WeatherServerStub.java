/*
 * Stand-in for the weather servers the app reaches, which can't be had here: the China weather file
 * server (http://i1|i2.weather-cdn.example/chinaWeather/smChinaWeathersGz/<date><hour>/
 * <city>-<date><hour>.json.gz, a gzipped JSON file), AccuWeather (http://api.accuweather.com/
 * forecasts/v1/daily/10day/<key>, https://api.accuweather.com/currentconditions/v1/<key>.json,
 * /alerts/v1/<key>.json and /locations/v1/cities/geoposition/search.json?q=<lat>,<lon>) and the
 * city id lookup (POST https://weather-api.example/weather/get_cityId). It listens where those names
 * resolve (the tests' hosts files point them at this machine), HTTP on port 80 and HTTPS on port 443,
 * so it needs root; its HTTPS key pair is stubs/weather-servers.p12, the JVM's key store and trust
 * store (javax.net.ssl.* in pom.xml's argLine). It answers from the per-city data it holds; a city
 * it does not hold gets 404. Run alone:
 *   java -Djdk.net.hosts.file=src/test/resources/hosts1 -Djavax.net.ssl.keyStore=stubs/weather-servers.p12
 *     -Djavax.net.ssl.keyStorePassword=weatherstub -cp target/classes:<android-all jar>
 *     com.coloros.weather.stub.WeatherServerStub
 */
package com.coloros.weather.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLContext;

public class WeatherServerStub {
    private static final Pattern CHINA_PATH =
            Pattern.compile("/chinaWeather/smChinaWeathersGz/(\\d{8})(\\d{2})/(\\w+)-\\d{10}\\.json\\.gz");
    private static final Pattern ACCU_PATH =
            Pattern.compile("/(forecasts/v1/daily/10day|currentconditions/v1|alerts/v1)/(\\w+)(\\.json)?");

    /** One held city: where it is, and its weather for today; later days shift the temperatures a little. */
    static class City {
        final String nameZh;
        final String nameEn;
        final String areaZh;
        final String areaEn;
        final String country;
        final double latitude;
        final double longitude;
        final int gmtOffset;
        String dayWeather;
        String nightWeather;
        int high;
        int low;
        int accuIcon;
        String warnName;
        String warnText;

        City(String nameZh, String nameEn, String areaZh, String areaEn, String country,
             double latitude, double longitude, int gmtOffset) {
            this.nameZh = nameZh;
            this.nameEn = nameEn;
            this.areaZh = areaZh;
            this.areaEn = areaEn;
            this.country = country;
            this.latitude = latitude;
            this.longitude = longitude;
            this.gmtOffset = gmtOffset;
        }

        /** Temperatures in Celsius for China cities, in Fahrenheit for AccuWeather's. */
        City weather(String dayWeather, String nightWeather, int high, int low, int accuIcon) {
            this.dayWeather = dayWeather;
            this.nightWeather = nightWeather;
            this.high = high;
            this.low = low;
            this.accuIcon = accuIcon;
            return this;
        }

        City warn(String warnName, String warnText) {
            this.warnName = warnName;
            this.warnText = warnText;
            return this;
        }
    }

    private final Map<String, City> cities = new LinkedHashMap<>();
    private final HttpServer http;
    private final HttpsServer https;
    private volatile int failStatus = 0;
    private volatile boolean brokenBody = false;

    public WeatherServerStub() throws IOException, NoSuchAlgorithmException {
        cities.put("101010100", new City("北京", "Beijing", "北京市", "Beijing", "CN", 39.90, 116.41, 8)
                .weather("晴", "多云", 12, 2, 1));
        cities.put("101020100", new City("上海", "Shanghai", "上海市", "Shanghai", "CN", 31.23, 121.47, 8)
                .weather("小雨", "阴", 15, 9, 12).warn("大风蓝色预警", "上海市气象台发布大风蓝色预警"));
        cities.put("328328", new City("伦敦", "London", "英格兰", "England", "GB", 51.51, -0.13, 0)
                .weather("Showers", "Cloudy", 50, 41, 12));
        cities.put("349727", new City("纽约", "New York", "纽约州", "New York", "US", 40.71, -74.01, -5)
                .weather("Sunny", "Clear", 59, 46, 1).warn("Wind Advisory", "Wind Advisory until 6 PM"));
        InetAddress address = InetAddress.getByName("api.accuweather.com");
        http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            // Both servers send every path to handle, which never looks at the Host header, so
            // each host name that resolves here gets the same answers; the real China file server
            // and AccuWeather are separate hosts that each serve only their own paths.
            server.createContext("/", this::handle);
            server.start();
        }
    }

    /** Answers every request with this HTTP status (0: serve normally). */
    public void setFailStatus(int status) {
        failStatus = status;
    }

    /** Answers with a body that is not the expected JSON. */
    public void setBrokenBody(boolean broken) {
        brokenBody = broken;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Only the language and q parameters are ever read; AccuWeather requires an apikey on each
        // request, but this stub never checks it, so a missing or wrong key still gets data.
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        int status = 404;
        byte[] body = new byte[0];
        try {
            Matcher china = CHINA_PATH.matcher(path);
            Matcher accu = ACCU_PATH.matcher(path);
            Object answer = null;
            if (failStatus != 0) {
                status = failStatus;
            } else if (china.matches() && cities.containsKey(china.group(3))) {
                String text = brokenBody ? "<html>busy</html>" : chinaWeather(cities.get(china.group(3)), china.group(1)).toString();
                body = gzip(text.getBytes(StandardCharsets.UTF_8));
                exchange.getResponseHeaders().set("Content-Type", "application/x-gzip");
                status = 200;
            } else if (accu.matches() && cities.containsKey(accu.group(2))) {
                City city = cities.get(accu.group(2));
                boolean zh = String.valueOf(query.get("language")).startsWith("zh");
                answer = accu.group(1).startsWith("forecasts") ? accuDaily(city, accu.group(2))
                        : accu.group(1).startsWith("current") ? accuCurrent(city, accu.group(2), zh) : accuAlerts(city);
            } else if (path.equals("/locations/v1/cities/geoposition/search.json") && query.containsKey("q")) {
                String[] position = query.get("q").split(",");
                answer = geoposition(Double.parseDouble(position[0]), Double.parseDouble(position[1]),
                        String.valueOf(query.get("language")).startsWith("zh"));
            } else if (path.equals("/weather/get_cityId") && "POST".equals(exchange.getRequestMethod())) {
                answer = cityId(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            if (answer != null) {
                body = (brokenBody ? "{\"Code\":" : answer.toString()).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                status = 200;
            }
        } catch (JSONException | ParseException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
            status = 400;
        }
        exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    /** The China file: info.days (7 from the file's date), info.current, info.warn, info.hours. */
    private static JSONObject chinaWeather(City city, String date) throws JSONException, ParseException {
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat hourFormat = new SimpleDateFormat("yyyy-MM-dd HH:00:00");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dayFormat.parse(date));
        JSONArray days = new JSONArray();
        for (int i = 0; i < 7; i++) {
            days.put(new JSONObject().put("date", dayFormat.format(calendar.getTime()))
                    .put("day_weather", i % 2 == 0 ? city.dayWeather : city.nightWeather).put("day_temp", city.high + i % 3)
                    .put("night_weather", city.nightWeather).put("night_temp", city.low + i % 3)
                    .put("sunrise", "06:30:00").put("sunset", "18:10:00"));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        JSONObject info = new JSONObject().put("days", days);
        info.put("current", new JSONObject().put("weather", city.dayWeather).put("temp", city.high - 2)
                .put("wind_direction", "北风").put("wind_power", "3级").put("humidity", "40")
                .put("uv", "中等").put("aqi", "75").put("avg_pm25", "52").put("body_temp", city.high - 3)
                .put("pressure", "1012").put("visibility", "9000"));
        if (city.warnName != null) {
            info.put("warn", new JSONObject().put("warn_name", city.warnName).put("warn_text", city.warnText));
        }
        JSONArray hours = new JSONArray();
        calendar.setTime(dayFormat.parse(date));
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        for (int i = 0; i < 6; i++) {
            hours.put(new JSONObject().put("time", hourFormat.format(calendar.getTime()))
                    .put("temp", city.low + i).put("weather", city.dayWeather).put("pcpratio", 10 * i));
            calendar.add(Calendar.HOUR_OF_DAY, 1);
        }
        info.put("hours", hours);
        return new JSONObject().put("info", info);
    }

    /** AccuWeather DailyForecasts: 10 days from today (UTC), temperatures in Fahrenheit. */
    private static JSONObject accuDaily(City city, String key) throws JSONException {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.set(Calendar.HOUR_OF_DAY, 7);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long firstDay = calendar.getTimeInMillis() / 1000;
        JSONArray days = new JSONArray();
        for (int i = 0; i < 10; i++) {
            long epoch = firstDay + i * 86400L;
            days.put(new JSONObject().put("EpochDate", epoch)
                    .put("Temperature", new JSONObject()
                            .put("Maximum", new JSONObject().put("Value", city.high + i % 3).put("Unit", "F"))
                            .put("Minimum", new JSONObject().put("Value", city.low + i % 3).put("Unit", "F")))
                    .put("Day", new JSONObject().put("Icon", city.accuIcon).put("IconPhrase", city.dayWeather)
                            .put("RainProbability", 10 * (i % 4)))
                    .put("Night", new JSONObject().put("Icon", city.accuIcon + 32).put("IconPhrase", city.nightWeather))
                    .put("Sun", new JSONObject().put("EpochRise", epoch - 3600).put("EpochSet", epoch + 36000))
                    .put("MobileLink", "http://m.accuweather.com/en/" + key + "/daily-weather-forecast?day=" + (i + 1))
                    .put("AirAndPollen", new JSONArray().put(new JSONObject().put("Name", "AirQuality").put("Value", 32.5))));
        }
        // Only DailyForecasts is returned, whereas AccuWeather's daily forecast also carries a
        // Headline object beside it.
        return new JSONObject().put("DailyForecasts", days);
    }

    /** AccuWeather current conditions, metric, as a one-element array; the daily values 2°F lower. */
    private static JSONArray accuCurrent(City city, String key, boolean zh) throws JSONException {
        // Temperature, RealFeelTemperature, wind Speed, Pressure and Visibility carry only a
        // Metric value here, whereas AccuWeather's current conditions give both Metric and
        // Imperial for each.
        return new JSONArray().put(new JSONObject().put("WeatherIcon", city.accuIcon).put("WeatherText", city.dayWeather)
                .put("Temperature", metric(celsius(city.high - 2), "C"))
                .put("RealFeelTemperature", metric(celsius(city.high - 4), "C"))
                .put("RelativeHumidity", 40 + city.low % 50)
                .put("Wind", new JSONObject()
                        .put("Direction", new JSONObject().put("Localized", zh ? "西" : "W").put("English", "W"))
                        .put("Speed", metric(5.0 + city.accuIcon, "km/h")))
                .put("UVIndexText", city.high > 70 ? (zh ? "强" : "High") : (zh ? "弱" : "Low"))
                .put("Pressure", metric(1012, "mb"))
                .put("Visibility", metric(city.accuIcon > 10 ? 9.7 : 16.1, "km"))
                .put("MobileLink", "http://m.accuweather.com/en/" + key + "/current-weather"));
    }

    private static JSONObject metric(double value, String unit) throws JSONException {
        return new JSONObject().put("Metric", new JSONObject().put("Value", value).put("Unit", unit));
    }

    private static double celsius(int fahrenheit) {
        return Math.round((fahrenheit - 32) * 50 / 9.0) / 10.0;
    }

    /** AccuWeather alerts: the held warning, or none. */
    private static JSONArray accuAlerts(City city) throws JSONException {
        JSONArray alerts = new JSONArray();
        if (city.warnName != null) {
            alerts.put(new JSONObject().put("Color", new JSONObject().put("Hex", "#FFA500"))
                    .put("Description", new JSONObject().put("Localized", city.warnName).put("English", city.warnName))
                    .put("Area", new JSONArray().put(new JSONObject().put("Summary", city.warnText))));
        }
        return alerts;
    }

    /** AccuWeather geoposition search: the held city nearest to the position. */
    private JSONObject geoposition(double latitude, double longitude, boolean zh) throws JSONException {
        String key = null;
        double best = Double.MAX_VALUE;
        for (Map.Entry<String, City> entry : cities.entrySet()) {
            double dLat = entry.getValue().latitude - latitude;
            double dLon = entry.getValue().longitude - longitude;
            if (dLat * dLat + dLon * dLon < best) {
                best = dLat * dLat + dLon * dLon;
                key = entry.getKey();
            }
        }
        City city = cities.get(key);
        Locale country = new Locale("", city.country);
        return new JSONObject().put("Key", key).put("LocalizedName", zh ? city.nameZh : city.nameEn)
                .put("EnglishName", city.nameEn)
                .put("AdministrativeArea", new JSONObject().put("LocalizedName", zh ? city.areaZh : city.areaEn)
                        .put("EnglishName", city.areaEn))
                .put("SupplementalAdminAreas", new JSONArray())
                .put("TimeZone", new JSONObject().put("GmtOffset", city.gmtOffset))
                .put("Country", new JSONObject().put("ID", city.country)
                        .put("LocalizedName", country.getDisplayCountry(zh ? Locale.CHINESE : Locale.ENGLISH))
                        .put("EnglishName", country.getDisplayCountry(Locale.ENGLISH)));
    }

    /** The city id lookup: the held city one of the posted names starts with, else city id 0. */
    private JSONObject cityId(JSONObject request) throws JSONException {
        String locality = request.optString("locality");
        JSONObject answer = new JSONObject().put("cityId", 0).put("attachCityId", 0).put("locality", locality)
                .put("subLocalityCn", "").put("subLocalityEn", "").put("subLocalityXCn", "");
        for (Map.Entry<String, City> entry : cities.entrySet()) {
            City city = entry.getValue();
            for (String name : new String[]{locality, request.optString("subLocality"), request.optString("cityInfoStr")}) {
                if (!name.isEmpty() && (name.startsWith(city.nameZh) || name.toLowerCase(Locale.ROOT)
                        .startsWith(city.nameEn.toLowerCase(Locale.ROOT)))) {
                    return answer.put("cityId", Long.parseLong(entry.getKey())).put("subLocalityCn", city.nameZh)
                            .put("subLocalityEn", city.nameEn).put("subLocalityXCn", city.nameZh);
                }
            }
        }
        return answer;
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(data);
        }
        return bytes.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        new WeatherServerStub();
        System.out.println("Weather server stand-in on " + InetAddress.getByName("api.accuweather.com") + ", ports 80 and 443");
    }
}
