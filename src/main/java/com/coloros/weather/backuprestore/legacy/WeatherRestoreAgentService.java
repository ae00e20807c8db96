/*
 * Restores weather city records from a weather_backup.xml file into the weather content provider,
 * driven by the backup framework's restore callbacks. onInit reads and parses the file into an
 * in-memory list, and onStart clears the provider table. Each onRestoreAndIncProgress call turns
 * the next record into a queued insert and drops cities missing from the area table; the last call
 * applies all queued inserts as one batch. onEnd releases the buffers and broadcasts an update
 * action. The fields carry state between these callbacks, so they must run in that order.
 */
package com.coloros.weather.backuprestore.legacy;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.coloros.backup.sdk.BackupAgentInfo;
import com.coloros.backup.sdk.TargetDirInfo;
import com.coloros.backup.sdk.restore.RestoreAgentService;
import com.coloros.backup.sdk.utils.ModuleType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class WeatherRestoreAgentService extends RestoreAgentService {
    private static final String TAG = "BackupTAGWeatherRestoreComposer";
    private static final boolean DEBUG = true;
    private static final String ACTION_UPDATE_BY_OTHER_APP = "com.oppo.weather.auto_update_by_other_app";
    private static final int BUFFER_SIZE = 512;
    private BackupAgentInfo mBackupAgentInfo = new BackupAgentInfo(320);
    /**
     * Records parsed from the backup file; null until onInit finds a target folder, and empty when
     * the file could not be read.
     */
    private ArrayList<WeatherData> mRecordList;
    /**
     * Insert operations, one per accepted record, applied together when the last record is
     * processed.
     */
    private ArrayList<ContentProviderOperation> mRecordOps;

    /**
     * Records processed so far, skipped ones included; this is the progress value returned to the
     * framework.
     */
    private int mCompletedCount = 0;
    /**
     * -1 means not yet computed; getMaxCount fills it from the record list the first time the list
     * exists.
     */
    private int mMaxCount = -1;
    private int mIndex;

    @Override
    public BackupAgentInfo getBackupAgentInfo() {
        return mBackupAgentInfo;
    }

    /**
     * Caches the list size on the first call after onInit, so clearing the list later does not
     * change the count; while no list exists it stays -1.
     */
    @Override
    public int getMaxCount() {
        if (mMaxCount == -1 && null != mRecordList) {
            mMaxCount = mRecordList.size();
        }
        if (DEBUG) {
            Log.v(TAG, "getCount():" + mMaxCount);
        }
        return mMaxCount;

    }

    /**
     * Returns true only when the file was read; an unreadable file gives an empty list and false,
     * and a null target folder leaves both collections null.
     */
    @Override
    public boolean onInit() {
        boolean isSuccess = false;
        TargetDirInfo targetDirInfo = getTargetDirInfo();
        if(null != targetDirInfo){
            String filePath = targetDirInfo.folder + File.separator +"weather_backup.xml";
            String xmlInfo = getXmlInfo(filePath);
            
            mRecordOps = new ArrayList<ContentProviderOperation>();
            if (xmlInfo != null) {
                // The parser returns a set, so the list follows the set's iteration order rather
                // than the order in the file.
                mRecordList = new ArrayList<WeatherData>(WeatherXmlParser.parse(xmlInfo));
                isSuccess = true;
            }else{
                mRecordList = new ArrayList<WeatherData>();
            }
        }
        return isSuccess;
    }

    @Override
    public boolean onStart() {
        // Every existing row is deleted before anything is restored; an empty table makes delete
        // return 0, which still counts as success.
        boolean isSuccess = deleteAllrecord();
        if (DEBUG) {
            Log.v(TAG, "onStart()");
        }
        return isSuccess;
    }

    /**
     * Always returns true, and the broadcast is sent whether or not any record was restored.
     */
    @Override
    public boolean onEnd() {
        boolean isSuccess = true;
        if (null != mRecordList) {
            mRecordList.clear();
        }
        if (null != mRecordOps) {
            mRecordOps = null;
        }
        if (DEBUG) {
            Log.v(TAG, "onEnd()");
        }
        // Ask the weather app to refresh its data after restoring
        Intent intent = new Intent(ACTION_UPDATE_BY_OTHER_APP);
        mContext.sendBroadcast(intent);
        return isSuccess;
    }

    /**
     * True only when the area table has at least one row with this city_code; a null cursor or any
     * exception from the query counts as unknown, and the cursor is closed in every case.
     */
    private boolean checkCityCodeValid(String cityCode) {
        boolean avail = false;
        Cursor cursor = null;
        try {
            boolean cityCodeFlag = false;
            String[] cityCodeArray = { cityCode };
            cursor = mContext.getContentResolver().query(WeatherInfor.AREA_CONTENT_URI,
                    new String[] { "_id" }, "city_code = ?", cityCodeArray, null, null);
            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    cityCodeFlag = true;
                }
            }

            if (cityCodeFlag) {
                avail = true;
            } else {
                avail = false;
            }
        } catch (Exception e) {
            Log.e(TAG, "onRestoreAndIncProgress:" + e.getMessage());
            avail = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return avail;

    }

    /**
     * Each call takes the next record in list order. With three records, calls one and two only
     * queue inserts and return 1 and 2; the third raises the count to 3, equal to getMaxCount,
     * applies the batch and returns 3, or -1 if applyBatch throws. With no list, the listener gets
     * an IOException, and since getMaxCount is then -1 the call returns the unchanged count.
     */
    @Override
    public int onRestoreAndIncProgress() {
        if (mRecordList != null) {
            WeatherData weatherData = mRecordList.get(mIndex++);
            // A record with an unknown city_code is skipped but still counts toward progress
            // below, so the batch is applied even when it is the last record.
            boolean isKnownCity = checkCityCodeValid(weatherData.getCityCode());
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newInsert(WeatherInfor.CONTENT_URI);
            ContentValues values = new ContentValues();
            // These four columns are written only on builds where ModuleType.isWXVersion() is
            // true, the same check the composer and parser use.
            if (ModuleType.isWXVersion()) {
                values.put("go_city_code", weatherData.getGoCityCode());
                values.put("sunrise", weatherData.getSunrise());
                values.put("sunset", weatherData.getSunset());
                values.put("locale", weatherData.getLocale());
            }

            values.put("city_id", weatherData.getCityId());
            values.put("city_name", weatherData.getCityName());
            values.put("city_name_en", weatherData.getCityNameEn());
            values.put("city_name_tw", weatherData.getCityNameTw());
            values.put("city_code", weatherData.getCityCode());
            values.put("update_time", weatherData.getUpdateTime());
            values.put("current", weatherData.getCurrent());
            values.put("sort", weatherData.getSort());
            values.put("is_updated", weatherData.getIsUpdate());
            values.put("location", weatherData.getLocation());
            values.put("time_zone", weatherData.getCityTimeZone());
            values.put("remark", weatherData.getRemark());

            builder.withValues(values);
            if (isKnownCity) {
                mRecordOps.add(builder.build());
            }
        } else {
            if (getOnProgressListener() != null) {
                getOnProgressListener().onErr(new IOException());
            }
        }
        // Once the count reaches getMaxCount, no further increments or batch applies happen, so
        // extra calls just return the final count.
        if (mCompletedCount < getMaxCount()) {
            mCompletedCount++;
            if (mCompletedCount == getMaxCount()) {
                try {
                    mContext.getContentResolver().applyBatch(
                            "com.oppo.weather.provider.data", mRecordOps);
                } catch (Exception e) {
                    Log.e(TAG,
                            "batch insert weather infro failed.", new Throwable(
                                    e.toString()));
                    return -1;
                }
            }
        }
        return mCompletedCount;
    }

    /**
     * Reads the whole file into memory in 512-byte chunks and decodes it as UTF-8; an IOException,
     * such as a missing file, returns null, and the stream is closed in every case.
     */
    private String getXmlInfo(String path) {
        String xmlInfoStr = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(path);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int len = -1;
            byte[] buffer = new byte[BUFFER_SIZE];
            while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            xmlInfoStr = outputStream.toString("utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return xmlInfoStr;
    }

    private boolean deleteAllrecord() {
        boolean isSuccess = false;
        if (DEBUG) {
            Log.v(TAG, "deleteAllrecord");
        }
        int num = mContext.getContentResolver().delete(WeatherInfor.CONTENT_URI, null, null);
        if (num >= 0) {
            isSuccess = true;
        }
        return isSuccess;
    }

}
