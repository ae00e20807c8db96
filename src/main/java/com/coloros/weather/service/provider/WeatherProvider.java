/*
 * Serves the weather app's SQLite tables through a content provider. The static UriMatcher maps
 * each content URI path to an integer code, and query, insert, update, delete and getType switch
 * on that code to pick a table, a joined table list or an id filter read from a path segment. Each
 * data method first calls ensureDatabase, which reopens the one shared SQLiteDatabase if onCreate
 * could not open it. Successful writes call notifyChange so observers of the affected URIs can
 * requery. The attent_city tables keep a sort column that delete and the move routes shift in
 * bulk, and two routes answer from preferences with in-memory cursors rather than the database.
 */
package com.coloros.weather.service.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.text.TextUtils;

import com.coloros.weather.service.prefs.WeatherPrefs;
import com.coloros.weather.service.util.RegionUtils;
import com.coloros.weather.service.provider.contract.AttentCityContract;
import com.coloros.weather.service.provider.contract.WeatherInfoContract;
import com.coloros.weather.service.util2.LogUtils;
import com.coloros.weather.service.util2.WeatherUtils;

import java.util.ArrayList;

/**
 * One instance owns one SQLiteDatabase handle, and every query, insert, update, delete and batch
 * goes through it. Row filters are built by concatenating numeric path segments into SQL text, and
 * any caller selection is then ANDed onto that filter.
 */
public class WeatherProvider extends ContentProvider {

    private static final String TAG = "WeatherProvider";
    /**
     * Must equal the authority in every pattern added to sUriMatcher and in the literal row URIs
     * that insert builds for the intraday and extra life tables, or those URIs will not match.
     */
    private static final String AUTHORITY = "com.oppo.weather.provider.data";
    /**
     * Passed to DatabaseHelper when RegionUtils.isExpFeature() is false; DATABASE_VERSION_EXTERNAL
     * below is used when it is true, so the two builds track separate schema versions.
     */
    private static final int DATABASE_VERSION = 44;
    private static final int DATABASE_VERSION_EXTERNAL = 54;
    /**
     * Returned by querySort and queryExternalSort when the row is absent or the lookup throws;
     * delete treats it as "no sort position known" and then skips the sort shift.
     */
    private static final int INDEX_ERROR = -1;
    /**
     * A type of URI that is mapped internally by the model
     */
    private static final int SERVICE_ATTENT_CITY = 1;
    private static final int SERVICE_CITY_ID_ATTENT_CITY = 2;
    private static final int SERVICE_WEATHER_INFO = 3;
    private static final int SERVICE_CITY_ID_WEATHER_INFO = 4;
    private static final int SERVICE_CITY_ID_WEATHER_TYPE = 5;
    private static final int SERVICE_WEATHER_TYPE = 6;
    private static final int SERVICE_WEATHER_TYPE_TYPE = 7;
    private static final int SERVICE_AREA_LIST = 8;
    private static final int SERVICE_AREA_CITY_LIST = 9;
    private static final int SERVICE_CITY_ID_AREA_CITY_LIST = 10;
    private static final int SERVICE_CITY_ID_ATTENT_CITY_ITEM_MOVE = 11;
    private static final int SERVICE_SET_CURRENT_CITY_ID = 12;
    private static final int SERVICE_SET_ATTENT_UPDATE_CITY_ID = 13;
    private static final int SERVICE_PROVINCE = 14;
    private static final int SERVICE_PROVINCE_ID = 15;
    private static final int SERVICE_PROVINCE_ID_AERA_CITY_LIST = 16;
    private static final int SERVICE_PROVINCE_CITY_ID_CITY = 17;
    private static final int SERVICE_REGION_LIST = 18;
    private static final int SERVICE_REGION_TYPE = 19;
    private static final int SERVICE_ATTENT_CITY_EXTERNAL_CITY_ID = 20;
    private static final int SERVICE_ATTENT_CITY_EXTERNAL = 21;
    private static final int SERVICE_WEATHER_INFO_EXTERNAL = 22;
    private static final int SERVICE_WEATHER_INFO_EXTERNAL_CITY = 23;
    private static final int SERVICE_WEATHER_INFO_EXTERNAL_CITY_ID = 24;
    private static final int SERVICE_AREA_CITY_LIST_EXTERNAL = 25;
    private static final int SERVICE_CITY_ID_ATTENT_CITY_EXTERNAL_ITEM_MOVE = 26;
    private static final int SERVICE_SET_CURRENT_CITY_ID_EXTERNAL = 27;
    private static final int SERVICE_SET_ATTENT_UPDATE_CITY_ID_EXTERNAL = 28;
    private static final int SERVICE_CITY_ID_WEATHER_INFO_WEATHER_INDEX = 29;
    private static final int SERVICE_CITY_ID_FORECAST_WEATHER_FILE = 30;
    private static final int SERVICE_CITY_ID_INTRADAY_WEATHER = 31;
    private static final int SERVICE_INTRADAY_WEATHER_INFO = 32;
    private static final int SERVICE_EXTRA_LIFE_INFO = 33;
    private static final int SERVICE_CITY_LIST_HOTCITY = 34;
    private static final int SERVICE_CITY_LIST_ACCUCITY = 35;
    private static final int SERVICE_GET_ACCUCITY_BY_ID = 36;
    private static final int SERVICE_GET_SETTINGS = 37;
    private static final int SERVICE_GET_SHOW_LOCALE_CITY = 38;
    private static final int SERVICE_ATTENT_CITY_V2 = 39;
    private static final int SERVICE_WEATHER_WARN = 40;

    /**
     * Shared by all routing methods and filled once in the static block; a URI matching no pattern
     * yields NO_MATCH and falls to each switch's default branch.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    // Link the type to the URI in the model
    // AttentCity
    static {
        // A '#' segment matches only digits, so text segments such as current_city, is_updated or
        // city_id never fall into a '#' route. That is why patterns like attent_city/# and
        // attent_city/current_city/# can coexist.
        sUriMatcher.addURI(AUTHORITY, "attent_city/#",
                SERVICE_CITY_ID_ATTENT_CITY);

        sUriMatcher.addURI(AUTHORITY, "attent_city",
                SERVICE_ATTENT_CITY);

        // WeatherInfo
        sUriMatcher.addURI(AUTHORITY, "weather_info/#",
                SERVICE_CITY_ID_WEATHER_INFO);

        sUriMatcher.addURI(AUTHORITY, "weather_info",
                SERVICE_WEATHER_INFO);

        // AttentCity with weather info
        sUriMatcher.addURI(AUTHORITY, "attent_city/#/weather_info",
                SERVICE_CITY_ID_WEATHER_TYPE);

        // WeatherType
        sUriMatcher.addURI(AUTHORITY, "weather_type/#",
                SERVICE_WEATHER_TYPE_TYPE);

        sUriMatcher.addURI(AUTHORITY, "weather_type",
                SERVICE_WEATHER_TYPE);

        // CityList
        sUriMatcher.addURI(AUTHORITY, "area/#",
                SERVICE_AREA_CITY_LIST);

        sUriMatcher.addURI(AUTHORITY, "area",
                SERVICE_AREA_LIST);

        // CityCode
        sUriMatcher.addURI(AUTHORITY, "area/#/attent_city",
                SERVICE_CITY_ID_AREA_CITY_LIST);

        // Four segments: table, city row id, from position, to position; update reads them as
        // get(1), get(2) and get(3) and hands them to moveAttentCity.
        sUriMatcher.addURI(AUTHORITY, "attent_city/#/#/#",
                SERVICE_CITY_ID_ATTENT_CITY_ITEM_MOVE);

        // Segments are attent_city, current_city, id, so update reads the city row id with get(2).
        sUriMatcher.addURI(AUTHORITY, "attent_city/current_city/#",
                SERVICE_SET_CURRENT_CITY_ID);

        // Segments are attent_city, is_updated, id, state; update passes get(2) as the row id and
        // get(3) parsed as an int as the new is_updated value.
        sUriMatcher.addURI(AUTHORITY, "attent_city/is_updated/#/#",
                SERVICE_SET_ATTENT_UPDATE_CITY_ID);

        sUriMatcher.addURI(AUTHORITY, "province",
                SERVICE_PROVINCE);

        sUriMatcher.addURI(AUTHORITY, "city/#",
                SERVICE_PROVINCE_ID);

        sUriMatcher.addURI(AUTHORITY, "area/#/pid",
                SERVICE_PROVINCE_ID_AERA_CITY_LIST);
        sUriMatcher.addURI(AUTHORITY, "area/#/city_code",
                SERVICE_PROVINCE_CITY_ID_CITY);
        // Region
        sUriMatcher.addURI(AUTHORITY, "region/#",
                SERVICE_REGION_TYPE);
        sUriMatcher.addURI(AUTHORITY, "region",
                SERVICE_REGION_LIST);
        // AttentCity External data
        sUriMatcher.addURI(AUTHORITY, "external_attent_city/#",
                SERVICE_ATTENT_CITY_EXTERNAL_CITY_ID);
        sUriMatcher.addURI(AUTHORITY, "external_attent_city",
                SERVICE_ATTENT_CITY_EXTERNAL);
        // WeatherInfo External data
        sUriMatcher.addURI(AUTHORITY, "external_weather_info/#",
                SERVICE_WEATHER_INFO_EXTERNAL_CITY);
        sUriMatcher.addURI(AUTHORITY, "external_weather_info",
                SERVICE_WEATHER_INFO_EXTERNAL);
        // AttentCity External with weather info
        sUriMatcher.addURI(AUTHORITY, "external_attent_city/#/external_weather_info",
                SERVICE_WEATHER_INFO_EXTERNAL_CITY_ID);
        // CityList External
        sUriMatcher.addURI(AUTHORITY, "area/#/external_attent_city",
                SERVICE_AREA_CITY_LIST_EXTERNAL);

        sUriMatcher.addURI(AUTHORITY, "external_attent_city/#/#/#",
                SERVICE_CITY_ID_ATTENT_CITY_EXTERNAL_ITEM_MOVE);

        sUriMatcher.addURI(AUTHORITY, "external_attent_city/current_city/#",
                SERVICE_SET_CURRENT_CITY_ID_EXTERNAL);

        sUriMatcher.addURI(AUTHORITY, "external_attent_city/is_updated/#/#",
                SERVICE_SET_ATTENT_UPDATE_CITY_ID_EXTERNAL);

        // Segments are weather_info, city_id, N, so update filters weather_info on city_id=get(2).
        sUriMatcher.addURI(AUTHORITY, "weather_info/city_id/#",
                SERVICE_CITY_ID_WEATHER_INFO_WEATHER_INDEX);

        // Five segments; update builds "city_id=get(2) and weather_index=get(4)" so one forecast
        // row of one city is targeted.
        sUriMatcher.addURI(AUTHORITY, "weather_info/city_id/#/weather_index/#",
                SERVICE_CITY_ID_FORECAST_WEATHER_FILE);

        sUriMatcher.addURI(AUTHORITY, "intraday_weather_info/city_id/#",
                SERVICE_CITY_ID_INTRADAY_WEATHER);

        sUriMatcher.addURI(AUTHORITY, "intraday_weather_info",
                SERVICE_INTRADAY_WEATHER_INFO);

        sUriMatcher.addURI(AUTHORITY, "extra_life_info",
                SERVICE_EXTRA_LIFE_INFO);

        sUriMatcher.addURI(AUTHORITY, "hot_city",
                SERVICE_CITY_LIST_HOTCITY);

        sUriMatcher.addURI(AUTHORITY, "accu_city",
                SERVICE_CITY_LIST_ACCUCITY);

        sUriMatcher.addURI(AUTHORITY, "accu_city/#",
                SERVICE_GET_ACCUCITY_BY_ID);

        sUriMatcher.addURI(AUTHORITY, "setting_sharepreference",
                SERVICE_GET_SETTINGS);
        sUriMatcher.addURI(AUTHORITY, "if_show_locale_city",
                SERVICE_GET_SHOW_LOCALE_CITY);
        // attent_city again, for deletes that keep their selection
        sUriMatcher.addURI(AUTHORITY, "attent_city_v2",
                SERVICE_ATTENT_CITY_V2);
        sUriMatcher.addURI(AUTHORITY, "weather_warn",
                SERVICE_WEATHER_WARN);
    }

    /**
     * Opened in onCreate, or later by ensureDatabase; null means no database could be opened, and
     * the public methods then return null or -1.
     */
    private SQLiteDatabase mDatabase;
    private PackageManager mPackageManager;
    /**
     * Set in onCreate from the region check and reused by ensureDatabase, so a reopen asks
     * DatabaseHelper for the same schema version.
     */
    private int mDatabaseVersion = DATABASE_VERSION;

    /**
     * Captured in onCreate and read by the launcher filter and the show-locale-city route in
     * query.
     */
    private Context mContext;

    /**
     * Runs every operation inside one database transaction. The shared results array is passed to
     * each apply call so a later operation can back-reference the result of an earlier one. If any
     * operation throws, setTransactionSuccessful is skipped and endTransaction rolls everything
     * back. Null is returned for a null or empty list or when no database is available.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        ContentProviderResult[] results = null;
        if (operations != null && operations.size() > 0 && ensureDatabase()) {
            mDatabase.beginTransaction();
            try {
                final int numOperations = operations.size();
                results = new ContentProviderResult[numOperations];
                for (int i = 0; i < numOperations; i++) {
                    // Each operation calls back into this provider's insert, update or delete,
                    // which use the same mDatabase handle, so their writes join the open
                    // transaction.
                    results[i] = operations.get(i).apply(this, results, i);
                }
                mDatabase.setTransactionSuccessful();
            } finally {
                mDatabase.endTransaction();
            }
        }
        return results;
    }

    /**
     * Chooses the schema version from the region flag, opens the database and turns on foreign key
     * enforcement. Any exception is only printed, and the return value reports whether a handle
     * was obtained, so a false result still leaves later calls free to retry through
     * ensureDatabase.
     */
    @Override
    public boolean onCreate() {
        LogUtils.warn(TAG, "onCreate");
        mContext = getContext();

        // initExpFeature must run before isExpFeature is read just below, because the version
        // choice depends on it.
        RegionUtils.initExpFeature(mContext);
        mPackageManager = mContext.getPackageManager();
        if (RegionUtils.isExpFeature()) {
            mDatabaseVersion = DATABASE_VERSION_EXTERNAL;
        } else {
            mDatabaseVersion = DATABASE_VERSION;
        }
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(getContext(), mDatabaseVersion);
            mDatabase = databaseHelper.openDatabase();
            mDatabase.execSQL("PRAGMA foreign_keys=ON;");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDatabase != null;
    }

    /**
     * Opens the database again if it is not open yet.
     *
     * @return whether the database is available
     */
    private boolean ensureDatabase() {
        // Called at the top of query, insert, update, delete and applyBatch. A failed open is
        // swallowed silently here, so the method simply keeps returning false until an open
        // succeeds.
        if (mDatabase == null) {
            LogUtils.warn(TAG, "checkDatabase mDatabase is null");
            try {
                DatabaseHelper databaseHelper = new DatabaseHelper(getContext(), mDatabaseVersion);
                mDatabase = databaseHelper.openDatabase();
            } catch (Exception e) {
            }
        }
        return mDatabase != null;
    }

    /**
     * Resolves the URI to a table or join plus an optional fixed WHERE part, then runs one
     * SQLiteQueryBuilder query with the caller's projection, selection, arguments and sort order.
     * SQLiteQueryBuilder ANDs the appended WHERE part with the caller's selection. The two
     * preference routes return their own cursors before that point. Any exception from the shared
     * query is printed and turned into a null result.
     */
    @Override
    public Cursor query(Uri url, String[] projection, String selection,
                        String[] selectionArgs, String sort) {
        if (!ensureDatabase()) {
            return null;
        }
        Cursor ret = null;
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();

        int match = sUriMatcher.match(url);

        switch (match) {
            case SERVICE_CITY_ID_ATTENT_CITY: {
                // getPathSegments().get(0) is the table name, so get(1) is the numeric id from
                // attent_city/#.
                String whereIdClause = "_id" + '=' + url.getPathSegments().get(1);
                qBuilder.setTables("attent_city");
                qBuilder.appendWhere(whereIdClause);
                break;
            }
            case SERVICE_ATTENT_CITY: {
                qBuilder.setTables("attent_city");
                String packageName = getCallingPackageName();
                // The calling package name comes from the Binder uid. When it contains the
                // launcher marker and the location city is not to be shown, rows with location=1
                // are left out. For example, a launcher call with the setting off receives every
                // attended city except the located one.
                if (packageName != null && packageName.contains("oppo.uid.launcher")
                        && !WeatherUtils.isShowLocationCity(mContext)) {
                    StringBuilder showLocaleClause = new StringBuilder("location");
                    showLocaleClause.append("!=").append("1");
                    LogUtils.debug(TAG, "don`t show locale city info in launcher icon");
                    qBuilder.appendWhere(showLocaleClause);
                }
                break;
            }
            case SERVICE_WEATHER_INFO: {
                qBuilder.setTables("weather_info");
                break;
            }
            case SERVICE_WEATHER_TYPE: {
                qBuilder.setTables("weather_type");
                break;
            }
            case SERVICE_WEATHER_TYPE_TYPE: {
                qBuilder.setTables("weather_type");
                String weatherTypeClause = "_id" + "="
                        + url.getPathSegments().get(1);
                qBuilder.appendWhere(weatherTypeClause);
                break;
            }
            case SERVICE_CITY_ID_WEATHER_INFO: {
                qBuilder.setTables("weather_info");
                String weatherInfoClause = "city_id" + '='
                        + url.getPathSegments().get(1);
                qBuilder.appendWhere(weatherInfoClause);
                break;
            }
            case SERVICE_WEATHER_INFO_EXTERNAL_CITY: {
                qBuilder.setTables("external_weather_info");
                String weatherInfoClause = "city_id" + '='
                        + url.getPathSegments().get(1);
                qBuilder.appendWhere(weatherInfoClause);
                break;
            }
            case SERVICE_AREA_LIST: {
                qBuilder.setTables("area");
                break;
            }
            case SERVICE_CITY_ID_AREA_CITY_LIST: {
                // Two-table join; areaWhereClause pins the area row by id and links it to
                // attent_city through city_code, so a city row appears only if its city_code
                // exists in area.
                qBuilder.setTables("area,attent_city");
                qBuilder.appendWhere(areaWhereClause(url.getPathSegments().get(1)));
                break;
            }
            case SERVICE_AREA_CITY_LIST: {
                qBuilder.setTables("area");
                String areaListClause = "_id" + "="
                        + url.getPathSegments().get(1);
                qBuilder.appendWhere(areaListClause);
                break;
            }
            case SERVICE_CITY_ID_WEATHER_TYPE: {
                // Three-table join on one attended city. weatherWhereClause ties
                // weather_info.city_id to the city and weather_info.weather_id to weather_type, so
                // each forecast row comes back with its type columns.
                qBuilder.setTables("attent_city, weather_type, weather_info");
                qBuilder.appendWhere(weatherWhereClause(url.getPathSegments().get(1)));
                break;
            }
            case SERVICE_PROVINCE: {
                qBuilder.setTables("province");
                break;
            }
            case SERVICE_PROVINCE_ID: {
                qBuilder.setTables("city");
                String provinceIdClause = "pid" + '=' + url.getPathSegments().get(1);
                qBuilder.appendWhere(provinceIdClause);
                break;
            }
            case SERVICE_PROVINCE_ID_AERA_CITY_LIST: {
                qBuilder.setTables("area");
                String provinceIdClause = "pid" + '=' + url.getPathSegments().get(1);
                qBuilder.appendWhere(provinceIdClause);
                break;
            }
            case SERVICE_PROVINCE_CITY_ID_CITY: {
                qBuilder.setTables("area");
                String cityIdClause = "city_code" + '=' + url.getPathSegments().get(1);
                qBuilder.appendWhere(cityIdClause);
                break;
            }
            // Only the table is set here, so region/# returns the same rows as region unless the
            // caller's selection narrows them.
            case SERVICE_REGION_TYPE: {
                qBuilder.setTables("region");
                break;
            }
            case SERVICE_REGION_LIST: {
                qBuilder.setTables("region");
                break;
            }
            case SERVICE_ATTENT_CITY_EXTERNAL: {
                qBuilder.setTables("external_attent_city");
                break;
            }
            case SERVICE_ATTENT_CITY_EXTERNAL_CITY_ID: {
                String whereIdClause = "_id" + '='
                        + url.getPathSegments().get(1);
                qBuilder.setTables("external_attent_city");
                qBuilder.appendWhere(whereIdClause);
                break;
            }
            case SERVICE_WEATHER_INFO_EXTERNAL: {
                qBuilder.setTables("external_weather_info");
                break;
            }

            case SERVICE_AREA_CITY_LIST_EXTERNAL: {
                qBuilder.setTables("area,external_attent_city");
                qBuilder.appendWhere(externalAreaWhereClause(url.getPathSegments().get(1)));
                break;
            }

            case SERVICE_WEATHER_INFO_EXTERNAL_CITY_ID: {
                qBuilder.setTables("external_attent_city, weather_type, external_weather_info");
                qBuilder.appendWhere(externalWeatherWhereClause(url.getPathSegments().get(1)));
                break;
            }
            case SERVICE_INTRADAY_WEATHER_INFO: {
                qBuilder.setTables("intraday_weather_info");
                break;
            }
            case SERVICE_EXTRA_LIFE_INFO: {
                qBuilder.setTables("extra_life_info");
                break;
            }
            // The derived table renames the columns and always yields null for warn_source. The
            // distinct keyword collapses duplicate rows that carry the same city and warning text.
            case SERVICE_WEATHER_WARN: {
                // The warnings stand in weather_info: warn_weather is the title, detail_warn_weather the text.
                qBuilder.setTables("(select distinct city_id as attent_city_id, warn_weather as warn_title,"
                        + " detail_warn_weather as warn_content, null as warn_source from weather_info"
                        + " where warn_weather is not null and warn_weather not in ('', 'None'))");
                break;
            }
            case SERVICE_CITY_LIST_HOTCITY: {
                qBuilder.setTables("hot_city");
                break;
            }
            case SERVICE_CITY_LIST_ACCUCITY: {
                qBuilder.setTables("accu_city");
                break;
            }
            case SERVICE_GET_ACCUCITY_BY_ID: {
                qBuilder.setTables("accu_city");
                String accuCityIdClause = "posID" + '=' + url.getPathSegments().get(1);
                qBuilder.appendWhere(accuCityIdClause);
                break;
            }
            // Answered from preferences, not SQL. It returns one row whose two columns hold 1 for
            // an enabled switch and -1 for a disabled one. For example, an alert switch that is on
            // with the sign switch off gives the row (1, -1).
            case SERVICE_GET_SETTINGS: {
                boolean[] bundle = WeatherPrefs.getDisplaySwitches(getContext());
                MatrixCursor cursor = new MatrixCursor(new String[] {"weatherAlertSwitch", "weatherTemperSign"});
                MatrixCursor.RowBuilder row = cursor.newRow();
                row.add(bundle[0] ? 1 : -1);
                row.add(bundle[1] ? 1 : -1);
                // The early return skips setNotificationUri, so this cursor gets no change
                // notifications.
                return cursor;
            }
            // One row, one column: 1 when the location city is shown, 0 otherwise. This flag is
            // the same value the launcher filter above reads.
            case SERVICE_GET_SHOW_LOCALE_CITY: {
                boolean isShow = WeatherUtils.isShowLocationCity(mContext);
                MatrixCursor cursor = new MatrixCursor(new String[] {"ifShowLocaleCity"});
                MatrixCursor.RowBuilder row = cursor.newRow();
                row.add(isShow ? 1 : 0);
                return cursor;
            }
            default: {
                break;
            }
        }

        try {
            // The two nulls are groupBy and having. The caller's selection and arguments are
            // combined with any clause added by appendWhere.
            ret = qBuilder.query(mDatabase, projection, selection, selectionArgs, null, null, sort);
            // Registers the cursor for the queried URI, so a notifyChange on that URI, or on an
            // ancestor with descendants enabled, prompts clients to requery.
            ret.setNotificationUri(getContext().getContentResolver(), url);
        } catch (Exception e) {
            ret = null;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * SQL WHERE clause joining an area with its attended city.
     *
     * @param areaId area row id
     * @return SQL WHERE clause formatted.
     */
    private String areaWhereClause(String areaId) {
        // For example, areaId "7" gives "area._id=7 and area.city_code=attent_city.city_code".
        return "area._id=" + areaId + " and area.city_code=attent_city.city_code";
    }

    /**
     * SQL WHERE clause joining an attended city with its weather info and weather type.
     *
     * @param attentCityId attended city row id
     * @return SQL WHERE clause formatted.
     */
    private String weatherWhereClause(String attentCityId) {
        return "attent_city._id=" + attentCityId
                + " and attent_city._id=weather_info.city_id and weather_info.weather_id=weather_type._id";
    }

    /**
     * Same shape as areaWhereClause, but it joins area to external_attent_city on city_code.
     */
    private String externalAreaWhereClause(String areaId) {
        return "area._id=" + areaId + " and area.city_code=external_attent_city.city_code";
    }

    /**
     * Same shape as weatherWhereClause, but for the external city and weather tables; weather_type
     * is shared by both sets of tables.
     */
    private String externalWeatherWhereClause(String attentCityId) {
        return "external_attent_city._id=" + attentCityId
                + " and external_attent_city._id=external_weather_info.city_id and external_weather_info.weather_id=weather_type._id";
    }

    /**
     * Gives a MIME type only for the routes listed; every other route, including valid ones such
     * as province ids or the move and flag routes, throws IllegalArgumentException.
     */
    @Override
    public String getType(Uri uri) {

        switch (sUriMatcher.match(uri)) {
            case SERVICE_ATTENT_CITY: {
                return "vnd.android.cursor.dir/vnd.oppo.city";
            }
            case SERVICE_CITY_ID_ATTENT_CITY: {
                return "vnd.android.cursor.item/vnd.oppo.city";
            }
            case SERVICE_WEATHER_INFO: {
                return "vnd.android.cursor.dir/vnd.oppo.weather_info";
            }
            case SERVICE_CITY_ID_WEATHER_INFO: {
                return "vnd.android.cursor.item/vnd.oppo.weather_info";
            }
            case SERVICE_WEATHER_TYPE: {
                return "vnd.android.cursor.dir/vnd.oppo.weather_type";
            }
            case SERVICE_WEATHER_TYPE_TYPE: {
                return "vnd.android.cursor.item/vnd.oppo.city_list";
            }
            case SERVICE_AREA_LIST: {
                return "vnd.android.cursor.dir/vnd.oppo.city_list";
            }
            case SERVICE_AREA_CITY_LIST: {
                return "vnd.android.cursor.item/vnd.oppo.weather_info";
            }
            case SERVICE_PROVINCE: {
                return "vnd.android.cursor.dir/vnd.oppo.province";
            }
            case SERVICE_ATTENT_CITY_EXTERNAL: {
                return "vnd.android.cursor.dir/vnd.oppo.city";
            }
            case SERVICE_ATTENT_CITY_EXTERNAL_CITY_ID: {
                return "vnd.android.cursor.item/vnd.oppo.city";
            }
            case SERVICE_WEATHER_INFO_EXTERNAL: {
                return "vnd.android.cursor.dir/vnd.oppo.weather_info";
            }
            case SERVICE_WEATHER_INFO_EXTERNAL_CITY: {
                return "vnd.android.cursor.item/vnd.oppo.weather_info";
            }
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * Handles only the table-level routes. Each inserts the values into its table and, when
     * SQLiteDatabase.insert returns a positive row id, builds a row URI from that id and notifies
     * it. insert returns -1 on failure, so a failed insert hands back the original URI and sends
     * no notification. Unmatched URIs write nothing and also return the input URI, and null is
     * returned only when the database is unavailable.
     */
    @Override
    public Uri insert(Uri url, ContentValues initialValues) {
        if (!ensureDatabase()) {
            return null;
        }
        long rowId;
        // Without a new row the given URI is returned unchanged
        Uri eUri = url;
        // On a positive id each case passes the id as a string to its URI helper, and that URI is
        // both returned and notified.
        int match = sUriMatcher.match(url);
        switch (match) {
            case SERVICE_ATTENT_CITY: {
                rowId = mDatabase.insert("attent_city", null, initialValues);
                if (rowId > 0) {
                    eUri = AttendUriHolder.attentCityUri(String.valueOf(rowId));
                    getContext().getContentResolver().notifyChange(eUri, null);
                }
                return eUri;
            }
            case SERVICE_WEATHER_INFO: {
                rowId = mDatabase.insert("weather_info", null, initialValues);
                if (rowId > 0) {
                    eUri = AttendUriHolder.weatherInfoUri(String.valueOf(rowId));
                    getContext().getContentResolver().notifyChange(eUri, null);
                }
                return eUri;
            }
            case SERVICE_AREA_LIST: {
                rowId = mDatabase.insert("area", null, initialValues);
                if (rowId > 0) {
                    eUri = AttendUriHolder.areaUri(String.valueOf(rowId));
                    getContext().getContentResolver().notifyChange(eUri, null);
                }
                return eUri;
            }
            case SERVICE_ATTENT_CITY_EXTERNAL: {
                rowId = mDatabase.insert("external_attent_city", null, initialValues);
                if (rowId > 0) {
                    eUri = WeatherUris.attentCityUri(String.valueOf(rowId));
                    getContext().getContentResolver().notifyChange(eUri, null);
                }
                return eUri;
            }
            case SERVICE_WEATHER_INFO_EXTERNAL: {
                rowId = mDatabase.insert("external_weather_info", null, initialValues);
                if (rowId > 0) {
                    eUri = WeatherUris.weatherInfoUri(String.valueOf(rowId));
                    getContext().getContentResolver().notifyChange(eUri, null);
                }
                return eUri;
            }
            case SERVICE_INTRADAY_WEATHER_INFO: {
                rowId = mDatabase.insert("intraday_weather_info", null, initialValues);
                if (rowId > 0) {
                    eUri = Uri.parse("content://com.oppo.weather.provider.data/intraday_weather_info/" + String.valueOf(rowId));
                    getContext().getContentResolver().notifyChange(eUri, null);
                }
                return eUri;
            }
            case SERVICE_EXTRA_LIFE_INFO: {
                rowId = mDatabase.insert("extra_life_info", null, initialValues);
                if (rowId > 0) {
                    eUri = Uri.parse("content://com.oppo.weather.provider.data/extra_life_info/" + String.valueOf(rowId));
                    getContext().getContentResolver().notifyChange(eUri, null);
                }
                return eUri;
            }
            default:
                break;
        }
        return eUri;
    }

    /**
     * Returns -1 when the database is unavailable, 0 for unmatched routes, otherwise the number of
     * rows SQLite removed. Only a positive count triggers a notification, sent on the URI as
     * given.
     */
    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        if (!ensureDatabase()) {
            return -1;
        }

        int count = 0;
        int match = sUriMatcher.match(url);
        String whereClause;
        switch (match) {
            case SERVICE_ATTENT_CITY: {
                // The null where clause removes every attended city and ignores any selection
                // passed in; attent_city_v2 is the route that honours it.
                count = mDatabase.delete("attent_city",
                        null, null);
                break;
            }
            case SERVICE_ATTENT_CITY_V2: {
                count = mDatabase.delete("attent_city", where, whereArgs);
                break;
            }
            case SERVICE_CITY_ID_ATTENT_CITY: {
                String cityId = url.getPathSegments().get(1);
                // The sort position has to be read before the delete, since the row no longer
                // exists afterwards.
                int sort = querySort(mDatabase, cityId);
                whereClause = "_id" + '=' + cityId;
                count = mDatabase.delete("attent_city", whereClause, whereArgs);
                // For example, with sorts 0, 1, 2 and 3, deleting the city at 1 leaves 0, 2, 3,
                // and the update shifts them to 0, 1, 2. The shift is skipped if nothing was
                // deleted or the sort could not be read.
                if (count > 0 && sort != INDEX_ERROR) {
                    // close the gap left by the removed city
                    mDatabase.execSQL("update attent_city set sort=sort-1 where sort>" + sort);
                }
                break;
            }
            case SERVICE_ATTENT_CITY_EXTERNAL_CITY_ID: {
                String cityId = url.getPathSegments().get(1);
                // Same read-delete-compact order as the attent_city case, applied to
                // external_attent_city.
                int sort = queryExternalSort(mDatabase, cityId);
                whereClause = "_id" + '=' + cityId;
                count = mDatabase.delete("external_attent_city",
                        whereClause, whereArgs);
                if (count > 0 && sort != INDEX_ERROR) {
                    mDatabase.execSQL("update external_attent_city set sort=sort-1 where sort>" + sort);
                }
                break;
            }
            // The path id is matched against city_id, so every weather_info row for that city is
            // removed, not a single row. The whereArgs are passed on, but no selection text uses
            // them.
            case SERVICE_CITY_ID_WEATHER_INFO: {
                String cityId = url.getPathSegments().get(1);
                whereClause = "city_id" + '=' + cityId;
                count = mDatabase.delete("weather_info", whereClause, whereArgs);
                break;
            }
            case SERVICE_WEATHER_INFO_EXTERNAL_CITY: {
                String cityId = url.getPathSegments().get(1);
                whereClause = "city_id" + '=' + cityId;
                count = mDatabase.delete("external_weather_info", whereClause, whereArgs);
                break;
            }
            case SERVICE_INTRADAY_WEATHER_INFO: {
                count = mDatabase.delete("intraday_weather_info", where, whereArgs);
                break;
            }
            case SERVICE_EXTRA_LIFE_INFO: {
                count = mDatabase.delete("extra_life_info", where, whereArgs);
                break;
            }
            default: {
                break;
            }
        }
        if (count > 0) {
            // get a ContentResolver
            ContentResolver cr = getContext().getContentResolver();
            cr.notifyChange(url, null);
        }
        return count;
    }

    /**
     * Looks up the sort value of one attent_city row by _id. It returns INDEX_ERROR when no row
     * matches or the query throws. The finally block closes the cursor even when a value is
     * returned from inside the try.
     */
    private int querySort(SQLiteDatabase database, String cityId) {
        StringBuilder sb = new StringBuilder("_id");
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
        sb.append('=').append(cityId);
        Cursor cursor = null;
        try {
            qBuilder.setTables("attent_city");
            qBuilder.appendWhere(sb);
            cursor = qBuilder.query(database, new String[] { "sort" },
                    null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            } else {
                return INDEX_ERROR;
            }
        } catch (Exception e) {
            return INDEX_ERROR;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same lookup as querySort against external_attent_city, with the same INDEX_ERROR result for
     * a missing row or an exception.
     */
    private int queryExternalSort(SQLiteDatabase database, String cityId) {
        StringBuilder sb = new StringBuilder("_id");
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
        sb.append('=').append(cityId);
        Cursor cursor = null;
        try {
            qBuilder.setTables("external_attent_city");
            qBuilder.appendWhere(sb);
            cursor = qBuilder.query(database, new String[] { "sort" },
                    null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            } else {
                return INDEX_ERROR;
            }
        } catch (Exception e) {
            return INDEX_ERROR;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Three kinds of route. Id-scoped routes only set the table and a path filter, then fall
     * through to one shared update. Upsert routes update, insert when no row changed, and notify.
     * Command routes run fixed SQL or a preference save and return early. Returns -1 when the
     * database is unavailable.
     */
    @Override
    public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
        if (!ensureDatabase()) {
            return -1;
        }
        int count = 0;
        String table = null;
        StringBuilder whereBuilder = new StringBuilder();
        int match = sUriMatcher.match(url);
        switch (match) {
            // For example, attent_city/5 with where "current=1" ends up as "_id=5 and current=1"
            // at the shared update below.
            case SERVICE_CITY_ID_ATTENT_CITY: {
                whereBuilder.append("_id").append('=');
                whereBuilder.append(url.getPathSegments().get(1));
                table = "attent_city";
                break;
            }
            case SERVICE_ATTENT_CITY_EXTERNAL_CITY_ID: {
                whereBuilder.append("_id").append('=');
                whereBuilder.append(url.getPathSegments().get(1));
                table = "external_attent_city";
                break;
            }
            // An upsert. If the caller's where matches no row the values are inserted instead, but
            // the returned count is still the update count, so a caller that sees 0 cannot tell
            // whether the insert ran. The notification always goes out.
            case SERVICE_WEATHER_INFO: {
                count = mDatabase.update("weather_info", values, where, whereArgs);
                if (count < 1) {
                    insertWeatherInfo("weather_info", values);
                }
                // get a ContentResolver
                ContentResolver cr = getContext().getContentResolver();
                cr.notifyChange(WeatherInfoContract.weatherInfoUri, null);
                return count;
            }
            case SERVICE_CITY_ID_WEATHER_INFO_WEATHER_INDEX: {
                whereBuilder.append("city_id").append('=');
                whereBuilder.append(url.getPathSegments().get(2));
                table = "weather_info";
                break;
            }
            case SERVICE_CITY_ID_FORECAST_WEATHER_FILE: {
                whereBuilder.append("city_id").append('=');
                whereBuilder.append(url.getPathSegments().get(2)).append(" and ");
                whereBuilder.append("weather_index").append('=');
                whereBuilder.append(url.getPathSegments().get(4));
                table = "weather_info";
                break;
            }
            // Same upsert as the weather_info case, applied to external_weather_info.
            case SERVICE_WEATHER_INFO_EXTERNAL: {
                count = mDatabase.update("external_weather_info", values, where, whereArgs);
                if (count < 1) {
                    insertExternalWeatherInfo("external_weather_info", values);
                }
                // get a ContentResolver
                ContentResolver cr = getContext().getContentResolver();
                cr.notifyChange(WeatherInfoContract.externalWeatherInfoUri, null);
                return count;
            }
            case SERVICE_WEATHER_TYPE_TYPE: {
                whereBuilder.append("_id").append('=');
                whereBuilder.append(url.getPathSegments().get(1));
                table = "weather_type";
                break;
            }
            case SERVICE_SET_CURRENT_CITY_ID: {
                boolean isInner = true;
                // Clears current on all attended cities and then sets it on this one. The return
                // value is always 0, whether or not the id exists.
                setCurrentCity(url.getPathSegments().get(2), isInner);
                // get a ContentResolver
                ContentResolver cr = getContext().getContentResolver();
                cr.notifyChange(AttentCityContract.attentCityUri, null);
                return 0;
            }
            case SERVICE_SET_ATTENT_UPDATE_CITY_ID: {
                boolean isInner = true;
                // Writes the state from the fourth segment into is_updated without notifying
                // observers. A digit run too large for an int makes Integer.valueOf throw
                // NumberFormatException.
                setAttentCityUpdated(url.getPathSegments().get(2),
                        Integer.valueOf(url.getPathSegments().get(3)).intValue(), isInner);
                return 0;
            }
            case SERVICE_CITY_ID_ATTENT_CITY_ITEM_MOVE: {
                // fromId and endId are sort positions, while get(1) is the row _id of the city
                // being moved.
                int fromId = Integer.valueOf(url.getPathSegments().get(2)).intValue();
                int endId = Integer.valueOf(url.getPathSegments().get(3)).intValue();
                // An unchanged position returns -1 and writes nothing.
                if (fromId == endId) {
                    return -1;
                }
                moveAttentCity(url.getPathSegments().get(1), fromId, endId);
                // get a ContentResolver
                ContentResolver cr = getContext().getContentResolver();
                cr.notifyChange(AttentCityContract.attentCityUri, null);
                return 0;
            }
            // Clears weather_bg_file on every weather_type row. The caller's values and where are
            // ignored, and the result is always 0.
            case SERVICE_WEATHER_TYPE: {
                String type = new StringBuilder("update ").append("weather_type")
                        .append(" set ").append("weather_bg_file")
                        .append("=null").toString();
                mDatabase.execSQL(type);
                return 0;
            }
            case SERVICE_SET_CURRENT_CITY_ID_EXTERNAL: {
                boolean isInner = false;
                setCurrentCity(url.getPathSegments().get(2), isInner);
                // get a ContentResolver
                ContentResolver cr = getContext().getContentResolver();
                cr.notifyChange(AttentCityContract.attentCityUri, null);
                return 0;
            }
            case SERVICE_SET_ATTENT_UPDATE_CITY_ID_EXTERNAL: {
                boolean isInner = false;
                setAttentCityUpdated(url.getPathSegments().get(2),
                        Integer.valueOf(url.getPathSegments().get(3)).intValue(), isInner);
                return 0;
            }
            case SERVICE_CITY_ID_ATTENT_CITY_EXTERNAL_ITEM_MOVE: {
                int fromId = Integer.valueOf(url.getPathSegments().get(2)).intValue();
                int endId = Integer.valueOf(url.getPathSegments().get(3)).intValue();
                if (fromId == endId) {
                    return -1;
                }
                moveExternalAttentCity(url.getPathSegments().get(1), fromId, endId);
                // get a ContentResolver
                ContentResolver cr = getContext().getContentResolver();
                cr.notifyChange(AttentCityContract.attentCityUri,
                        null);
                return 0;
            }
            case SERVICE_GET_SETTINGS: {
                // Values go to preferences rather than SQL. On success the result is the number of
                // entries in the values, otherwise -1.
                boolean result = WeatherPrefs.saveSettings(getContext(), values);
                if (result) {
                    return values.size();
                } else {
                    return -1;
                }
            }
            // An upsert like the weather_info case, but the insert result is neither checked nor
            // notified separately. The notification goes to the request URI.
            case SERVICE_INTRADAY_WEATHER_INFO: {
                count = mDatabase.update("intraday_weather_info", values, where, whereArgs);
                if (count < 1) {
                    mDatabase.insert("intraday_weather_info", null, values);
                }
                // get a ContentResolver
                ContentResolver cr = getContext().getContentResolver();
                cr.notifyChange(url, null);
                return count;
            }
            default: {
                break;
            }
        }

        // The caller's where is ANDed after the path filter. Routes that set no path filter use it
        // on its own. The whereArgs bind only to '?' placeholders inside that where text.
        if (!TextUtils.isEmpty(where)) {
            if (whereBuilder.length() > 0) {
                whereBuilder.append(" and ").append(where);
            } else {
                whereBuilder.append(where);
            }
        }

        // Routes that reach this line after the default branch still have a null table.
        count = mDatabase.update(table, values, whereBuilder.toString(), whereArgs);
        if (count > 0) {
            ContentResolver cr = getContext().getContentResolver();
            cr.notifyChange(url, null);
        }
        return count;
    }


    /**
     * Moves one attended city from sort position fromId to endId and shifts every city between
     * them by one place to close the gap.
     */
    private void moveAttentCity(String cityId, int fromId, int endId) {
        String func;
        String sign;
        String modify;
        // Moving down the list (fromId < endId) shifts the range (fromId, endId] up by one; moving
        // up shifts [endId, fromId) down by one. In both cases the moved city sits on the excluded
        // bound, so the bulk shift leaves it alone.
        if (fromId < endId) {
            sign = ">";
            modify = "-1";
            func = "<=";
        } else {
            sign = ">=";
            modify = "+1";
            func = "<";
        }
        // move the whole
        int start = Math.min(fromId, endId);
        int end = Math.max(fromId, endId);
        // Example with fromId 1 and endId 3: the rows at 2 and 3 become 1 and 2, then the target
        // gets 3. With fromId 3 and endId 1: the rows at 1 and 2 become 2 and 3, then the target
        // gets 1. The target has to be written last, because it would otherwise fall inside the
        // shifted range.
        mDatabase.execSQL("update attent_city set sort=sort" + modify + " where sort" + sign + start
                + " and sort" + func + end);
        // move the target at last
        mDatabase.execSQL("update attent_city set sort=" + endId + " where _id=" + cityId);
    }

    /**
     * Same two-step shift as moveAttentCity, on external_attent_city, with the same rule for
     * choosing the direction and the same order.
     */
    private void moveExternalAttentCity(String cityId, int fromId, int endId) {
        String func;
        String sign;
        String modify;
        if (fromId < endId) {
            sign = ">";
            modify = "-1";
            func = "<=";
        } else {
            sign = ">=";
            modify = "+1";
            func = "<";
        }
        // move the whole
        int start = Math.min(fromId, endId);
        int end = Math.max(fromId, endId);
        mDatabase.execSQL("update external_attent_city set sort=sort" + modify + " where sort" + sign + start
                + " and sort" + func + end);
        // move the target at last
        mDatabase.execSQL("update external_attent_city set sort=" + endId + " where _id=" + cityId);
    }

    /**
     * The reset runs before the set, so at most one row of the chosen table ends up with
     * current=1. If cityId matches no row, none do.
     */
    private void setCurrentCity(String cityId, boolean isInner) {
        // set all current cities to false
        if (isInner) {
            StringBuilder strBuilder = new StringBuilder("update ");
            strBuilder.append("attent_city").append(" set ");
            strBuilder.append("current").append('=').append(0);
            mDatabase.execSQL(strBuilder.toString());
            // set current city to true
            mDatabase.execSQL("update attent_city set current=1 where _id=" + cityId);
        } else {
            StringBuilder strBuilder = new StringBuilder("update ");
            strBuilder.append("external_attent_city").append(" set ");
            strBuilder.append("current").append('=').append(0);
            mDatabase.execSQL(strBuilder.toString());
            // set current city to true
            mDatabase.execSQL("update external_attent_city set current=1 where _id=" + cityId);
        }

    }

    /**
     * isInner chooses attent_city or external_attent_city, and state is written as given without
     * any range check.
     */
    private void setAttentCityUpdated(String cityId, int state, boolean isInner) {
        if (isInner) {
            mDatabase.execSQL("update attent_city set is_updated=" + state + " where _id=" + cityId);
        } else {
            mDatabase.execSQL("update external_attent_city set is_updated=" + state + " where _id=" + cityId);
        }
    }

    /**
     * The fallback insert for the weather_info upsert. It writes the values into weather_info,
     * notifies the new row's URI on a positive row id, and logs a warning when insert returns -1.
     */
    private void insertWeatherInfo(String table, ContentValues initialValues) {
        long rowId = mDatabase.insert("weather_info", null, initialValues);
        if (rowId > 0) {
            Uri eUri = AttendUriHolder.weatherInfoUri(String.valueOf(rowId));
            getContext().getContentResolver().notifyChange(eUri, null);
        } else {
            LogUtils.warn(TAG, "insert weather data fail");
        }
    }

    /**
     * The fallback insert for the external upsert, writing to external_weather_info and notifying
     * the row URI built by WeatherUris.
     */
    private void insertExternalWeatherInfo(String table, ContentValues initialValues) {
        long rowId = mDatabase.insert("external_weather_info", null, initialValues);
        if (rowId > 0) {
            Uri eUri = WeatherUris.weatherInfoUri(String.valueOf(rowId));
            getContext().getContentResolver().notifyChange(eUri, null);
        } else {
            LogUtils.warn(TAG, "insert weather data fail");
        }
    }

    /**
     * Resolves the Binder caller's uid to a name through PackageManager.getNameForUid. It returns
     * null when the package manager was not captured or the uid has no name, and query then skips
     * the launcher filter.
     */
    private String getCallingPackageName() {
        String packageName = null;
        if (mPackageManager != null) {
            packageName = mPackageManager.getNameForUid(Binder.getCallingUid());
        }
        return packageName;
    }
}
