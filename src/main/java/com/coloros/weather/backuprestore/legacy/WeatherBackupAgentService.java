/*
 * Backs up the saved weather cities into one XML file for the backup framework. onInit queries the
 * city provider with one of two projections and moves to the first row. onStart builds the XML
 * composer and makes sure the target folder and file exist. Each onBackupAndIncProgress call turns
 * the current row into a WeatherData, appends it to mResultList and advances. Once the consumed
 * count equals getMaxCount, a WriteThread feeds every record to the composer, then sets the list
 * to null and notifies mLock. onEnd waits on that lock while records are pending, finishes the
 * XML, writes it as UTF-8 and closes the cursor.
 */
package com.coloros.weather.backuprestore.legacy;

import android.database.Cursor;
import android.text.TextUtils;

import com.coloros.backup.sdk.BackupAgentInfo;
import com.coloros.backup.sdk.TargetDirInfo;
import com.coloros.backup.sdk.backup.BackupAgentService;
import com.coloros.backup.sdk.utils.ModuleType;
import com.coloros.backup.sdk.utils.MyLogger;
import com.coloros.weather.util.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class WeatherBackupAgentService extends BackupAgentService {
    private static final String TAG = "BackupTAG WeatherBackupComposer";
    private static final boolean DEBUG = true;
    /**
     * Created once with the instance and returned unchanged by getBackupAgentInfo.
     */
    private BackupAgentInfo mBackupAgentInfo = new BackupAgentInfo(320);
    // below is self-used variable:
    private Cursor mWeatherCursor = null;
    /**
     * Rows consumed so far. It is compared with getMaxCount to decide when to start the write
     * thread, and it must be above zero for onEnd to write the file.
     */
    private int mCompletedCount = 0;
    /**
     * -1 means not computed yet. getMaxCount fills it from the cursor on its first call while a
     * cursor exists, so it stays -1 when the query produced no cursor.
     */
    private int mMaxCount = -1;
    /**
     * Parsed rows waiting to be written. onInit creates it, onBackupAndIncProgress fills it, and
     * WriteThread sets it to null when done, which is the signal onEnd checks under mLock.
     */
    private ArrayList<WeatherData> mResultList = null;
    /**
     * Monitor for the hand-off of mResultList between WriteThread and onEnd.
     */
    private Object mLock = new Object();
    /**
     * Built in onStart only when the row count is positive; while it is null, onEnd writes no XML.
     */
    private WeatherXmlComposer mWeatherXml = null;
    /**
     * Worker that pushes the collected records into the composer away from the caller's thread,
     * then releases a waiting onEnd.
     */
    private class WriteThread extends Thread{
        @Override
        public void run() {
            super.run();
            // Records were appended in cursor order, so the XML keeps the provider's row order.
            for(int i=0; i< mResultList.size(); i++){
                mWeatherXml.addOneWeatherRecord(mResultList.get(i));
            }
            synchronized (mLock) {
                // Setting the reference to null, rather than clearing the list, is what marks the
                // write as finished; notifyAll wakes onEnd if it is already waiting.
                mResultList = null;
                mLock.notifyAll();
            }
        }
    }
    /**
     * implement function: return the Component-Name-Info which would be backuped
     *
     * @return
     */
    @Override
    public BackupAgentInfo getBackupAgentInfo() {
        return mBackupAgentInfo;
    }

    /**
     * implement function: return file count should the Module backup
     *
     * @return
     */
    @Override
    public int getMaxCount() {
        // The count is computed once and cached, so later calls return it even after the cursor is
        // closed. Example: a 5-row cursor makes every later call return 5, and with no cursor the
        // result is -1.
        if(mMaxCount == -1 &&  mWeatherCursor != null){
            mMaxCount = mWeatherCursor.getCount();
        }
        DebugLog.verbose(TAG, "getCount():" + mMaxCount);
        return mMaxCount;
    }

    /**
     * implement function: the child-Module should initial concrete composing func like open the
     * backup-db-file.
     *
     * @return
     */
    @Override
    public boolean onInit() {
        try {
            // In WX mode parseCursor also reads go_city_code, sunrise, sunset and locale, so the
            // projection chosen here must follow the same isWXVersion check.
            if (!ModuleType.isWXVersion()) {
                mWeatherCursor = mContext.getContentResolver().query (WeatherInfor.CONTENT_URI,
                        WeatherInfor.getProjection(), null, null, null);
            }else{
                mWeatherCursor = mContext.getContentResolver().query (WeatherInfor.CONTENT_URI,
                        WeatherInfor.getProjectionWx (), null, null, null);
            }
        } catch (Exception e) {
           // A failed query is only logged. The cursor stays null, getMaxCount reports -1, and
           // onStart then skips composing.
           DebugLog.error(TAG, "query weather citys exception:" + e.toString ());
        }
        if (mWeatherCursor != null){
            // Puts the cursor on row 0 so that the first onBackupAndIncProgress call reads the
            // first city.
            mWeatherCursor.moveToFirst ();
        }
        // A fresh list replaces whatever an earlier run left, including the null that WriteThread
        // sets.
        mResultList = new ArrayList<WeatherData>();
        mResultList.clear();
        // Calling getMaxCount here also fixes mMaxCount for the rest of the run.
        DebugLog.verbose(TAG,"init():" + "false" + " count:" + getMaxCount());
        return false;
    }

    /**
     * implement function: the: child-Module should do the pre-call onStart func like open the
     * backup-db-file.
     *
     * @return
     */
    @Override
    public boolean onStart() {
        boolean result = true;
        DebugLog.error(TAG, "onStart() " + getMaxCount());
        // With a count of 0 or -1 nothing is prepared. The result stays true and mWeatherXml stays
        // null.
        if (getMaxCount() > 0) {
            mWeatherXml = new WeatherXmlComposer();
            if (mWeatherXml != null) {
                // Composition must start before any record is added by WriteThread.
                mWeatherXml.startCompose();
            }
            TargetDirInfo info = getTargetDirInfo();
            if (info != null) {
                String targetDir = info.folder;
                // mkdirs also moves aside a plain file that occupies the folder path.
                mkdirs(targetDir);
                // This must be the same file name that onEnd writes to.
                File targetFile = new File(targetDir + File.separator + "weather_backup.xml");
                if (!targetFile.exists()) {
                    try {
                        targetFile.createNewFile();
                    } catch (Exception ex) {
                        // Only a failed file creation makes onStart return false; a missing
                        // TargetDirInfo still gives true.
                        result = false;
                        MyLogger.logE(TAG, "onStart():" + "create file: "
                                + targetFile.getAbsolutePath() + "failed");
                    }
                }
            }
        }
        DebugLog.verbose(TAG, "onStart() ");
        return result;
    }

    /**
     * mkdir
     *
     * @param path for mkdir
     */
    public static void mkdirs(final String path) {
        // A null or empty path does nothing.
        if (!TextUtils.isEmpty(path)) {
            File folderFile = new File(path);
            if (!folderFile.exists()) {
                // Failure is only logged; the caller is not told.
                if (!folderFile.mkdirs()) {
                    DebugLog.error(TAG, "mkdirs failed.");
                }
            } else {
                if (folderFile.isFile()) {
                    long lastModified = folderFile.lastModified();
                    // The aside name is the path with the file's modification time appended.
                    // Example: path /a/dir with time 1000 becomes /a/dir1000.
                    String asidePath = path + lastModified;

                    // a plain file blocks the folder: move it aside, then create the folder
                    if (folderFile.renameTo(new File(asidePath)) && !folderFile.mkdirs()) {
                        DebugLog.error(TAG, "mkdirs failed.");
                    }
                }
            }
        }
    }

    /**
     * implement function: the child-Module should do the final function onEnd like close the
     * backup-db-file.
     *
     * @return
     */
    @Override
    public boolean onEnd() {
        boolean result = true;
        DebugLog.verbose(TAG, "onEnd() ");
        // Waits only while the list is still non-null and not empty, meaning the write thread has
        // not finished; the list is checked under the lock, so the notify cannot come before this wait.
        synchronized (mLock) {
            if(mResultList != null && mResultList.size() > 0){
                try {
                    DebugLog.debug(TAG, "onEnd() wait writing thread:");
                    mLock.wait();
                    DebugLog.debug(TAG, "onEnd() continue:");
                } catch (InterruptedException e) {
                    // An interrupt makes onEnd return false, but it still writes what the composer
                    // holds and closes the cursor.
                    result = false;
                    DebugLog.error(TAG, "onEnd() continue:error "+ e);

                }
            }

        }
        if(mWeatherXml != null){
            // endCompose must run before getXmlInfo so that the text is complete.
            mWeatherXml.endCompose();
            String xmlInfo = mWeatherXml.getXmlInfo();
            // The file is written only when at least one row was consumed and the composer
            // produced text. Otherwise the file that onStart created or found is left as it is.
            if(mCompletedCount > 0 && xmlInfo != null){
                TargetDirInfo info = getTargetDirInfo();
                if (info != null) {
                    String targetDir = info.folder;
                    String xmlPath = targetDir + File.separator + "weather_backup.xml";
                    // The XML text is encoded as UTF-8 bytes.
                    writeToFile(xmlPath, xmlInfo.getBytes(Charset.forName("utf-8")));
                }
            }
        }
        // The list may already be null here once the write thread has run, hence the null check.
        if(mResultList != null && mResultList.size() > 0){
            mResultList.clear();
        }
        // After this, later progress calls skip the row read because the cursor is null.
        if(mWeatherCursor != null){
            mWeatherCursor.close();
            mWeatherCursor = null;
        }

        return result;
    }

    /**
     * implement function: the child-Module implement the concrete backup required by Backup-
     * Composer; and return user-defined progress.
     *
     * @return
     */
    @Override
    public int onBackupAndIncProgress(){

        DebugLog.verbose (TAG, "implementComposeOneEntity() ");
        // Each call handles the current row and advances. The count rises with every call made
        // while a cursor exists.
        if (mWeatherCursor != null) {
            WeatherData weatherData = parseCursor(mWeatherCursor);
            if (weatherData != null) {
                mResultList.add(weatherData);

            }
            mWeatherCursor.moveToNext();
            mCompletedCount++;

        }
        // The thread starts on the call where the count first equals the maximum. Example: with 3
        // rows, the calls return 1, 2 and 3, and the third one starts the thread.
        if (mCompletedCount == getMaxCount()) {
            WriteThread writeThread = new WriteThread();
            writeThread.start();
        }


        // The returned progress is the number of rows consumed so far.
        return mCompletedCount;
    }
    /**
     * parse cursor to put the weather attributes to the WeatherData object instance.
     *
     * @param cursor weather cursor that contain the weather information
     * @return WeatherData object
     */
    private WeatherData parseCursor(Cursor cursor) {
        DebugLog.verbose (TAG, "parseCursor");

        // Reads only the current row and does not move the cursor. getColumnIndexOrThrow throws
        // IllegalArgumentException when a named column is not in the projection.
        WeatherData data = null;
        if (cursor != null) {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow ("_id"));
            long cityId = cursor.getLong(cursor.getColumnIndexOrThrow (
                    "city_id"));
            String cityName = cursor.getString(cursor.getColumnIndexOrThrow (
                    "city_name"));
            String cityNameEn = cursor.getString (cursor.getColumnIndexOrThrow (
                    "city_name_en"));
            String cityNameTw = cursor.getString (cursor.getColumnIndexOrThrow (
                    "city_name_tw"));
            String cityCode = cursor.getString(cursor.getColumnIndexOrThrow (
                    "city_code"));
            long updateTime = cursor.getLong(cursor.getColumnIndexOrThrow (
                    "update_time"));
            String current = cursor.getString(cursor.getColumnIndexOrThrow (
                    "current"));
            int sort = cursor.getInt(cursor.getColumnIndexOrThrow ("sort"));

            // is_updated is stored as an integer; any non-zero value maps to true.
            Boolean isUpdate = cursor.getInt(cursor.getColumnIndexOrThrow (
                    "is_updated")) != 0;

            String location = cursor.getString (cursor.getColumnIndexOrThrow (
                    "location"));

            String cityTimeZone = cursor.getString (cursor.getColumnIndexOrThrow (
                    "time_zone"));

            String remark = cursor.getString (cursor.getColumnIndexOrThrow (
                    "remark"));

            data = new WeatherData();

            // These four columns are read only in WX mode, so their fields stay null otherwise.
            if (ModuleType.isWXVersion()) {
                String goCityCode = cursor.getString (cursor.getColumnIndexOrThrow (
                        "go_city_code"));

                String sunrise = cursor.getString (cursor.getColumnIndexOrThrow (
                        "sunrise"));

                String sunset = cursor.getString (cursor.getColumnIndexOrThrow (
                        "sunset"));

                String locale = cursor.getString (cursor.getColumnIndexOrThrow (
                        "locale"));
                data.setGoCityCode(goCityCode);
                data.setSunrise(sunrise);
                data.setSunset(sunset);
                data.setLocale(locale);
            }
            data.setId(id);
            data.setCityId(cityId);
            data.setCityName(cityName);
            data.setCityNameEn(cityNameEn);
            data.setCityNameTw(cityNameTw);
            data.setCityCode(cityCode);
            data.setUpdateTime(updateTime);
            data.setCurrent(current);
            data.setSort(sort);
            data.setIsUpdate(isUpdate);
            data.setLocation(location);
            data.setCityTimeZone(cityTimeZone);
            data.setRemark(remark);
        }
        return data;
    }

    private void writeToFile(String xmlPath, byte[] bs) {
        FileOutputStream outputStream = null;
        try{
            // FileOutputStream truncates an existing file, so the new XML replaces any earlier
            // content.
            outputStream = new FileOutputStream(xmlPath);
            outputStream.write(bs, 0, bs.length);
            outputStream.flush();
        }catch (IOException e) {
            // Write errors are reported to the progress listener when one is set, and the method
            // itself returns normally.
            if (getOnProgressListener() != null) {
                getOnProgressListener().onErr(e);
            }
            e.printStackTrace();
        } finally {
            // The stream is closed in every case, including after a failed write.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                // close failures are ignored
            }
        }
    }

}
