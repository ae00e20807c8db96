/*
 * Copies the followed-city list from the app's own weather.db into the city content provider. It
 * runs as an IntentService, so requests are handled one at a time on a worker thread.
 * onHandleIntent passes the sync_type extra to handleDataSync, which probes providers with
 * hasAnyAttendCity and calls syncAttendCityData when a copy is needed. It then saves the sync
 * flag, asks for a weather refresh and, in some cases, a direct weather update. Whatever the type,
 * it finally recomputes the show-location-city flag and records whether a manually-add column
 * exists. The sync flag kept by WeatherUtils stops the copy from running again once it has been
 * saved as true.
 */
package com.coloros.weather;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;

import com.coloros.weather.helper.WeatherUpdateMonitor;
import com.coloros.weather.citycontract.LocationUris;
import com.coloros.weather.util.DebugLog;
import com.coloros.weather.util.WeatherUtils;
import com.coloros.weather.weatherservice.router.RouterDelegate;

import java.io.File;
import java.util.ArrayList;

import libcore.io.IoUtils;

public class DatabaseOTAService extends IntentService {
    public DatabaseOTAService(String name) {
        super(name);
    }
    /**
     * The system creates services through a no-argument constructor; the string only names the
     * worker thread.
     */
    public DatabaseOTAService() {
        super("DatabaseOTAService");
    }

    // data sync
    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra yields -1, which skips the copy in handleDataSync but still runs the two
        // state updates at its end.
        final int type = intent.getIntExtra("sync_type", -1);
        handleDataSync(type);
    }

    private void handleDataSync(int type) {
        final Context context = getApplicationContext();
        // Once this saved flag is true, types 1 and 2 skip the copy and fall straight through to
        // the state updates.
        boolean syncState = WeatherUtils.getAppSyncDataState(context);
        DebugLog.debug("DatabaseOTAService", "handleDataSync type " + type + ", hasSyncData = " + syncState);
        if (type == 1 || type == 2) {
            if (!syncState) {
                // ota share database data to content provider
                ContentResolver resolver = context.getContentResolver();
                // The new provider is checked first. If it holds cities, the old local table is
                // copied over. Otherwise the legacy URI is only probed and sync is marked done.
                // With the local provider the old table is the provider's own: nothing to copy.
                boolean hasAnyAttendCity = hasAnyAttendCity(resolver, true);
                // The copy writes through the provider authority held by RouterDelegate, and it is
                // attempted only while the remote service reports active.
                if (hasAnyAttendCity && RouterDelegate.getInstance(context).isRemoteServiceActive()) {
                    syncState = syncAttendCityData(resolver, true);
                } else {
                    // no attend location, get the attend city
                    hasAnyAttendCity = hasAnyAttendCity(resolver, false);
                    syncState = true;
                }
                if (syncState) {
                    // The flag is persisted only after a successful copy or the skip path; a
                    // failed copy leaves it false, so the next type 1 or 2 intent tries again.
                    WeatherUtils.saveAppSyncDataState(context, true);
                    // sync database data to content provider finish need look up weather data
                    WeatherUpdateMonitor.getInstance(context).notifyRefresh();
                    // should update weather while there is any attend city with having service died
                    final boolean hasServiceConnected = RouterDelegate.getInstance(context).isRemoteServiceActive();
                    if (hasAnyAttendCity && !hasServiceConnected) {
                        WeatherUtils.requestWeatherUpdate(context, 1L, true);
                    }
                }
            }
        }
        // update "is show location city"
        updateAttendCityState(context);
        updateIsManuallyAddForOta(context);
    }

    private boolean hasAnyAttendCity(ContentResolver resolver, boolean isNewVersion) {
        boolean result = false;
        if (resolver != null) {
            Cursor cursor = null;
            Uri uri = null;
            boolean needRetry = true;
            int exceptionTime = 0;
            if (isNewVersion) {
                // This fixed provider URI is separate from the one LocationUris returns; only the
                // row count of the _id column matters.
                uri = Uri.parse("content://com.oppo.weather.provider.data" + File.separator + "attent_city");
            } else {
                uri = LocationUris.getAttentCityUri();
            }
            // Retries while the query returns null or throws, at most three attempts.
            while (needRetry && (exceptionTime < 3)) {
                try {
                    cursor = resolver.query(uri, new String[] {
                            "_id"
                    }, null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        result = true;
                    }
                    // A non-null cursor ends the loop even with zero rows, so an empty table gives
                    // a definite false rather than a retry. Example: null, null, then a two-row
                    // cursor leaves exceptionTime at 2 and returns true.
                    needRetry = (cursor == null);
                    if (needRetry) {
                        exceptionTime++;
                    }
                } catch (Exception e) {
                    exceptionTime++;
                } finally {
                    IoUtils.closeQuietly(cursor);
                }
            }
        }
        DebugLog.debug("DatabaseOTAService", "hasAnyAttendCity : " + result);
        return result;
    }

    private boolean syncAttendCityData(ContentResolver resolver, boolean isNewVersion) {
        boolean syncState = false;
        int exceptionTime = 0;
        final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        if (resolver != null) {
            // exceptionTime counts failed database opens and thrown exceptions; three of them end
            // the loop with syncState false.
            while (!syncState && (exceptionTime < 3)) {
                SQLiteDatabase db = null;
                Cursor attendCursor = null;
                try {
                    // get the attend cursor
                    db = openWeatherDatabase();
                    attendCursor = (db == null) ? null : db.query("attent_city", null, null, null, null, null, null);
                    if (attendCursor != null) {
                        // The destination is cleared only when the source table could be read, and
                        // it is cleared on every attempt, so a retry after a failed batch inserts
                        // onto an empty table.
                        resolver.delete(LocationUris.getAttentCityUri(), null, null);
                    }
                    if (attendCursor != null && attendCursor.moveToFirst()) {
                        final int count = attendCursor.getCount();
                        DebugLog.debug("DatabaseOTAService", "count = " + count);
                        // add the attend cursor rows to operations
                        final int idIndex = attendCursor.getColumnIndex("city_id");
                        final int cityNameIndex = attendCursor.getColumnIndex("city_name");
                        final int cityNameEnIndex = attendCursor.getColumnIndex("city_name_en");
                        final int cityNameTwIndex = attendCursor.getColumnIndex("city_name_tw");
                        final int cityCodeIndex = attendCursor.getColumnIndex("city_code");
                        final int updateTimeIndex = attendCursor.getColumnIndex("update_time");
                        final int currentIndex = attendCursor.getColumnIndex("current");
                        final int sortIndex = attendCursor.getColumnIndex("sort");
                        final int isUpdatedIndex = attendCursor.getColumnIndex("is_updated");
                        final int locationIndex = attendCursor.getColumnIndex("location");
                        final int timeZoneIndex = attendCursor.getColumnIndex("time_zone");
                        final int remarkIndex = attendCursor.getColumnIndex("remark");

                        do {
                            final long id = attendCursor.getLong(idIndex);
                            final String cityName = attendCursor.getString(cityNameIndex);
                            final String cityNameEn = attendCursor.getString(cityNameEnIndex);
                            final String cityNameTw = attendCursor.getString(cityNameTwIndex);
                            final String cityCode = attendCursor.getString(cityCodeIndex);
                            final long updateTime = attendCursor.getLong(updateTimeIndex);
                            final int current = attendCursor.getInt(currentIndex);
                            final int sort = attendCursor.getInt(sortIndex);
                            final int isUpdated = attendCursor.getInt(isUpdatedIndex);
                            final String location = attendCursor.getString(locationIndex);
                            final String timeZone = attendCursor.getString(timeZoneIndex);
                            final String remark = attendCursor.getString(remarkIndex);
                            final ContentValues values = new ContentValues();
                            values.put("city_id", id);
                            values.put("city_name", cityName);
                            values.put("city_name_en", cityNameEn);
                            values.put("city_name_tw", cityNameTw);
                            values.put("city_code", cityCode);
                            // The only caller passes true, so every copied row starts with
                            // update_time 0 instead of its stored time.
                            values.put("update_time", isNewVersion ? 0 : updateTime);
                            values.put("current", current);
                            values.put("sort", sort);
                            values.put("is_updated", isUpdated);
                            values.put("location", location);
                            values.put("time_zone", timeZone);
                            values.put("remark", remark);
                            operations.add(ContentProviderOperation.newInsert(LocationUris.getAttentCityUri())
                                    .withValues(values)
                                    .build());
                        } while (attendCursor.moveToNext());
                        // All inserts go in one batch; success needs one result per source row,
                        // e.g. a 3-row table must yield 3 results.
                        final ContentProviderResult[] results = resolver.applyBatch(RouterDelegate.providerAuthority, operations);
                        // Observers of the city URI are notified before the result count is
                        // checked, so they hear of the change even when the count falls short.
                        resolver.notifyChange(LocationUris.getAttentCityUri(), null);
                        syncState = results != null && results.length == count;
                    } else {
                        // An empty but readable source table counts as success, while a database
                        // that failed to open counts as a failed attempt.
                        syncState = (attendCursor != null);
                        if (!syncState) {
                            exceptionTime++;
                        }
                        DebugLog.debug("DatabaseOTAService", "count = 0, syncState = " + syncState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    exceptionTime++;
                } finally {
                    IoUtils.closeQuietly(attendCursor);
                    IoUtils.closeQuietly(db);
                    // Cleared after every pass so the next attempt rebuilds the list instead of
                    // appending to the operations of the previous one.
                    operations.clear();
                }
            }
            // The source table is emptied only after a successful copy, so a failed sync keeps its
            // rows for the next try.
            if (syncState) {
                // delete old attend city database items
                DebugLog.debug("DatabaseOTAService", "syncState true, delete");
                SQLiteDatabase db = null;
                try {
                    db = openWeatherDatabase();
                    if (db != null) {
                        db.delete("attent_city", null, null);
                    }
                } finally {
                    IoUtils.closeQuietly(db);
                }
            }
        } else {
            // Reached only with a null resolver; the method then returns false without touching
            // either database.
            DebugLog.debug("DatabaseOTAService", "syncState = " + syncState + ", exceptionTime " + exceptionTime);
        }
        return syncState;
    }

    private void updateAttendCityState(Context context) {
        boolean hasLocationCity = false;
        Cursor attendCityCursor = null;
        try {
            // Looks only for the existence of a row whose sort is -1; no column values are read.
            attendCityCursor = context.getContentResolver().query(LocationUris.getAttentCityUri(),
                    new String[] {
                        "sort"
                    },
                    "sort=?",
                    new String[] {
                        "-1"
                    },
                    null);
            hasLocationCity = (attendCityCursor != null && attendCityCursor.moveToFirst());
        } catch (Exception e) {
            // treated as no location city
        } finally {
            IoUtils.closeQuietly(attendCityCursor);
        }

        // The saved flag is the inverse of the query result: no matching row, a null cursor or an
        // exception all save true.
        if (hasLocationCity) {
            WeatherUtils.saveShowLocationCity(context, false);
        } else {
            WeatherUtils.saveShowLocationCity(context, true);
        }
    }

    private void updateIsManuallyAddForOta(Context context) {
        // commit writes synchronously and returns false on failure, which is logged as a warning;
        // the stored value is 1 or 0, not a boolean.
        final SharedPreferences prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        final int hasIsManuallyAdd = WeatherUtils.hasManuallyAddColumn(context) ? 1 : 0;
        boolean isUpdate = prefs.edit().putInt("if_has_is_manually_add_in_database", hasIsManuallyAdd).commit();
        if (!isUpdate) {
            DebugLog.warn("DatabaseOTAService", "updateIsManuallyAddForOta hasIsManuallyAddInServiceDatabase = " + hasIsManuallyAdd + ", commit = " + isUpdate);
        } else {
            DebugLog.debug("DatabaseOTAService", "updateIsManuallyAddForOta hasIsManuallyAddInServiceDatabase = " + hasIsManuallyAdd + ", commit = " + isUpdate);
        }
    }

    private SQLiteDatabase openWeatherDatabase() {
        SQLiteDatabase db = null;
        // Builds <data dir>/data/<package>/databases/weather.db, the app's own database file, and
        // opens it read-write.
        StringBuilder path = new StringBuilder(Environment.getDataDirectory().getAbsolutePath()).append("/data/");
        String pkgName = getPackageName();
        path.append(pkgName).append("/databases");
        String dbName = path.toString() + File.separator + "weather.db";
        try {
            // On SQLiteException the error is printed and null is returned; the copy loop counts
            // null as a failed attempt and the delete step skips it.
            db = SQLiteDatabase.openDatabase(dbName, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return db;
    }
}
