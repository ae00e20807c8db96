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

/**
 * Backs up the weather city rows one cursor row per progress call, then writes them into a single
 * weather_backup.xml file.
 */
public class WeatherBackupAgentService extends BackupAgentService {
    private static final String TAG = "BackupTAG WeatherBackupComposer";
    private static final boolean DEBUG = true;
    /**
     * 320 is passed as given to the backup SDK's BackupAgentInfo.
     */
    private BackupAgentInfo mBackupAgentInfo = new BackupAgentInfo(320);
    // below is self-used variable:
    private Cursor mWeatherCusor = null;
    private int mCompletedCount = 0;
    /**
     * -1 means the count has not been read yet; getMaxCount fills it in from the cursor.
     */
    private int mMaxCount = -1;
    private ArrayList<WeatherData> mResultList = null;
    private Object mLock = new Object();
    private WeatherXmlComposer mWeatherXMl = null;
    /**
     * Adds the gathered records to the composer off the caller's thread, then clears mResultList
     * and wakes onEnd, which waits on mLock.
     */
    private class WriteThread extends Thread{
        @Override
        public void run() {
            super.run();
            for(int i=0; i< mResultList.size(); i++){
                mWeatherXMl.addOneWeatherRecord(mResultList.get(i));
            }
            synchronized (mLock) {
                // Setting the list to null under the lock lets onEnd skip its wait if this thread
                // has already finished.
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
        // The count is read only once; if the query failed and the cursor is null, this stays -1.
        if(mMaxCount == -1 &&  mWeatherCusor != null){
            mMaxCount = mWeatherCusor.getCount();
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
            // The WX build asks for a different projection, and parseCursor reads its extra
            // columns only on that build.
            if (!ModuleType.isWXVersion()) {
                mWeatherCusor = mContext.getContentResolver().query (WeatherInfor.CONTENT_URI,
                        WeatherInfor.getProjection(), null, null, null);
            }else{
                mWeatherCusor = mContext.getContentResolver().query (WeatherInfor.CONTENT_URI,
                        WeatherInfor.getProjectionWx (), null, null, null);
            }
        } catch (Exception e) {
           DebugLog.error(TAG, "query weather citys exception:" + e.toString ());
        }
        if (mWeatherCusor != null){
            // Rows are read from the first one on; onBackupAndIncProgress moves forward one row
            // per call.
            mWeatherCusor.moveToFirst ();
        }
        mResultList = new ArrayList<WeatherData>();
        mResultList.clear();
        DebugLog.verbose(TAG,"init():" + "false" + " count:" + getMaxCount());
        // Returns false even when the query succeeds.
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
        boolean mValue = true;
        DebugLog.error(TAG, "onStart() " + getMaxCount());
        // With no rows, no composer is made, so onEnd writes no file.
        if (getMaxCount() > 0) {
            mWeatherXMl = new WeatherXmlComposer();
            if (mWeatherXMl != null) {
                mWeatherXMl.startCompose();
            }
            TargetDirInfo info = getTargetDirInfo();
            if (info != null) {
                String targetDir = info.folder;
                mkdirs(targetDir);
                // This creates only an empty file; the XML is written in onEnd, and only if at
                // least one row was done.
                File targetFile = new File(targetDir + File.separator + "weather_backup.xml");
                boolean isWriteSuccss = true;
                if (!targetFile.exists()) {
                    try {
                        targetFile.createNewFile();
                    } catch (Exception ex) {
                        isWriteSuccss = false;
                        mValue = isWriteSuccss;
                        MyLogger.logE(TAG, "onStart():" + "create file: "
                                + targetFile.getAbsolutePath() + "failed");
                    }
                }
            }
        }
        DebugLog.verbose(TAG, "onStart() ");
        return mValue;
    }

    /**
     * mkdir
     *
     * @param path for mkdir
     */
    public static void mkdirs(final String path) {
        // Empty or null paths are ignored.
        if (!TextUtils.isEmpty(path)) {
            File folderFile = new File(path);
            if (!folderFile.exists()) {
                if (!folderFile.mkdirs()) {
                    DebugLog.error(TAG, "mkdirs failed.");
                }
            } else {
                if (folderFile.isFile()) {
                    long time2 = folderFile.lastModified();
                    // The new name adds the file's last-modified millis to the path, for example
                    // "/backup/weather" plus 1700000000000.
                    String path2 = path + time2;

                    // a plain file blocks the folder: move it aside, then create the folder
                    if (folderFile.renameTo(new File(path2)) && !folderFile.mkdirs()) {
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
        boolean mValue = true;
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
                    mValue = false;
                    DebugLog.error(TAG, "onEnd() continue:error "+ e);

                }
            }

        }
        if(mWeatherXMl != null){
            mWeatherXMl.endCompose();
            String xmlInfo = mWeatherXMl.getXmlInfo();
            // The file is written only when rows were done and the composer gave back XML; it is
            // UTF-8 and replaces the empty file made in onStart.
            if(mCompletedCount > 0 && xmlInfo != null){
                TargetDirInfo info = getTargetDirInfo();
                if (info != null) {
                    String targetDir = info.folder;
                    String xmlPath = null;
                    xmlPath = targetDir + File.separator + "weather_backup.xml";
                    writeToFile(xmlPath, xmlInfo.getBytes(Charset.forName("utf-8")));
                }
            }
        }
        if(mResultList != null && mResultList.size() > 0){
            mResultList.clear();
        }
        if(mWeatherCusor != null){
            mWeatherCusor.close();
            mWeatherCusor = null;
        }

        return mValue;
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
        // Rows with no data are still counted, so mCompletedCount keeps pace with the cursor.
        if (mWeatherCusor != null) {
            WeatherData mTmpWeatherData = parseCursor(mWeatherCusor);
            if (mTmpWeatherData != null) {
                mResultList.add(mTmpWeatherData);

            }
            mWeatherCusor.moveToNext();
            mCompletedCount++;

        }
        // The write thread starts only on the call where the count reaches the total. With a -1
        // total it never starts, and extra calls past the total do not start it again.
        if (mCompletedCount == getMaxCount()) {
            WriteThread writeThread = new WriteThread();
            writeThread.start();
        }


        // Progress is the number of rows done, not a percentage.
        return mCompletedCount;
    }
    /**
     * parse cursor to put the weather attributes to the WeatherData object instance.
     *
     * @param mWeatherCusor weather cursor that contain the weather information
     * @return WeatherData object
     */
    private WeatherData parseCursor(Cursor mWeatherCusor) {
        DebugLog.verbose (TAG, "parseCursor");

        WeatherData data = null;
        if (mWeatherCusor != null) {
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing, and
            // that stops the backup.
            long id = mWeatherCusor.getLong(mWeatherCusor.getColumnIndexOrThrow ("_id"));
            long cityId = mWeatherCusor.getLong(mWeatherCusor.getColumnIndexOrThrow (
                    "city_id"));
            String cityName = mWeatherCusor.getString(mWeatherCusor.getColumnIndexOrThrow (
                    "city_name"));
            String cityNameEn = mWeatherCusor.getString (mWeatherCusor.getColumnIndexOrThrow (
                    "city_name_en"));
            String cityNameTw = mWeatherCusor.getString (mWeatherCusor.getColumnIndexOrThrow (
                    "city_name_tw"));
            String cityCode = mWeatherCusor.getString(mWeatherCusor.getColumnIndexOrThrow (
                    "city_code"));
            long updateTime = mWeatherCusor.getLong(mWeatherCusor.getColumnIndexOrThrow (
                    "update_time"));
            String current = mWeatherCusor.getString(mWeatherCusor.getColumnIndexOrThrow (
                    "current"));
            int sort = 0;
            sort = mWeatherCusor.getInt(mWeatherCusor.getColumnIndexOrThrow ("sort"));

            // Stored as an int column; any nonzero value counts as true.
            Boolean isUpdate = mWeatherCusor.getInt(mWeatherCusor.getColumnIndexOrThrow (
                    "is_updated")) != 0;

            String location = mWeatherCusor.getString (mWeatherCusor.getColumnIndexOrThrow (
                    "location"));

            String cityTimeZone = mWeatherCusor.getString (mWeatherCusor.getColumnIndexOrThrow (
                    "time_zone"));

            String remark = mWeatherCusor.getString (mWeatherCusor.getColumnIndexOrThrow (
                    "remark"));

            data = new WeatherData();

            // These columns exist only in the WX projection; reading them on other builds would
            // throw.
            if (ModuleType.isWXVersion()) {
                String goCityCode = mWeatherCusor.getString (mWeatherCusor.getColumnIndexOrThrow (
                        "go_city_code"));

                String sunrise = mWeatherCusor.getString (mWeatherCusor.getColumnIndexOrThrow (
                        "sunrise"));

                String sunset = mWeatherCusor.getString (mWeatherCusor.getColumnIndexOrThrow (
                        "sunset"));

                String locale = mWeatherCusor.getString (mWeatherCusor.getColumnIndexOrThrow (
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
        FileOutputStream mFileOutputStream = null;
        try{
            mFileOutputStream = new FileOutputStream(xmlPath);
            mFileOutputStream.write(bs, 0, bs.length);
            mFileOutputStream.flush();
        }catch (IOException e) {
            // Write failures go to the progress listener when there is one; onEnd still returns
            // its own result.
            if (getOnProgressListener() != null) {
                getOnProgressListener().onErr(e);
            }
            e.printStackTrace();
        } finally {
            try {
                if (mFileOutputStream != null) {
                    mFileOutputStream.close();
                }
            } catch (IOException e) {
                // close failures are ignored
            }
        }
    }

}
