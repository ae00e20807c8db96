/*
 * Turns a LocalCityInfo into a one-line address by joining its usable name parts, city first and
 * country last, with a separator read from resources. The constructor reads the language mode and
 * the separator once, so a language change needs a new instance. format chooses which set of names
 * to join. Mode 2 always uses the English getters. Any other mode uses the local getters, unless
 * isEmptyAddress finds no usable local part, and then it falls back to the English ones.
 */
package com.coloros.weather.helper;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.weather.R;
import com.coloros.weather.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public class AddressFormatter {
    /**
     * Language mode from WeatherUtils; in format only the value 2 is handled apart from the
     * default branch.
     */
    private int displayMode = 0;
    private String separator;
    private Context context;

    public AddressFormatter(Context context) {
        this.context = context;
        displayMode = WeatherUtils.getLanguageMode(context);
        separator = this.context.getResources().getString(R.string.comma);
    }

    /**
     * Never returns null: when neither name set has a usable part the result is an empty string.
     */
    public String format(LocalCityInfo city) {
        StringBuilder addressBuilder = new StringBuilder();
        switch (displayMode) {
            case 2:
                addressBuilder.append(buildShortAddress(city));
                break;
            default:
                if (isEmptyAddress(city)) {
                    addressBuilder.append(buildShortAddress(city));
                } else {
                    addressBuilder.append(buildFullAddress(city));
                }
                break;
        }
        return addressBuilder.toString();
    }

    // True only when every local name part is empty or "null".
    private boolean isEmptyAddress(LocalCityInfo city) {
        String cityNameRaw = city.getCityNameRaw();
        boolean emptyAddress = TextUtils.isEmpty(cityNameRaw) || cityNameRaw.equals("null");
        String parentCityNameLocal = city.getParentCityNameLocal();
        if (!TextUtils.isEmpty(parentCityNameLocal) && !parentCityNameLocal.equals("null")) {
            emptyAddress = false;
        }
        String provinceNameLocal = city.getProvinceNameLocal();
        if (!TextUtils.isEmpty(provinceNameLocal) && !provinceNameLocal.equals("null")) {
            emptyAddress = false;
        }
        String countryNameLocal = city.getCountryNameLocal();
        if (!TextUtils.isEmpty(countryNameLocal) && !countryNameLocal.equals("null")) {
            return false;
        }
        return emptyAddress;
    }

    private StringBuilder buildFullAddress(LocalCityInfo city) {
        return buildAddress(city, true);
    }

    private StringBuilder buildShortAddress(LocalCityInfo city) {
        return buildAddress(city, false);
    }

    /**
     * When isUseLocal is true it reads getCityNameRaw and the Local getters, and when false the
     * English getters; the variable names keep their local spelling in both branches. Parts that
     * are null, empty or the text "null" are dropped, so separators never double up. Example: city
     * "A", no parent, province "B", country "C" gives A, separator, B, separator, C.
     */
    private StringBuilder buildAddress(LocalCityInfo city, boolean isUseLocal) {
        StringBuilder addressBuilder = new StringBuilder();
        List<String> addressFragments = new ArrayList();
        String cityNameRaw;
        String parentCityNameLocal;
        String provinceNameLocal;
        String countryNameLocal;
        if (isUseLocal) {
            cityNameRaw = city.getCityNameRaw();
            parentCityNameLocal = city.getParentCityNameLocal();
            provinceNameLocal = city.getProvinceNameLocal();
            countryNameLocal = city.getCountryNameLocal();
        } else {
            cityNameRaw = city.getCityNameEnValue();
            parentCityNameLocal = city.getParentCityNameEn();
            provinceNameLocal = city.getProvinceNameEn();
            countryNameLocal = city.getCountryNameEn();
        }
        if (!(TextUtils.isEmpty(cityNameRaw) || cityNameRaw.equals("null"))) {
            addressFragments.add(cityNameRaw);
        }
        if (!(TextUtils.isEmpty(parentCityNameLocal) || parentCityNameLocal.equals("null"))) {
            addressFragments.add(parentCityNameLocal);
        }
        if (!(TextUtils.isEmpty(provinceNameLocal) || provinceNameLocal.equals("null"))) {
            addressFragments.add(provinceNameLocal);
        }
        if (!(TextUtils.isEmpty(countryNameLocal) || countryNameLocal.equals("null"))) {
            addressFragments.add(countryNameLocal);
        }
        int addressFragmentsLength = addressFragments.size();
        // The separator goes before every part except the first, so one part gives no separator
        // and zero parts give an empty builder.
        for (int i = 0; i < addressFragmentsLength; i++) {
            if (i == 0) {
                addressBuilder.append(addressFragments.get(i));
            } else {
                addressBuilder.append(separator).append(addressFragments.get(i));
            }
        }
        return addressBuilder;
    }
}
