/*
 * Answers city searches from the local area database instead of a remote service. Its encodeQuery
 * only screens out blank input, and searchCity hands the query to CityDataHelperImpl.queryCities
 * and passes the result straight to the callback.
 */
package com.coloros.weather.citydata;

import android.content.Context;

import com.coloros.weather.helper.CityAddMediator;
import com.coloros.weather.helper.CitySearchHelper;

public class CitySearchProvider extends CitySearchHelper {

    private Context context;
    private CityDataHelperImpl cityHelper;

    public CitySearchProvider(Context context) {
        super(context);
        this.context = context;
        this.cityHelper = new CityDataHelperImpl(this.context);
    }

    @Override
    public String encodeQuery(String queryStr, boolean isEnd) {
        if (null == queryStr || queryStr.trim().equals("")) {
            return null;
        } else {
            return queryStr;
        }
    }

    @Override
    public void searchCity(String queryStr, String language, CityAddMediator.HotCityCallback callback) {
        if(callback != null) {
            callback.onCitiesLoaded(cityHelper.queryCities(queryStr));
        }
    }
}
