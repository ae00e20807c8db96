/*
 * Turns a weather type code from 1 to 41 into a TextBlock holding its Chinese, English and Taiwan
 * names. The names are read from three parallel string arrays, and any other code gives null.
 */
package com.coloros.weather.service.data;

import android.content.Context;

import com.coloros.weather.service.AppResources.ArrayIds;
import com.coloros.weather.service.model.TextBlock;

public class WeatherTypeHelper extends BaseDataHelper {
    public WeatherTypeHelper(Context context) {
        super(context);
    }

    public TextBlock getWeatherType(int type) {
        TextBlock weatherType = null;
        // Code 1 maps to index 0 and code 41 to index 40, so each array needs at least 41 entries.
        if (type < 1 || type > 41) {
            return weatherType;
        }
        String zhType, twType, enType;
        weatherType = new TextBlock();
        String[] zhTypeCollection = context.getResources().getStringArray(ArrayIds.aar_weather_type);
        String[] twTypeCollection = context.getResources().getStringArray(ArrayIds.aar_weather_type_tw);
        String[] enTypeCollection = context.getResources().getStringArray(ArrayIds.aar_weather_type_en);
        zhType = zhTypeCollection[type - 1];
        twType = twTypeCollection[type - 1];
        enType = enTypeCollection[type - 1];
        // The zh name goes to title, the en name to subtitle and the tw name to content.
        weatherType.setTitle(zhType);
        weatherType.setSubtitle(enType);
        weatherType.setContent(twType);

        return weatherType;
    }
}
