/*
 * Holds a static string map keyed by the digits "0" to "9", filled once at class load, plus a
 * check that rejects two sentinel coordinate values.
 */
package com.coloros.weather.util;

import java.util.HashMap;

public class KeyTable {

    public static final HashMap<String, String> keys;

    static {
        keys = new HashMap<String, String>();
        keys.put("0", "PLCHLDR0");
        keys.put("1", "PLCHLDR1");
        keys.put("2", "PLCHLDR2");
        keys.put("3", "PLCHLDR3");
        keys.put("4", "PLCHLDR4");
        keys.put("5", "PLCHLDR5");
        keys.put("6", "PLCHLDR6");
        keys.put("7", "PLCHLDR7");
        keys.put("8", "PLCHLDR8");
        keys.put("9", "PLCHLDR9");
    }



    /**
     * Rejects only the exact values -99 for latitude and -189 for longitude, compared with
     * Double.compare. Any other value, even one outside the normal ranges, counts as valid.
     */
    public static boolean isValidCoordinate(final double lat, final double lon) {
        final boolean isLatValid = Double.compare(lat, -99) != 0;
        final boolean isLonValid = Double.compare(lon, -189) != 0;
        DebugLog.info("AESUtil", "isValidCoordinate: " + isLatValid + ", " + isLonValid);
        return isLatValid && isLonValid;
    }

}
