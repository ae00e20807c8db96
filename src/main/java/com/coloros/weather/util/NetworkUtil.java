/*
 * Classifies device connectivity into integer states by combining platform connectivity and
 * telephony queries with HTTP probes. getNetworkStatus picks a branch from airplane mode, Wi-Fi
 * and SIM presence. On Wi-Fi it calls probeNetwork, which can first fetch a caller URL through
 * isNetworkOkByUri and then tries the probeUrls list in order through getProbeResponseCode.
 * isNetworkOkByUri compares the response body with the Wi-Fi gateway and own address to detect an
 * intercepting page.
 */
package com.coloros.weather.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.coloros.weather.exp.ExpFeatureUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class NetworkUtil {
    /**
     * Filled once at class load; the list order is the order in which probeNetwork tries the URLs.
     */
    private static final ArrayList<String> probeUrls = new ArrayList<String>();

    static {

        // One probe URL is used when getExpVersion returns true, and two otherwise.
        if (ExpFeatureUtils.getExpVersion()) {
            probeUrls.add("http://connectivitycheck.gstatic.com/generate_204");
        } else {
            probeUrls.add("http://conn1.probe.example/generate_204");
            probeUrls.add("http://conn2.probe.example/generate_204");
        }
    }

    /**
     * Wifi可用?
     *
     * @param context context
     * @return true可用
     */
    public static boolean isWifiConnected(final Context context) {
        ConnectivityManager connManag = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = connManag.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (wifiNetwork != null && wifiNetwork.getState() == NetworkInfo.State.CONNECTED);
    }

    /**
     * 移动网络是否已连接
     *
     * @param context context
     * @return true是
     */
    public static boolean isMobileConnected(final Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return (mobNetInfo != null && mobNetInfo.getState() == NetworkInfo.State.CONNECTED);
    }

    /**
     * Whether a SIM card is present in the given slot.
     */
    public static boolean hasSimCard(Context context, int simId) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).hasIccCard(simId);
    }

    private static boolean hasAnySim(Context context) {
        boolean result = false;
        try {
            // Only slots 0 and 1 are checked; any exception from the telephony query is logged and
            // the result stays false.
            if (hasSimCard(context, 0) || hasSimCard(context, 1)) {
                result = true;
            }
        } catch (Exception e) {
            DebugLog.errorWithThrowable("NoNetworkUtil", "", e);
        }
        return result;
    }

    /**
     * Fetches the given URL and decides from the response whether the network is usable.
     */
    public static boolean isNetworkOkByUri(Context context, final String detectUrl) {
        HttpURLConnection urlConnection = null;
        InputStream is = null;
        int httpResponseCode = 599;
        String response = null;
        try {
            urlConnection = (HttpURLConnection) new URL(detectUrl).openConnection();
            // Redirects are not followed, so a redirect status such as 302 reaches the checks
            // below.
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setConnectTimeout(2000);
            urlConnection.setReadTimeout(2000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setUseCaches(false);
            httpResponseCode = urlConnection.getResponseCode();
            is = urlConnection.getInputStream();
            // getInputStream just above throws IOException for statuses of 400 and above, so those
            // requests end in the catch and the method returns false.
            response = readStream(is);
            String gateWayIpS = getGatewayIp(context);
            String ipAddressS = getIpAddress(context);
            DebugLog.debug("NoNetworkUtil", "isNetworkOKByURI httpResponseCode =" + httpResponseCode);
            // The checks run in this order. An empty body with 200 or 204 means online. A body
            // that mentions the gateway or the device's own Wi-Fi address is treated as not
            // usable. Any other 200 means online. A 302 counts as online only when Wi-Fi is down,
            // a SIM is present and mobile data is connected. Everything else falls through to
            // false.
            if (TextUtils.isEmpty(response) && (httpResponseCode == 200 || httpResponseCode == 204)) {
                return true;
            }
            if (!TextUtils.isEmpty(response) && (response.contains(gateWayIpS) || response.contains(ipAddressS))) {
                return false;
            } else if (httpResponseCode == 200) {
                return true;
            } else if (!isWifiConnected(context) && hasAnySim(context)) {
                boolean mobileAvailable = isMobileConnected(context);
                if (mobileAvailable && (httpResponseCode == 302)) {
                    return true;
                }
            }
        } catch (IOException e) {
            DebugLog.debug("NoNetworkUtil", "Probably not a portal: exception " + e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return false;
    }

    /**
     * Returns the probe's status after rewriting some 200 replies as 204, or 599 when the
     * connection or read fails.
     */
    protected static int getProbeResponseCode(String probeUrl) {
        int httpResponseCode = 599;
        HttpURLConnection urlConnection = null;
        URL url = null;
        try {
            url = new URL(probeUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setConnectTimeout(2000);
            urlConnection.setReadTimeout(2000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setUseCaches(false);
            // Reading the stream forces the request to run; its value is discarded and only the
            // status and headers are used.
            urlConnection.getInputStream();
            httpResponseCode = urlConnection.getResponseCode();
            /**
             * A 200 response with "Content-length: 0" is treated as 204.
             */
            if (httpResponseCode == 200 && urlConnection.getContentLength() == 0) {
                DebugLog.debug("NoNetworkUtil", "Empty 200 response interpreted as 204 response.");
                // For example, a 200 with Content-Length 0 becomes 204, and probeNetwork then
                // reports online instead of a portal.
                httpResponseCode = 204;
            }

            /**
             * A 200 response with a "Connection: Keep-Alive" header is treated as 204.
             */
            if (httpResponseCode == 200 && urlConnection.getHeaderField("Connection") != null
                    && urlConnection.getHeaderField("Connection").equals("Keep-Alive")) {
                DebugLog.debug("NoNetworkUtil", "response 200 Connection - Alive.");
                // The header must equal "Keep-Alive" exactly, including case, for the rewrite to
                // 204 to happen.
                httpResponseCode = 204;
            }
        } catch (IOException e) {
            DebugLog.debug("NoNetworkUtil", "Probably not a portal: exception " + e);
        } finally {

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return httpResponseCode;
    }

    public static Boolean isAirplaneModeOn(Context context) {
        // Reads the global setting with 0 as the default, so a missing value counts as off.
        return (Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0);
    }

    /**
     * @return -1 online, 2 portal, 3 disconnected
     */
    private static int probeNetwork(Context context, String detectUrl, boolean isDefaultTest) {
        // When isDefaultTest is false, the caller's URL is skipped and only the probe list
        // decides.
        boolean isUrlAvailable = false;
        if (isDefaultTest) {
            isUrlAvailable = isNetworkOkByUri(context, detectUrl);
        }
        if (isUrlAvailable) {
            return -1;
        } else {
            for (String url : probeUrls) {
                // The first decisive probe wins. A 204 means online, and any other status from 200
                // to 400 means an intercepting portal. A 599 failure or a status above 400 moves
                // on to the next URL, and if no URL decides, the result is 3.
                int httpResponseCode = getProbeResponseCode(url);
                if (httpResponseCode == 204) {
                    // Empty Response code, Online!
                    return -1;
                } else if ((httpResponseCode >= 200) && (httpResponseCode <= 400)) {// portal
                    return 2;
                }
            }
            /**
             * Unreachable: show as network disconnect.
             */
            return 3;
        }

    }

    /**
     * @return 0 airplane mode without wifi, -1 online, 1 mobile not connected, 2 portal, 3 disconnected
     */
    public static int getNetworkStatus(Context context, String detectUrl, boolean isDefaultTest) {

        // Airplane mode with Wi-Fi connected skips this branch and goes to the Wi-Fi branch, where
        // it is probed.
        if (isAirplaneModeOn(context) && !isWifiConnected(context)) {
            /**
             * network null
             */
            return 0;
        } else if (isWifiConnected(context)) {
            /**
             * Network connected, check the wifi network status
             */
            return probeNetwork(context, detectUrl, isDefaultTest);
        } else if (hasAnySim(context)) {
            /**
             * Network SUSPENDED
             */
            boolean isMobileConnect = isMobileConnected(context);
            // Mobile data is not probed over HTTP: a connected mobile network is taken as online
            // (-1), and a SIM without a connection gives 1.
            if (isMobileConnect) {
                return -1;
            } else {
                return 1;
            }
        } else {
            // No Wi-Fi and no SIM in slot 0 or 1 is reported as disconnected, the same code that
            // failed probes return.
            return 3;
        }

    }

    /**
     * Decodes the stream as UTF-8 line by line and appends a newline after each line, so any
     * non-empty body ends with "\n" and an empty body gives "". On a read error the exception is
     * printed and the text read so far is returned.
     */
    public static String readStream(InputStream instream) throws UnsupportedEncodingException {
        String charSet = "utf-8";
        BufferedReader br = new BufferedReader(new InputStreamReader(new BufferedInputStream(
                new BufferedInputStream(instream)), charSet));
        StringBuilder strBuilder = new StringBuilder();
        String line;
        try {
            while ((line = br.readLine()) != null) {
                line = line + "\n";
                strBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return strBuilder.toString();
    }

    public static String ipToString(long ip) {
        return String.valueOf(ip & 0xff) + "." + String.valueOf((ip >> 8) & 0xff) + "."
                + String.valueOf((ip >> 16) & 0xff) + "." + String.valueOf((ip >> 24) & 0xff);
    }

    public static String getGatewayIp(Context context) {
        String gatewayIpS = null;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo != null) {
            // Returns null when the Wi-Fi service has no DHCP info; the resulting string is what
            // isNetworkOkByUri searches the probe body for.
            int gatewayIp = dhcpInfo.gateway;
            gatewayIpS = ipToString(gatewayIp);
        }
        DebugLog.debug("NoNetworkUtil", "gatewayIpS = " + gatewayIpS);
        return gatewayIpS;
    }

    public static String getIpAddress(Context context) {
        String ipAddressS = null;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo != null) {
            int ipAddress = dhcpInfo.ipAddress;
            ipAddressS = ipToString(ipAddress);
        }
        DebugLog.debug("NoNetworkUtil", "ipAddressS = " + ipAddressS);
        return ipAddressS;
    }

    /**
     * Returns the ConnectivityManager type constant of the active network only when that network
     * is available and connected. A missing manager, an exception, no active network or any other
     * state gives -1.
     */
    public static int getNetType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        int type = -1;
        if (manager == null) {
            DebugLog.warn("NoNetworkUtil", "getNetType manager is null ");
            return type;
        }
        NetworkInfo networkInfo;
        try {
            networkInfo = manager.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
            return type;
        }
        if (networkInfo != null && networkInfo.isAvailable()) {
            if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                type = networkInfo.getType();
            }
        }
        DebugLog.debug("NoNetworkUtil", "getNetType = " + type);
        return type;
    }
}
