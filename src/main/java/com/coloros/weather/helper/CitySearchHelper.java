/*
 * Starts online city searches through WeatherServiceBridge and hands the results back as
 * LocalCityInfo objects. searchCity stores the caller's callback and keyword in fields, then
 * passes one lazily created AIDL listener to the service. When results arrive, that listener reads
 * those fields, so a later search replaces the callback and keyword that earlier pending results
 * are delivered with. encodeQuery is a separate helper that URI-encodes a query string.
 */
package com.coloros.weather.helper;

import android.content.Context;
import android.net.Uri;

import com.coloros.aidl.CityInfo;
import com.coloros.aidl.ICityActionListener;
import com.coloros.weather.citydb.CityDataHelper;
import com.coloros.weather.util.DebugLog;
import com.coloros.weather.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public class CitySearchHelper {
    private CityDataHelper cityStore;
    private Context context;
    private CityAddMediator.HotCityCallback hotCityCallback;
    private ICityActionListener keywordCallback = null;
    private String lastKeyword = "";

    public CitySearchHelper(Context context) {
        this.context = context;
        cityStore = new CityDataHelper(context);
    }

    public void searchCity(String city, String keyword, CityAddMediator.HotCityCallback hotCityCallback) {
        // Null or blank city names are ignored: no callback is stored and the service is not
        // called, so the caller gets no response at all.
        if (city != null && !city.trim().equals("")) {
            this.hotCityCallback = hotCityCallback;
            this.lastKeyword = keyword;
            createKeywordCallbackIfNeed();
            WeatherServiceBridge.getInstance(this.context).searchCityOnline(city, keyword, this.keywordCallback);
        }
    }

    /**
     * Returns null for null or blank input. Otherwise it returns the Uri.encode form, unless
     * needEndWithChinese is set and the raw query does not end with a Chinese character according
     * to WeatherUtils.endsWithChinese, which also gives null.
     */
    public String encodeQuery(String query, boolean needEndWithChinese) {
        String uquery = null;
        if (!(query == null || query.trim().equals(""))) {
            uquery = Uri.encode(query);
            boolean isValidQuery = true;
            if (!needEndWithChinese) {
                return uquery;
            }
            if (WeatherUtils.endsWithChinese(query)) {
                isValidQuery = true;
            } else {
                isValidQuery = false;
            }
            if (!isValidQuery) {
                uquery = null;
            }
        }
        return uquery;
    }

    private void createKeywordCallbackIfNeed() {
        // The listener is built once and reused for every later search.
        if (this.keywordCallback == null) {
            this.keywordCallback = new ICityActionListener.Stub() {
                @Override
                public void onSearchOnlineCompleted(List<CityInfo> resultCities) {
                    try {
                        int size = 0;
                        if (resultCities != null) {
                            size = resultCities.size();
                        }
                        DebugLog.info("SearchCityHelper", "onSearchOnlineCityRequest " + size);
                        // A null or empty result list is reported as onCitiesLoaded(null), not as
                        // an empty list.
                        if (size > 0) {
                            ArrayList<LocalCityInfo> hotCities = new ArrayList<>(size);
                            for (CityInfo city : resultCities) {
                                LocalCityInfo localCity = new LocalCityInfo(city);
                                // Each result is tagged with the keyword of the most recent
                                // searchCity call, not necessarily the one that produced it.
                                localCity.setQueryKeyword(CitySearchHelper.this.lastKeyword);
                                hotCities.add(localCity);
                            }
                            if (CitySearchHelper.this.hotCityCallback != null) {
                                CitySearchHelper.this.hotCityCallback.onCitiesLoaded(hotCities);
                            }
                        } else if (CitySearchHelper.this.hotCityCallback != null) {
                            CitySearchHelper.this.hotCityCallback.onCitiesLoaded(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onHotCityUpdated(List<CityInfo> hotCities) {
                }
            };
        }
    }
}
