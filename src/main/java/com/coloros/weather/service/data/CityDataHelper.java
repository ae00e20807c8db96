/*
 * Looks up city rows in the area content provider by name and returns each row's id, parent id and
 * country code. Both lookups first try an exact match on name, nickname or pinyin. If that finds
 * nothing, they fall back to substring LIKE searches on ever shorter prefixes of the name and stop
 * at the first prefix that matches. A lookup that fails or finds nothing returns null, and each
 * cursor opened is closed in a finally block.
 */
package com.coloros.weather.service.data;

import android.content.Context;
import android.database.Cursor;

import com.coloros.weather.service.provider.contract.CityContract;
import com.coloros.weather.service.util2.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class CityDataHelper extends BaseDataHelper {

    /**
     * One matched area row, taken from the _id, pid and country_code columns. As a non-static
     * inner class, each instance holds a reference to the CityDataHelper that created it.
     */
    public class CityInfo2 {
        public long id;
        public long parentId;
        public String countryCode;
    }

    public CityDataHelper(Context context) {
        super(context);
    }

    /**
     * 有组名
     *
     * @param name        城市名称
     * @param subAdminArea groupName
     * @return List
     */
    public List<CityInfo2> findCitiesInProvince(String name, String subAdminArea) {
        Cursor cursor = null;
        String condition = "";
        String conditionPinyin = "";
        String groupCondition = "";
        StringBuilder selection = new StringBuilder();

        condition = "city_name" + "=?";
        conditionPinyin = "nickname" + "=?";
        conditionPinyin = conditionPinyin + " OR " + "city_pinyin" + "=?";
        groupCondition = "city_province" + "=?";

        // AND binds tighter than OR, so this reads city_name=? OR nickname=? OR (city_pinyin=? AND
        // city_province=?). The province only narrows the pinyin match, and name or nickname hits
        // from any province still come back.
        selection.append(condition).append(" OR ").append(conditionPinyin).append(" AND ").append(groupCondition);
        try {
            cursor = resolver.query(CityContract.areaUri, null, selection.toString(),
                    new String[]{name, name, name, String.valueOf(subAdminArea)}, null);

            if (cursor != null && cursor.getCount() > 0) {
                return toCityList(cursor);
            } else {
                // For a 7-character name, the fallback tries the first 7, then 6, then 5
                // characters. It never tries a prefix of 4 or fewer, so names of 4 characters or
                // fewer get no fallback.
                for (int i = name.length(); i > 4; i--) {
                    String prefix = name.substring(0, i);
                    Cursor cursorTemp = null;
                    try {
                        cursorTemp = queryLikeCursor(prefix);
                        if (cursorTemp != null && cursorTemp.getCount() > 0) {
                            LogUtils.debug("CityDataHelper", "getLocalCityId()---, condition = " + prefix);
                            return toCityList(cursorTemp);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.error("CityDataHelper", "getCursorWidthCityName Fail!");
                    } finally {
                        closeCursor(cursorTemp);
                    }
                }
            }
        } catch (Exception e) {
            // lookup failed, no city found
        } finally {
            closeCursor(cursor);
        }
        // Reached when nothing matched or a query threw. A successful match yields a non-empty
        // list instead.
        return null;
    }

    /**
     * 无组名
     */
    public List<CityInfo2> findCities(String name) {
        Cursor cursor = null;
        String condition = "";
        String conditionPinyin = "";
        StringBuilder selection = new StringBuilder();

        condition = "city_name" + "=?";
        conditionPinyin = "nickname" + "=?";
        conditionPinyin = conditionPinyin + " OR " + "city_pinyin" + "=?";
        // Same exact-match test as findCitiesInProvince, without the province clause.
        selection.append(condition).append(" OR ").append(conditionPinyin);
        try {
            cursor = resolver.query(CityContract.areaUri, null, selection.toString(),
                    new String[]{name, name, name}, null);
            if (cursor != null && cursor.getCount() > 0) {
                return toCityList(cursor);
            } else {
                for (int i = name.length(); i > 4; i--) {
                    String prefix = name.substring(0, i);
                    Cursor cursorTemp = null;
                    try {
                        cursorTemp = queryLikeCursor(prefix);
                        if (cursorTemp != null && cursorTemp.getCount() > 0) {
                            LogUtils.debug("CityDataHelper", "getLocalCityId()---, condition = " + prefix);
                            return toCityList(cursorTemp);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.error("CityDataHelper", "getCursorWidthCityName Fail!");
                    } finally {
                        closeCursor(cursorTemp);
                    }
                }
            }
        } catch (Exception e) {
            // lookup failed, no city found
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    private Cursor queryLikeCursor(String name) {
        StringBuilder selection = new StringBuilder();
        // Matches the term anywhere in city_name or city_pinyin but not in nickname. Any % or _
        // inside the term acts as a LIKE wildcard.
        selection.append("city_name").append(" LIKE ?").append(" OR ").append("city_pinyin").append(" LIKE ?");
        String pattern = "%" + name + "%";
        return resolver.query(CityContract.areaUri, null, selection.toString(), new String[]{pattern, pattern}, null);
    }

    private List<CityInfo2> toCityList(Cursor cursor) {
        List<CityInfo2> cityInfos = new ArrayList<CityInfo2>();
        // More than one row is only logged, and every row is still returned.
        if (cursor != null && cursor.getCount() > 1) {
            LogUtils.error("CityDataHelper", "baidu location returned city more than 1.");
        }
        if (cursor != null && cursor.moveToFirst()) {
            do {
                CityInfo2 cityInfo = new CityInfo2();
                // If a column is absent, getColumnIndex gives -1 and the read throws. The calling
                // lookup's catch then handles it: the prefix loop moves on, and the exact-match
                // path returns null.
                cityInfo.id = cursor.getLong(cursor.getColumnIndex("_id"));
                cityInfo.parentId = cursor.getLong(cursor.getColumnIndex("pid"));
                cityInfo.countryCode = cursor.getString(cursor.getColumnIndex("country_code"));
                cityInfos.add(cityInfo);

            } while (cursor.moveToNext());
        }
        return cityInfos;
    }
}
