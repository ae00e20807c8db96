/*
 * Performs blocking HTTP GET and JSON POST requests and returns the response body as a UTF-8
 * string, or null on any failure. Both public methods route through the platform's default proxy
 * when one is set, apply the same 40 s connect and 60 s read timeouts, accept only status 200, and
 * pass the input stream to readStream for decoding. Neither method throws: every exception is
 * printed and swallowed. The finally blocks close the streams and disconnect, so the socket is
 * released whether the request succeeds or fails.
 */
package com.coloros.weather.service.network;

import android.net.Proxy;
import android.net.Uri;

import com.coloros.weather.service.util2.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.HttpException;

public class NetworkHelper {
    public static String httpGet(String url) {
        InputStream is = null;
        HttpURLConnection conn = null;
        String responseBody = null;
        try {
            URL httpUrl = new URL(url);
            // This is the system-wide proxy host, or null when none is set; only the proxied path
            // adds the Accept-Charset header.
            String proxyHost = Proxy.getDefaultHost();
            if (proxyHost != null) {
                int proxyPort = Proxy.getDefaultPort();
                java.net.Proxy proxy = null;
                if (proxyHost != null) {
                    proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
                    conn = (HttpURLConnection) httpUrl.openConnection(proxy);
                }
                conn.setRequestProperty("Accept-Charset", "GB2312");
            } else {
                conn = (HttpURLConnection) httpUrl.openConnection();
            }
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(40000);
            conn.setReadTimeout(60000);
            // Only URLs that begin with this exact prefix ask for gzip; every other URL leaves
            // Accept-Encoding to the connection's defaults.
            if (url.startsWith("http://world-weather.example/weather_world/worldWeather_new/")) {
                conn.addRequestProperty("Accept-Encoding", "gzip");
            }
            // getResponseCode sends the request. Any status other than 200, such as 204 or 304,
            // throws HttpException, so the generic catch leaves the result null.
            if (HttpURLConnection.HTTP_OK != conn.getResponseCode()) {
                throw new HttpException();
            } else {
                is = conn.getInputStream();
            }
            if (is != null) {
                responseBody = readStream(is);
            }
        } catch (SocketTimeoutException exception) {
            // All three handlers behave the same, so a caller gets null for a timeout, an
            // unresolved host or a bad status and cannot tell them apart.
            exception.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return responseBody;
    }

    public static String httpPost(String url, String params) {
        InputStream is = null;
        OutputStreamWriter wr = null;
        HttpURLConnection conn = null;
        String responseBody = null;
        try {
            // Unlike httpGet, this method percent-decodes the URL before parsing it, so %20
            // becomes a space before URL sees it.
            URL httpUrl = new URL(Uri.decode(url));
            String proxyHost = Proxy.getDefaultHost();
            if (proxyHost != null) {
                int proxyPort = Proxy.getDefaultPort();
                java.net.Proxy proxy = null;
                if (proxyHost != null) {
                    proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
                    conn = (HttpURLConnection) httpUrl.openConnection(proxy);
                }
                conn.setRequestProperty("Accept-Charset", "GB2312");
            } else {
                conn = (HttpURLConnection) httpUrl.openConnection();
            }
            LogUtils.debug("NetWorkHelper", "openConnection");
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(40000);
            conn.setReadTimeout(60000);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setUseCaches(false);
            // Output must be enabled before connect(); otherwise getOutputStream fails with a
            // ProtocolException.
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.connect();
            wr = new OutputStreamWriter(conn.getOutputStream());
            LogUtils.debug("NetWorkHelper", "params" + " " + params);
            wr.write(params);
            // Flushing pushes the writer's buffered characters into the connection before
            // getResponseCode reads the reply; without it the body could be sent short or empty.
            wr.flush();
            int responseCode = conn.getResponseCode();
            LogUtils.info("NetWorkHelper", "code = " + responseCode);
            if (HttpURLConnection.HTTP_OK != responseCode) {
                throw new HttpException();
            } else {
                is = conn.getInputStream();
            }
            if (is != null) {
                responseBody = readStream(is);
            }
        } catch (SocketTimeoutException exception) {
            exception.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (wr != null) {
                try {
                    wr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return responseBody;
    }

    /**
     * Reads the stream to its end in 1024-byte chunks. For example, a 2500-byte body takes at
     * least three reads (1024, 1024, 452). All bytes are then decoded as UTF-8 at once, so a
     * multi-byte character split across chunks stays intact. Returns null for a null stream, or on
     * an IOException, in which case any bytes already read are dropped.
     */
    private static String readStream(InputStream is) {
        String responseBody = null;
        if (is != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            try {
                while ((len = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                responseBody = new String(bos.toString("utf-8"));
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return responseBody;
    }
}
