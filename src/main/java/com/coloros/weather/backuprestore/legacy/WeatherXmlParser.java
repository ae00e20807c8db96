/*
 * Turns backup XML written by WeatherXmlComposer back into WeatherData objects. parse walks the
 * document with a pull parser and fills a record from the attributes of each weatherrecord start
 * tag through metaAttToWeatherData. It adds that record to the result set at the matching end tag.
 * Malformed XML or a read error ends the walk, and the records gathered up to that point are
 * returned.
 */
package com.coloros.weather.backuprestore.legacy;

import android.util.Log;

import com.coloros.backup.sdk.utils.ModuleType;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class WeatherXmlParser {
    private static final boolean DEBUG = true;
    private static final String TAG = "WeatherXmlParser";

    /**
     * Results are held in a HashSet, so records that are equal by WeatherData's equals collapse
     * into one, and the order of the file is not kept.
     */
    public static HashSet<WeatherData> parse(String xmlString) {

        HashSet<WeatherData> records = new HashSet<WeatherData>();
        WeatherData oneRecord = null;
        XmlPullParserFactory pullParserFactory;
        XmlPullParser pullParser;
        try {
            pullParserFactory = XmlPullParserFactory.newInstance();
            pullParser = pullParserFactory.newPullParser();
            pullParser.setInput(new StringReader(xmlString));

            int event = pullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                String name;
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        // A new record is created for every start tag, including the weather root,
                        // but only weatherrecord tags get their attributes copied, and only an end
                        // tag named weatherrecord adds the record to the set.
                        oneRecord = new WeatherData();
                        name = pullParser.getName();
                        if (name.equals("weatherrecord")) {
                            int count = pullParser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                String attName = pullParser.getAttributeName(i);
                                String attValue = pullParser.getAttributeValue(i);
                                metaAttToWeatherData(attName, attValue, oneRecord);
                                if (DEBUG) {
                                    Log.v(TAG, "name:" + attName + ",value:" + attValue);
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = pullParser.getName();
                        if (name.equals("weatherrecord")) {
                            if (null != oneRecord) {
                                records.add(oneRecord);
                            }
                        }
                        break;
                    default:
                        break;
                }
                event = pullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return records;
    }

    /**
     * Maps one attribute onto the matching setter and ignores unknown names. Numeric fields use
     * Long.parseLong or Integer.parseInt, and a NumberFormatException from them is caught neither
     * here nor in parse, so it reaches the caller. For example, sort="3" becomes setSort(3), and
     * is_updated is true only for the text true in any letter case.
     */
    private static void metaAttToWeatherData(String name, String value, WeatherData data) {
        // On non-WX builds these four attributes are ignored even when they are present in the
        // file.
        if (ModuleType.isWXVersion()) {
            if (name.equals("go_city_code")) {
                data.setGoCityCode(value);
            } else if (name.equals("sunrise")) {
                data.setSunrise(value);
            } else if (name.equals("sunset")) {
                data.setSunset(value);
            } else if (name.equals("locale")) {
                data.setLocale(value);
            }
        }

        if (name.equals("_id")) {
            data.setId(Long.parseLong(value));
        } else if (name.equals("city_id")) {
            data.setCityId(Long.parseLong(value));
        } else if (name.equals("city_name")) {
            data.setCityName(value);
        } else if (name.equals("city_name_en")) {
            data.setCityNameEn(value);
        } else if (name.equals("city_name_tw")) {
            data.setCityNameTw(value);
        } else if (name.equals("city_code")) {
            data.setCityCode(value);
        } else if (name.equals("update_time")) {
            data.setUpdateTime(Long.parseLong(value));
        } else if (name.equals("current")) {
            data.setCurrent(value);
        } else if (name.equals("sort")) {
            data.setSort(Integer.parseInt(value));
        } else if (name.equals("is_updated")) {
            data.setIsUpdate(Boolean.parseBoolean(value));
        } else if (name.equals("location")) {
            data.setLocation(value);
        } else if (name.equals("time_zone")) {
            data.setCityTimeZone(value);
        } else if (name.equals("remark")) {
            data.setRemark(value);
        }
    }
}
