/*
 * Runs once for each intent on the IntentService worker thread and moves the followed-city rows
 * from the CITY table into CITY_TEMP. This happens only for sync type 1 or 2 and only while no
 * sync has yet been recorded. On a successful copy it records the sync as done and deletes CITY.
 * If cities exist and SyncChecker reports not synced, it also sets the stored update time to 1 so
 * that a refresh follows. Every intent, whatever its type, then recomputes the sort-needed flag
 * from CITY_TEMP and copies the manually-added flag into shared preferences. Provider calls are
 * tried up to three times, and cursors are closed in finally blocks.
 */
package com.coloros.weather.logic;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.coloros.weather.provider.contract.WeatherUris;
import com.coloros.weather.util.WeatherLog;
import com.coloros.weather.util.WeatherSettings;

import java.util.ArrayList;

public class OTAService extends IntentService {
    private static final String TAG = "WeatherOTAService";

    public OTAService(String name) {
        super(name);
    }

    public OTAService() {
        super("WeatherOTAService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        // A missing extra reads as -1, which skips the sync and goes straight to the flag updates.
        int type = intent.getIntExtra("sync_type", -1);
        boolean ifSynced = WeatherSettings.hasSyncData(context);
        WeatherLog.log(TAG, "onHandleIntent type " + type + ", hasSyncData = " + ifSynced);
        // The stored sync flag makes the copy happen at most once, once it has succeeded.
        if ((type == 1 || type == 2) && !ifSynced) {
            ContentResolver cr = context.getContentResolver();
            // If CITY has rows, they are copied. If CITY is empty, CITY_TEMP is checked instead,
            // syncState stays true, and the sync is recorded even though nothing was copied.
            boolean hasAnyAttend = hasAnyAttendCity(cr, true);
            // Sync first.
            boolean syncState = true;
            if (hasAnyAttend) {
                syncState = syncAttendCities(cr, true);
            } else {
                hasAnyAttend = hasAnyAttendCity(cr, false);
            }
            // A failed copy records nothing, so a later type 1 or 2 intent tries again.
            if (syncState) {
                WeatherSettings.setSyncData(context, true);
                if (!SyncChecker.getInstance(context).isSynced()) {
                    // The refresh time is set only when either table held at least one city.
                    if (hasAnyAttend) {
                        // Refresh after checked.
                        WeatherSettings.setUpdateTime(context, 1L, true);
                    }
                }
            }
        }
        // These two updates run for every intent, including ones that skip the sync.
        updateSortState(context);
        updateIsManuallyAddForOta(context);
    }


    /**
     * Returns true only if a query on CITY (when checkSyncData is set) or CITY_TEMP (otherwise)
     * returns a cursor with at least one row. Three null cursors or exceptions give false, the
     * same result as an empty table.
     */
    public boolean hasAnyAttendCity(ContentResolver cr, boolean checkSyncData) {
        boolean res = false;
        if (cr != null) {
            Uri uri = checkSyncData ? WeatherUris.CITY : WeatherUris.CITY_TEMP;
            Cursor cursor = null;
            int totalExceptionTime = 0;
            boolean syncResult = false;
            // Retries while the query yields no cursor or throws, up to three times.
            while (!syncResult && totalExceptionTime < 3) {
                try {
                    cursor = cr.query(uri, new String[]{"_id"}, null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        res = true;
                    }
                    // Any non-null cursor, even an empty one, ends the loop after a single
                    // attempt.
                    syncResult = (cursor != null);
                    if (!syncResult) {
                        totalExceptionTime++;
                    }
                } catch (Exception e) {
                    totalExceptionTime++;
                    syncResult = false;
                } finally {
                    closeCursor(cursor);
                }
            }
        }
        WeatherLog.log(TAG, "hasAnyAttendCity : " + res);
        return res;
    }

    /**
     * Copies every CITY row into CITY_TEMP in one batch and deletes CITY only if the batch
     * succeeds. When isCheckedAttribute is set, each copied row gets update_time 0. Returns false
     * after three failed attempts or when the resolver is null.
     */
    private boolean syncAttendCities(ContentResolver cr, boolean isCheckedAttribute) {
        boolean syncState = false;
        if (cr != null) {
            int totalExceptionTime = 0;
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            Cursor cursor = null;
            while (!syncState && totalExceptionTime < 3) {
                try {
                    // CITY_TEMP is cleared at the start of each attempt, so rows from an earlier
                    // failed attempt are not copied twice.
                    cr.delete(WeatherUris.CITY_TEMP, null, null);
                    cursor = cr.query(WeatherUris.CITY, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int count = cursor.getCount();
                        WeatherLog.log(TAG, "count = " + count);
                        int idIndex = cursor.getColumnIndex("city_id");
                        int cityNameIndex = cursor.getColumnIndex("city_name");
                        int cityNameEnIndex = cursor.getColumnIndex("city_name_en");
                        int cityNameTwIndex = cursor.getColumnIndex("city_name_tw");
                        int cityCodeIndex = cursor.getColumnIndex("city_code");
                        int updateTimeIndex = cursor.getColumnIndex("update_time");
                        int currentIndex = cursor.getColumnIndex("current");
                        int sortIndex = cursor.getColumnIndex("sort");
                        int isUpdateIndex = cursor.getColumnIndex("is_updated");
                        int locationIndex = cursor.getColumnIndex("location");
                        int timeZoneIndex = cursor.getColumnIndex("time_zone");
                        int remarkIndex = cursor.getColumnIndex("remark");


                        do {
                            long id = cursor.getLong(idIndex);
                            String cityName = cursor.getString(cityNameIndex);
                            String cityNameEn = cursor.getString(cityNameEnIndex);
                            String cityNameTw = cursor.getString(cityNameTwIndex);
                            String cityCode = cursor.getString(cityCodeIndex);
                            long updateTime = cursor.getLong(updateTimeIndex);
                            int current = cursor.getInt(currentIndex);
                            int sort = cursor.getInt(sortIndex);
                            int isUpdate = cursor.getInt(isUpdateIndex);
                            String location = cursor.getString(locationIndex);
                            String timeZone = cursor.getString(timeZoneIndex);
                            String remark = cursor.getString(remarkIndex);

                            ContentValues values = new ContentValues();
                            values.put("city_id", id);
                            values.put("city_name", cityName);
                            values.put("city_name_en", cityNameEn);
                            values.put("city_name_tw", cityNameTw);
                            values.put("city_code", cityCode);
                            // With the flag set, as in onHandleIntent, each copied row's
                            // update_time is stored as 0 whatever CITY held.
                            if (isCheckedAttribute) {
                                updateTime = 0L;
                            }
                            values.put("update_time", updateTime);
                            values.put("current", current);
                            values.put("sort", sort);
                            values.put("is_updated", isUpdate);
                            values.put("location", location);
                            values.put("time_zone", timeZone);
                            values.put("remark", remark);
                            operations.add(ContentProviderOperation.newInsert(WeatherUris.CITY_TEMP).withValues(values).build());
                        } while (cursor.moveToNext());

                        // Success means one result per source row: for 5 CITY rows, the batch must
                        // return exactly 5 results.
                        ContentProviderResult[] results = cr.applyBatch("com.coloros.weather.service.provider.data", operations);
                        cr.notifyChange(WeatherUris.CITY_TEMP, null);
                        if (results != null && results.length == count) {
                            syncState = true;
                        }
                    } else {
                        // An empty CITY with a non-null cursor counts as success with nothing
                        // copied; a null cursor counts as a failed attempt.
                        syncState = (cursor != null);
                        WeatherLog.log(TAG, "count = 0, syncState = " + syncState);
                    }
                    // A null cursor or an incomplete batch counts as a failed attempt too.
                    if (!syncState) {
                        totalExceptionTime++;
                    }
                } catch (Exception e) {
                    totalExceptionTime++;
                    syncState = false;
                } finally {
                    closeCursor(cursor);
                    // The list is emptied after each attempt so that a retry does not re-apply the
                    // inserts from the previous one.
                    operations.clear();
                }
            }

            // CITY is deleted only after a complete copy; if all three attempts fail, CITY keeps
            // its rows.
            if (syncState) {
                WeatherLog.log(TAG, "syncState true, delete");
                cr.delete(WeatherUris.CITY, null, null);
            }
        } else {
            WeatherLog.log(TAG, "syncState = " + syncState + ", exceptionTime " + 0 + (cr != null));
        }
        return syncState;
    }

    /**
     * Sets sort-needed to false when any CITY_TEMP row has sort -1, and to true otherwise. A null
     * cursor or a failed query also leads to true.
     */
    private void updateSortState(Context context) {
        boolean sortError = false;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    WeatherUris.CITY_TEMP,
                    new String[]{"sort"},
                    "sort=?",
                    new String[]{String.valueOf(-1)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                sortError = true;
            }
        } catch (Exception e) {
            // A failed query counts as no entry with sort -1.
        } finally {
            closeCursor(cursor);
        }
        // For example, rows with sort values 0, -1 and 2 give false, and rows with 0 and 1 give
        // true.
        if (sortError) {
            WeatherSettings.setSortNeeded(context, false);
        } else {
            WeatherSettings.setSortNeeded(context, true);
        }
    }

    /**
     * Stores 1 or 0 under a key in the "data" preferences; apply writes to disk asynchronously.
     */
    private void updateIsManuallyAddForOta(Context context) {
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        int ifHasIsManuallyAddInServiceDatabase = WeatherSettings.hasManuallyAddInDatabase(context) ? 1 : 0;
        WeatherLog.log(TAG, "updateIsManuallyAddForOta hasIsManuallyAddInServiceDatabase = " + ifHasIsManuallyAddInServiceDatabase);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("if_has_is_manually_add_in_database", ifHasIsManuallyAddInServiceDatabase);
        editor.apply();
    }

    /**
     * Accepts null so callers can close from finally blocks even when no query succeeded.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }


}
