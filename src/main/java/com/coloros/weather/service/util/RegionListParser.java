/*
 * Produces a list of region codes from an XML config, choosing among three sources: a cached
 * comma-joined list in SharedPreferences, an XML document from the system update content provider,
 * or a bundled asset file. The cache is used while its stored version is non-zero and at least the
 * provider's version. Otherwise the provider XML is parsed, or the asset when the provider
 * supplies none. Parsing collects each string element's text and records a version element in a
 * static field. Each fresh load writes the list and version back for the next call.
 */
package com.coloros.weather.service.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.coloros.weather.service.util2.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RegionListParser {
    /**
     * Shared across calls. parseRegions sets it when the parsed XML has a numeric version element,
     * and loadRegionList saves it as the local version after an asset load. Without such an
     * element it keeps its last value, which is 0 at first.
     */
    private static int fileVersion = 0;

    public static ArrayList<String> loadRegionList(Context context) {
        InputStream is = null;
        ArrayList<String> regionList = new ArrayList<String>();
        String xml = null;
        SharedPreferences sp = context.getSharedPreferences("baidu_location_list_config", Context.MODE_PRIVATE);
        final int localVersion = sp.getInt("default_file_version", 0);
        // Without a row from the provider the local version is taken as the remote one.
        int xmlVersion = localVersion;
        String[] columns = {"version", "xml"};
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        try {
            // Only the first matching row is read, with column 0 as the version and column 1 as
            // the XML text. Any query error is logged and treated like an empty result.
            cursor = cr.query(
                    Uri.parse("content://com.nearme.romupdate.provider.db/update_list"),
                    columns, "filtername=\"baidu_location_list_config\"", null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    xml = cursor.getString(1);
                    xmlVersion = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            LogUtils.debug("BaiduLocationUseRegionParser", "Cursor err");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtils.debug("BaiduLocationUseRegionParser", "initialize xml !=null " + (xml != null)
                + ",xmlVersion = " + xmlVersion + ",localVersion = " + localVersion);

        // Example: a local version of 3 with a provider version of 2 uses the cache, while 3 with
        // 5 parses again. A local version of 0 always parses, and an empty cache also falls
        // through to parsing.
        if (localVersion != 0 && localVersion >= xmlVersion) {
            ArrayList<String> cachedList = readCachedRegions(sp);
            if (cachedList != null) {
                return cachedList;
            }
        }

        if (xml != null) {
            try {
                regionList = parseRegions(xml, null);
                // The version is saved only after parsing succeeds. On a parse error, regionList
                // stays the empty list created above.
                saveVersion(sp, xmlVersion);
            } catch (XmlPullParserException xpe) {
                xpe.printStackTrace();
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        } else {
            AssetManager assetManager = context.getAssets();
            try {
                is = assetManager.open("baidu_location_list_config.xml");
                if (is != null) {
                    regionList = parseRegions(null, is);
                    // fileVersion is the value just read from the asset's version element, or the
                    // value left over from an earlier parse.
                    saveVersion(sp, fileVersion);
                }
            } catch (XmlPullParserException xpe) {
                xpe.printStackTrace();
            } catch (IOException ie) {
                ie.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
        // Runs on every path that reaches here, including after a failed parse. An empty list is
        // stored as an empty string, which readCachedRegions treats as no cache, so the next call
        // parses again.
        saveRegionList(sp, regionList);
        return regionList;
    }

    private static ArrayList<String> readCachedRegions(SharedPreferences sp) {
        ArrayList<String> regionList;
        String serverStr = sp.getString("default_file_region", "");
        if (TextUtils.isEmpty(serverStr)) {
            regionList = null;
        } else {
            // Splitting on commas means an entry that itself contains a comma comes back as
            // separate entries.
            List<String> serverList = Arrays.asList(serverStr.split(","));
            regionList = new ArrayList<String>(serverList);
        }
        return regionList;
    }

    private static void saveRegionList(SharedPreferences sp, ArrayList<String> regionList) {
        StringBuilder sb = new StringBuilder();
        int k = 0;
        // Joins entries with commas and no trailing separator, for example [A, B, C] becomes
        // "A,B,C".
        for (k = 0; k < regionList.size(); k++) {
            if (k == regionList.size() - 1) {
                sb.append(regionList.get(k));
            } else {
                sb.append(regionList.get(k)).append(",");
            }
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("default_file_region", sb.toString());
        editor.apply();
    }

    private static void saveVersion(SharedPreferences sp, int version) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("default_file_version", version);
        editor.apply();
    }

    private static ArrayList<String> parseRegions(String xml, InputStream is) throws IOException,
            XmlPullParserException {
        ArrayList<String> regions = new ArrayList<String>();

        XmlPullParserFactory factory = null;
        factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        // Provider text takes precedence, and the stream is used only when that text is null or
        // empty.
        if (!TextUtils.isEmpty(xml)) {
            parser.setInput(new StringReader(xml));
        } else if (is != null) {
            parser.setInput(is, "UTF-8");
        }
        int event = 0;
        String tagName = "";
        // Moves past the prolog and whitespace to the first start tag, throwing
        // XmlPullParserException if other content comes first.
        parser.nextTag();
        event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (XmlPullParser.START_TAG == event) {
                tagName = parser.getName();
                // nextText reads an element's text and leaves the parser on its end tag, so the
                // next() below moves past it. String elements are collected at any depth, in
                // document order, with duplicates kept.
                if ("version".equals(tagName)) {
                    // A non-numeric version is logged and fileVersion keeps its earlier value.
                    String versionText = parser.nextText();
                    try {
                        fileVersion = Integer.parseInt(versionText.trim());
                    } catch (NumberFormatException nfe) {
                        LogUtils.debug("BaiduLocationUseRegionParser", "version err");
                    }
                } else if ("string".equals(tagName)) {
                    regions.add(parser.nextText());
                }
            }
            event = parser.next();
        }
        return regions;
    }
}
