/*
 * Performs a blocking HTTP GET that asks for a gzip body, always decompresses it and returns it as
 * a UTF-8 string. httpGet opens the connection, either directly or through the system default
 * proxy, checks for status 200 and hands the stream to readGzipString. Every failure path,
 * including a non-200 status, ends in null, and the stream and connection are released in finally.
 */
package com.coloros.weather.util;

import android.net.Proxy;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpException;

public class HttpUtil {
    /**
     * Copies the stream into memory in 1 KB chunks and decodes the whole buffer as UTF-8 only at
     * the end, so a multi-byte character split across chunks is still decoded whole. Returns null
     * for a null stream or any read error.
     */
    private static String readGzipString(final GZIPInputStream is) {
        String result = null;
        if (is != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            try {
                while ((len = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                result = baos.toString("utf-8");
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    public static String httpGet(final String strUrl) {
        HttpURLConnection httpConn = null;
        InputStream is = null;
        String json = null;
        try {
            URL url = new URL(strUrl);
            // The proxy branch is taken only when the platform reports a default proxy host, and
            // only that branch sets the Accept-Charset header.
            String proxyHost = Proxy.getDefaultHost();
            if (proxyHost != null) {
                int proxyPort = Proxy.getDefaultPort();
                if (proxyHost != null) {
                    java.net.Proxy proxyObj = new java.net.Proxy(java.net.Proxy.Type.HTTP,
                            new InetSocketAddress(proxyHost, proxyPort));
                    httpConn = (HttpURLConnection) url.openConnection(proxyObj);
                }
                httpConn.setRequestProperty("Accept-Charset", "utf-8");
            } else {
                httpConn = (HttpURLConnection) url.openConnection();
            }
            httpConn.setRequestMethod("GET");
            // The connect timeout is 40 s and the read timeout is 60 s; if either expires,
            // SocketTimeoutException is thrown and handled below by returning null.
            httpConn.setConnectTimeout(40000);
            httpConn.setReadTimeout(60000);
            httpConn.addRequestProperty("Accept-Encoding", "gzip");
            if (HttpURLConnection.HTTP_OK == httpConn.getResponseCode()) {
                is = httpConn.getInputStream();
                GZIPInputStream gis = null;
                if (is != null) {
                    // The body is always treated as gzip. A server that ignores Accept-Encoding
                    // and sends plain bytes makes this constructor throw an IOException, which the
                    // generic catch turns into null.
                    gis = new GZIPInputStream(is);
                    json = readGzipString(gis);
                }
            } else {
                Log.e("NetworkService", "conn.getResponseCode():" + httpConn.getResponseCode());
                throw new HttpException();
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return null;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        return json;
    }

}
