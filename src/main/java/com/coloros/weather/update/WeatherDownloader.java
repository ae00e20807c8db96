/*
 * Downloads a forecast over HTTP and converts the body into DayWeather objects. downloadWeather
 * opens the connection, going through the system default proxy when one is set, and sets the
 * headers and timeouts. It requires a 200 response, wraps the body in a GZIPInputStream when the
 * URL prefix or the Content-Encoding calls for it, and hands the stream to parseWeather.
 * parseWeather picks a handler by isCnWeather, collects its forecasts and closes the stream.
 * Ordinary exceptions are logged and become a null result.
 */
package com.coloros.weather.update;

import android.net.Proxy;

import com.coloros.weather.service.logic.weather.DayWeather;
import com.coloros.weather.service.util2.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpException;

public class WeatherDownloader {
    /**
     * Returns the handler's forecasts. If parsing throws an exception, forecastList stays null and
     * the stream is still closed.
     */
    public static List<DayWeather> parseWeather(String sourceId, boolean isCnWeather, InputStream source, String timeZoneId) {
        ForecastListHandler handler;
        List<DayWeather> forecastList = null;
        if (isCnWeather) {
            handler = new ChinaWeatherHandler();
        } else {
            handler = new AccuWeatherHandler(sourceId, timeZoneId);
        }
        try {
            if (isCnWeather) {
                ((ChinaWeatherHandler) handler).parseStream(source);
            } else {
                ((AccuWeatherHandler) handler).parseStream(source);
            }
            forecastList = handler.getForecasts();
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (source != null) {
                try {
                    source.close();
                } catch (IOException ignored) {
                }
            }
        } catch (Throwable th) {
            if (source != null) {
                try {
                    source.close();
                } catch (IOException ignored) {
                    throw th;
                }
            }
            throw th;
        }
        return forecastList;
    }

    /**
     * Returns null on a non-200 status, a timeout, an unknown host or any other exception; the
     * stream and connection are released on each of these paths.
     */
    public static List<DayWeather> downloadWeather(String fetchUrl, String sourceId, boolean isCnWeather, String timeZoneId) {
        HttpURLConnection connection = null;
        InputStream iSource = null;
        try {
            URL url = new URL(fetchUrl);
            // Proxy.getDefaultHost returns the system HTTP proxy host, or null when none is
            // configured.
            String proxyHost = Proxy.getDefaultHost();
            if (proxyHost == null) {
                connection = (HttpURLConnection) url.openConnection();
            } else {
                int proxyPort = Proxy.getDefaultPort();
                if (proxyHost != null) {
                    connection = (HttpURLConnection) url.openConnection(new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
                }
            }
            connection.setRequestProperty("Accept-Charset", "GB2312");
            connection.setRequestMethod("GET");
            // The connect timeout is 40 seconds and the read timeout is 60 seconds.
            connection.setConnectTimeout(40000);
            connection.setReadTimeout(60000);
            // Gzip is requested only for this one URL prefix. The prefixes checked below are
            // decoded as gzip whatever the response header says.
            if (fetchUrl.startsWith("http://world.weather-host.example/weather_world/worldWeather_new/")) {
                connection.addRequestProperty("Accept-Encoding", "gzip");
            }
            // The HttpException is caught by the generic catch below, so a non-200 status results
            // in null.
            if (HttpURLConnection.HTTP_OK != connection.getResponseCode()) {
                throw new HttpException();
            }
            // The stream is only closed by this method once it has been fully set up
            InputStream responseStream = connection.getInputStream();
            // The body is decompressed when the URL matches one of three fixed prefixes or when
            // the Content-Encoding header contains "gzip".
            if (fetchUrl.startsWith("http://cn.weather-host.example/chinaWeather/gz/") || isGzipEncoding(connection.getContentEncoding()) || fetchUrl.startsWith("http://i1.weather-cdn.example/chinaWeather/smChinaWeathersGz/") || fetchUrl.startsWith("http://i2.weather-cdn.example/chinaWeather/smChinaWeathersGz/")) {
                LogUtils.debug("ParseWeahterInfoService", "GZIPInputStream");
                responseStream = new GZIPInputStream(responseStream);
            }
            iSource = responseStream;
            // parseWeather closes the stream itself, so the close below is a second close of the
            // same stream.
            List<DayWeather> list = iSource != null ? parseWeather(sourceId, isCnWeather, iSource, timeZoneId) : null;
            if (iSource != null) {
                try {
                    iSource.close();
                } catch (IOException e) {
                    LogUtils.warn("ParseWeahterInfoService", "iSource.close IOException");
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            return list;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
            if (iSource != null) {
                try {
                    iSource.close();
                } catch (IOException e) {
                    LogUtils.warn("ParseWeahterInfoService", "iSource.close IOException");
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            throw th;
        }
        // Reached only after a caught exception. iSource is still null if the failure happened
        // before the body stream was obtained.
        if (iSource != null) {
            try {
                iSource.close();
            } catch (IOException e) {
                LogUtils.warn("ParseWeahterInfoService", "iSource.close IOException");
            }
        }
        if (connection != null) {
            connection.disconnect();
        }
        return null;
    }

    /**
     * Uses a substring test, so any header value containing "gzip" matches; null gives false.
     */
    private static boolean isGzipEncoding(String contentEncoding) {
        if (contentEncoding == null || !contentEncoding.contains("gzip")) {
            return false;
        }
        return true;
    }
}
