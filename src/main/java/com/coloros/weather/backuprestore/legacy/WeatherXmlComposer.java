/*
 * Writes weather records into an in-memory XML string for backup, in the format that
 * WeatherXmlParser reads back: a weather root element holding one weatherrecord element per
 * record, with every field stored as an attribute. Callers must run startCompose, then
 * addOneWeatherRecord for each record, then endCompose, and then read the result with getXmlInfo.
 * All of these share one serializer and one string writer, and each step reports failure by
 * returning false after printing the exception.
 */
package com.coloros.weather.backuprestore.legacy;

import android.util.Xml;

import com.coloros.backup.sdk.utils.ModuleType;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class WeatherXmlComposer {

    private XmlSerializer mSerializer = null;
    private StringWriter mStringWriter = null;

    /**
     * Creates a new serializer and writer each time, so anything composed before is discarded.
     */
    public boolean startCompose() {
        boolean isSuccessed = false;
        mSerializer = Xml.newSerializer();
        mStringWriter = new StringWriter();
        try {
            mSerializer.setOutput(mStringWriter);
            mSerializer.startDocument(null, false);
            mSerializer.startTag("", "weather");
            isSuccessed = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return isSuccessed;
    }

    public boolean endCompose() {
        boolean isSuccessed = false;
        try {
            mSerializer.endTag("", "weather");
            mSerializer.endDocument();
            isSuccessed = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isSuccessed;
    }

    /**
     * Called before startCompose, the null serializer raises a NullPointerException, which is
     * caught, so the method returns false.
     */
    public boolean addOneWeatherRecord(WeatherData data) {
        boolean isSuccessed = false;
        try {
            mSerializer.startTag("", "weatherrecord");

            // These four attributes are written only on WX builds, and the parser reads them back
            // only on such builds.
            if (ModuleType.isWXVersion()) {
                mSerializer.attribute("", "go_city_code", data.getGoCityCode());
                mSerializer.attribute("", "sunrise", data.getSunrise());
                mSerializer.attribute("", "sunset", data.getSunset());
                mSerializer.attribute("", "locale", data.getLocale());
            }

            // Numeric and boolean fields are written as their decimal or true/false text, which
            // the parser turns back with Long.parseLong, Integer.parseInt and
            // Boolean.parseBoolean.
            mSerializer.attribute("", "_id",
                    Long.toString(data.getId()));
            mSerializer.attribute("", "city_id",
                    Long.toString(data.getCityId()));
            mSerializer
                    .attribute("", "city_name", data.getCityName());
            mSerializer.attribute("", "city_name_en",
                    data.getCityNameEn());
            mSerializer.attribute("", "city_name_tw",
                    data.getCityNameTw());
            mSerializer.attribute("", "city_code",
                    data.getCityCode());
            mSerializer.attribute("", "update_time",
                    Long.toString(data.getUpdateTime()));
            mSerializer.attribute("", "current",
                    data.getCurrent());
            mSerializer.attribute("", "sort",
                    Integer.toString(data.getSort()));
            mSerializer.attribute("", "is_updated",
                    Boolean.toString(data.getIsUpdate()));
            mSerializer.attribute("", "location",
                    data.getLocation());
            mSerializer.attribute("", "time_zone",
                    data.getCityTimeZone());
            mSerializer.attribute("", "remark", data.getRemark());

            mSerializer.endTag("", "weatherrecord");
            isSuccessed = true;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isSuccessed;
    }

    /**
     * Returns whatever has been written so far, so the XML is complete only after endCompose;
     * before startCompose it is null.
     */
    public String getXmlInfo() {
        if (mStringWriter != null) {
            return mStringWriter.toString();
        }
        return null;
    }
}
