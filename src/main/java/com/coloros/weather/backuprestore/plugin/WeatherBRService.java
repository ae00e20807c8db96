/*
 * Bound service that lets a backup client copy the app's private data directory out to a given
 * location and back again. onBind stores the application context and hands out the binder, whose
 * two methods use that context together with copyFolder. backupData writes into a "datas"
 * subfolder under the given path and restoreData reads from the same subfolder, so the two names
 * must stay in step. Both report success as a boolean instead of throwing.
 */
package com.coloros.weather.backuprestore.plugin;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.coloros.weather.util.DebugLog;

import java.io.File;

public class WeatherBRService extends Service {

    /**
     * Assigned in onBind just before the binder is returned, so calls arriving through that binder
     * find it set.
     */
    private Context appContext;

    private IWeatherBRService.Stub binder = new IWeatherBRService.Stub() {

        @Override
        public boolean backupData(String backupPath) {
            boolean backedUp = false;
            DebugLog.debug("WeatherBRService","app backupData backupPath = " + backupPath);
            ApplicationInfo appInfo = null;
            try{
                // Flag 0 asks for no extra metadata, since only dataDir is used; if the lookup
                // fails appInfo stays null and false is returned.
                appInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), 0);
            }catch(PackageManager.NameNotFoundException e){
                DebugLog.warn("WeatherBRService","NameNotFoundException");
            }

            if(null != appInfo){

               //backup App data
                String appDataSrc = appInfo.dataDir;
                String targetPath = backupPath + File.separator +"datas";

                if((new File(appDataSrc)).exists()){
                    File targetFile = new File(targetPath);
                    // The datas folder is created when missing; if that fails nothing is copied
                    // and the result stays false.
                    boolean isExist = targetFile.exists();
                    if(!isExist) {
                        isExist = targetFile.mkdirs();
                    }
                    if(isExist){
                        DebugLog.debug("WeatherBRService","copyFolder appDataSrc = " + appDataSrc + " tarPathFrom = " + targetPath);
                        backedUp = BackupRestoreUtils.copyFolder(appDataSrc,targetPath);
                    }
                }else{
                    DebugLog.debug("WeatherBRService","backup App data wrong ");
                }

            }
            return backedUp;
        }

        @Override
        public boolean restoreData(String restorePath) {
            DebugLog.debug("WeatherBRService", "app restoreData restorePath = " + restorePath);
            boolean result = false;

            // restore data folder only
            String dataDestPath = appContext.getFilesDir().getParent();
            String backedUpDataPath = restorePath + File.separator + "datas";

            if((new File(backedUpDataPath)).exists()){
                try {
                    DebugLog.debug("WeatherBRService", "copyFolder dataDir = " + backedUpDataPath + " dataDestPath = "
                            + dataDestPath);
                    result = BackupRestoreUtils.copyFolder(backedUpDataPath, dataDestPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return result;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        appContext = getApplicationContext();
        return binder;
    }

    /**
     * The lifecycle overrides from here on only delegate to the Service defaults.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent,flags,startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
