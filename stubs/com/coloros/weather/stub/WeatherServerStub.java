/*
 * Stand-in for the weather servers the app downloads from, which can't be had here: the China
 * weather file server (http://i1|i2.weather-cdn.example/chinaWeather/smChinaWeathersGz/<date><hour>/
 * <city>-<date><hour>.json.gz, a gzipped JSON file) and the AccuWeather daily forecast
 * (http://api.accuweather.com/forecasts/v1/daily/10day/<locationKey>). The app reaches it as its
 * HTTP proxy (android.net.Proxy reads the http.proxyHost / http.proxyPort properties), so the
 * request line carries the full URL and the server answers by the city in it, from the per-city
 * data it holds; a city it does not hold gets 404. Run alone:
 *   java -cp target/classes:<android-all jar> com.coloros.weather.stub.WeatherServerStub [port]
 */
package com.coloros.weather.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class WeatherServerStub {
    private static final Pattern CHINA_PATH =
            Pattern.compile("/chinaWeather/smChinaWeathersGz/(\\d{8})(\\d{2})/(\\w+)-\\d{10}\\.json\\.gz");
    private static final Pattern ACCU_DAILY_PATH = Pattern.compile("/forecasts/v1/daily/10day/(\\w+)");

    /** One held city: its weather for today; later days shift the temperatures a little. */
    public static class City {
        final String dayWeather;
        final String nightWeather;
        final int high;
        final int low;
        final int accuIcon;
        final String warnName;
        final String warnText;

        public City(String dayWeather, String nightWeather, int high, int low, int accuIcon,
                    String warnName, String warnText) {
            this.dayWeather = dayWeather;
            this.nightWeather = nightWeather;
            this.high = high;
            this.low = low;
            this.accuIcon = accuIcon;
            this.warnName = warnName;
            this.warnText = warnText;
        }
    }

    private final Map<String, City> chinaCities = new LinkedHashMap<>();
    private final Map<String, City> accuCities = new LinkedHashMap<>();
    private final HttpServer server;
    private volatile int failStatus = 0;
    private volatile boolean brokenBody = false;

    public WeatherServerStub(int port) throws IOException {
        chinaCities.put("101010100", new City("晴", "多云", 12, 2, 1, null, null));
        chinaCities.put("101020100", new City("小雨", "阴", 15, 9, 12, "大风蓝色预警", "上海市气象台发布大风蓝色预警"));
        accuCities.put("328328", new City("Showers", "Cloudy", 50, 41, 12, null, null));
        accuCities.put("349727", new City("Sunny", "Clear", 59, 46, 1, null, null));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Points this JVM's HTTP proxy setting, which android.net.Proxy reads, at the server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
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
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 404;
        byte[] body = new byte[0];
        try {
            Matcher china = CHINA_PATH.matcher(path);
            Matcher accu = ACCU_DAILY_PATH.matcher(path);
            if (failStatus != 0) {
                status = failStatus;
            } else if (china.matches() && chinaCities.containsKey(china.group(3))) {
                String text = brokenBody ? "<html>busy</html>" : chinaWeather(chinaCities.get(china.group(3)), china.group(1)).toString();
                body = gzip(text.getBytes(StandardCharsets.UTF_8));
                exchange.getResponseHeaders().set("Content-Type", "application/x-gzip");
                status = 200;
            } else if (accu.matches() && accuCities.containsKey(accu.group(1))) {
                String text = brokenBody ? "{\"Code\":" : accuDaily(accuCities.get(accu.group(1)), accu.group(1)).toString();
                body = text.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                status = 200;
            }
        } catch (JSONException | ParseException e) {
            status = 500;
        }
        exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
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
        return new JSONObject().put("DailyForecasts", days);
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(data);
        }
        return bytes.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        WeatherServerStub stub = new WeatherServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Weather server stand-in on 127.0.0.1:" + stub.getPort());
    }
}
