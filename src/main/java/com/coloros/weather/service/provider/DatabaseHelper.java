/*
 * Keeps the app's weather.db SQLite file present and at the requested schema version by copying a
 * prebuilt database out of a raw resource. The constructor does all the work. It opens the file
 * and copies it in when opening fails. When the stored version differs, it saves the attent_city
 * rows, replaces the file with a fresh copy and restores those rows. After either copy it adds the
 * intraday table (domestic builds only) and a delete trigger, stamps the version and closes its
 * handle; each helper opens and closes its own connection through openDatabase, which also rejects
 * files below a size floor.
 */
package com.coloros.weather.service.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;

import com.coloros.weather.service.AppResources;
import com.coloros.weather.service.model.CityWeather;
import com.coloros.weather.service.util.RegionUtils;
import com.coloros.weather.service.util2.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper {

    private static final String TAG = "DatabaseHelper";

    private static final String COLOROS_WEATHER_DATABASE_NAME = "weather.db";
    private static final String INTRADAY_WEATHER_INFO_TABLE_NAME = "intraday_weather_info";

    /**
     * Floor of 102400 bytes; a weather.db smaller than this counts as missing or incomplete, both
     * when opening and when deciding whether to copy.
     */
    private static final long MIN_DATABASE_SIZE = 100 * 1024;

    private String mDatabaseDirectory = null;
    /**
     * Derived once in the constructor; every open, copy and size check uses this full path.
     */
    private String mDatabasePath = null;
    private Context mContext = null;

    /**
     * version is the schema version the caller expects; any mismatch with the stored one, higher
     * or lower, triggers a full replace. Example: stored 3, version 4 makes upgradeDatabase run,
     * then setVersion(4) lets the next construction with 4 open without copying.
     */
    public DatabaseHelper(Context context, int version) {
        mContext = context;
        // 获取天气应用的数据库目录路径，为此后weather 的CURD做准备
        // The app's own databases directory, the one Context.deleteDatabase works in.
        mDatabaseDirectory = mContext.getDatabasePath(COLOROS_WEATHER_DATABASE_NAME).getParent();
        mDatabasePath = mDatabaseDirectory + File.separator + COLOROS_WEATHER_DATABASE_NAME;
        SQLiteDatabase weatherDb = openDatabase();
        if (weatherDb == null) {
            //weather.db 不可用时从资源中复制创建weather.db
            LogUtils.info(TAG,"database == null, createDatabase().");
            // Copies only when the file is absent or under the size floor, so if a large file
            // failed to open it is left alone and the reopen below returns null again.
            createDatabase();
            // If the copy fails, this is still null and the table setup below is skipped.
            weatherDb = openDatabase();
            if (weatherDb != null) {
                //国内版本创建小时级天气预告表
                if(!RegionUtils.isExpFeature()){
                    createIntradayWeatherTable(weatherDb);
                }
                //删除attent_city中的城市时,同时删除weather_info中对应的天气缓存数据
                weatherDb.execSQL("CREATE TRIGGER weather_delete AFTER DELETE ON attent_city BEGIN DELETE FROM   "
                        + "weather_info WHERE city_id = OLD._id; END;");
            }
        } else {
            // getVersion reads SQLite's user_version header field.
            int oldVersion = weatherDb.getVersion();
            //版本不同,进行数据库更新
            if (oldVersion != version) {
                LogUtils.info(TAG,"oldVersion = " + oldVersion + ", version = " + version
                        + ", oldVersion != version, upgradeDatabase().");
                // Only the followed-city list survives the upgrade; all other contents come from
                // the bundled copy.
                upgradeDatabase();
                weatherDb = openDatabase();
                if (weatherDb != null) {
                    //国内版本创建小时级天气预告表
                    if(!RegionUtils.isExpFeature()){
                        createIntradayWeatherTable(weatherDb);	
                    }
                    weatherDb.execSQL("CREATE TRIGGER weather_delete AFTER DELETE ON attent_city BEGIN DELETE FROM   "
                            + "weather_info WHERE city_id = OLD._id; END;");
                }
            }
        }
        //将版本号更新为最新版本
        if (weatherDb != null) {
            // Stamped on both the create and upgrade paths so a later construction with the same
            // version skips copying.
            weatherDb.setVersion(version);
            LogUtils.info(TAG,"database setVersion,version = " + weatherDb.getVersion());
        } else {
            LogUtils.error(TAG,"database == null,version = " + version);
        }
        // The handle is not kept; callers get their own through openDatabase.
        closeDatabase(weatherDb);
    }
    /**
     * open weather.db
     * @return the opened database, or null if it cannot be opened or the file is too small
     */

    public SQLiteDatabase openDatabase() {
        SQLiteDatabase sqlitedatabase = null;
        try {
            // OPEN_READWRITE without CREATE, so a missing file fails here instead of producing an
            // empty database.
            sqlitedatabase = SQLiteDatabase.openDatabase(mDatabasePath, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException sqliteexception) {
            sqliteexception.printStackTrace();
            sqlitedatabase = null;
        }
        // Checked even after a successful open: a missing file (length 0) or a half-copied 40 KB
        // file falls under 102400 bytes, is closed and reported as null so the constructor
        // recopies it.
        if (new File(mDatabasePath).length() < MIN_DATABASE_SIZE) {
            closeDatabase(sqlitedatabase);
            sqlitedatabase = null;
        }
        return sqlitedatabase;
    }

    private void closeDatabase(SQLiteDatabase sqlitedatabase) {
        // Accepts null and already-closed handles so callers can pass whatever openDatabase
        // returned.
        if (sqlitedatabase == null || !sqlitedatabase.isOpen()) {
            return;
        } else {
            sqlitedatabase.close();
            return;
        }
    }

    private void createDatabase() {
        try {
            boolean dirExists = true;
            File file = new File(mDatabaseDirectory);
            if (!file.exists()) {
                // mkdir creates only the last directory level; if it fails no copy is attempted.
                dirExists = file.mkdir();
            }
            if (dirExists && (!new File(mDatabasePath).exists() || new File(mDatabasePath).length() < MIN_DATABASE_SIZE)) {
                copyDatabaseFromResources();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Order matters: cities are read before the file is deleted and restored only after the new
     * copy exists. If the old file cannot be read, cityList is null and saveAttentCities does
     * nothing, leaving the bundled attent_city rows.
     */
    private void upgradeDatabase() {
        List<CityWeather> cityList = queryAttentCities();
        deleteOldDatabase();
        copyDatabaseFromResources();
        saveAttentCities(cityList);
    }

    /**
    * copy weather.db from raw
    */
   private void copyDatabaseFromResources() {
       InputStream inputstream = null;
       FileOutputStream fileoutputstream = null;
       try {
           // Reads the raw resource referenced by AppResources.IconIds.weather; FileOutputStream
           // truncates any existing file at mDatabasePath.
           inputstream = mContext.getResources().openRawResource(AppResources.IconIds.weather);
           fileoutputstream = new FileOutputStream(mDatabasePath);
           byte buffer[] = new byte[8192];
           // read returns -1 at end of stream; count > 0 stops on that and on a zero-length read.
           // An exception leaves what was already written, which openDatabase rejects if it is
           // under the size floor.
           do {
               int count = inputstream.read(buffer);
               if (count > 0) {
                   fileoutputstream.write(buffer, 0, count);
               } else {
                   break;
               }
           } while (true);
           fileoutputstream.flush();
       } catch (Exception exception) {
           exception.printStackTrace();
       } finally {
           // Errors while closing are ignored.
           try {
               if (fileoutputstream != null) {
                   fileoutputstream.close();
               }
               if (inputstream != null) {
                   inputstream.close();
               }
           } catch (IOException e) {
           }
       }
   }

    /**
     * delete weather.db
     */
    private void deleteOldDatabase() {
        try {
            // Context.deleteDatabase also removes the database's journal files and returns false
            // when nothing was deleted.
            boolean deleted = mContext.deleteDatabase(COLOROS_WEATHER_DATABASE_NAME);
            if (deleted) {
                LogUtils.info(TAG,"deleteDatabase: DELETE DATABASE SUCCESS");
            }
        } catch (Exception exception) {
            LogUtils.error(TAG,"deleteDatabase Fail!!", exception);
        }
    }

    /**
     * create intraday_weather_info table
     *
     * @param sqlitedatabase
     *
     */
    private void createIntradayWeatherTable(SQLiteDatabase sqlitedatabase) {
        // Runs only on the create and upgrade paths, right after a fresh copy has been opened.
        sqlitedatabase.execSQL("create table " + INTRADAY_WEATHER_INFO_TABLE_NAME + " (_id INTEGER PRIMARY KEY ASC, "
                + "city_id INTEGER, forcast_time DATETIME, "
                + "weather_phenomena INTEGER, temprature TEXT, "
                + "rain_probability TEXT)");
    }

    private List<CityWeather> queryAttentCities() {
        List<CityWeather> list = null;
        // If this returns null, the query below throws, the empty catch swallows it and the method
        // returns null, as it does for an empty table.
        SQLiteDatabase sqlitedatabase = openDatabase();
        Cursor cursor = null;
        //查询attent_city所有数据  
        try {
            cursor = sqlitedatabase.query("attent_city", null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int len = cursor.getCount();
                list = new ArrayList<CityWeather>(len);
                // Rows are copied in cursor order, so list index i matches row position i.
                for(int i=0; i<len; i++){
                    cursor.moveToPosition(i);
                    list.add(i,cursorToCityItem(cursor));
                }
            } else {
                list = null;
            }
        } catch (Exception exception) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(sqlitedatabase);
        }
        return list;
    }

    /**
     * attent_city表单从weather.db中读出备份，再将其保存至刚安装后的weather.db
     * @param list CityWeather类型的队列
     *
     */
    private void saveAttentCities(List<CityWeather> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        SQLiteDatabase sqlitedatabase = openDatabase();
        if (sqlitedatabase != null) {
            // Clears the rows shipped in the fresh copy so only the saved cities remain.
            sqlitedatabase.delete("attent_city", null, null);
            int size = list.size();
            SQLiteQueryBuilder sqlitequerybuilder = new SQLiteQueryBuilder();
            sqlitequerybuilder.setTables("area");
            for (int i = 0; i < size; i++) {
                CityWeather city = list.get(i);
                boolean isInAreaTable = false;
                // Domestic builds keep a city only if its city_code, held in source, matches a row
                // in the area table; a failed lookup drops the city. Export builds keep every
                // city.
                if(!RegionUtils.isExpFeature()) {
                    Cursor cursor = null;
                    try {
                        String code = city.getSource();
                        String selection = "city_code = ?";
                        String [] selectionArgs = new String[] {code};
                        cursor = sqlitequerybuilder.query(sqlitedatabase, new String[] {"_id"}, selection, selectionArgs, null, null, null);
                        if(cursor!=null && cursor.getCount() != 0){
                            isInAreaTable = true;
                        }
                    } catch (Exception exception) {
                    } finally {
                        if(cursor!=null) {
                            cursor.close();
                        }
                    }
                } else {
                    isInAreaTable = true;
                }
                if(isInAreaTable) {
                    // _id is inserted explicitly, so each restored city keeps its original id.
                    ContentValues contentvalues = cityToValues(city);
                    if (contentvalues != null) {
                        sqlitedatabase.insert("attent_city", null, contentvalues);
                    }
                }
            }
            closeDatabase(sqlitedatabase);
        }
    }
    
    /**
     * 将attent_city数据从Cursor转换为CityWeather实体类
     * @param cursor attent_city查询结果的游标
     * @return CityWeather
     */
    private CityWeather cursorToCityItem(Cursor cursor) {
        CityWeather cityweatherItem = new CityWeather();
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        int city_id = cursor.getInt(cursor.getColumnIndex("city_id"));
        String city_name = cursor.getString(cursor.getColumnIndex("city_name"));
        String city_name_en = cursor.getString(cursor.getColumnIndex("city_name_en"));
        String city_name_tw = cursor.getString(cursor.getColumnIndex("city_name_tw"));
        String city_code = cursor.getString(cursor.getColumnIndex("city_code"));
        int current = cursor.getInt(cursor.getColumnIndex("current"));
        int sort = cursor.getInt(cursor.getColumnIndex("sort"));
        String location = cursor.getString(cursor.getColumnIndex("location"));
        // The default "8" stays when the cursor has no time_zone column; getColumnIndexOrThrow
        // throws in that case, leaving the index at -1.
        String time_zone = String.valueOf(8);
        int timeZoneIndex = -1;
        try {
            timeZoneIndex = cursor.getColumnIndexOrThrow("time_zone");
        } catch(IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        if(timeZoneIndex >= 0){
            time_zone = cursor.getString(cursor.getColumnIndexOrThrow("time_zone"));
        }
        // locale is read only on export builds, matching cityToValues, which writes it only there.
        if(RegionUtils.isExpFeature()) {
            String tag = cursor.getString(cursor.getColumnIndex("locale"));
            cityweatherItem.setTag(tag);
        }
        // Each column goes to the setter whose getter cityToValues reads back, e.g. city_code
        // through setSource and getSource, so a row round-trips unchanged.
        cityweatherItem.setCode(id);
        cityweatherItem.setZone(city_id);
        cityweatherItem.setAddress(city_name);
        cityweatherItem.setIcon(city_name_en);
        cityweatherItem.setExtra(city_name_tw);
        cityweatherItem.setSource(city_code);
        cityweatherItem.setRank(current);
        cityweatherItem.setType(sort);
        cityweatherItem.setSummary(location);
        cityweatherItem.setCityId(time_zone);
        return cityweatherItem;
    }
    
    /**
     * 将attent_city数据从CityWeather实体类转换为ContentValues类
     * @param itemCity
     * @return ContentValues
     */
    
    private ContentValues cityToValues(CityWeather itemCity) {
        ContentValues contentvalues = null;
        // A null city yields null values, which saveAttentCities skips.
        if (itemCity == null) {
            contentvalues = null;
        } else {
            contentvalues = new ContentValues();
            contentvalues.put("_id", itemCity.getCode());
            contentvalues.put("city_id", itemCity.getZone());
            contentvalues.put("city_name", itemCity.getAddress());
            contentvalues.put("city_name_en", itemCity.getIcon());
            contentvalues.put("city_name_tw", itemCity.getExtra());
            contentvalues.put("city_code", itemCity.getSource());
            contentvalues.put("current", itemCity.getRank());
            contentvalues.put("sort", itemCity.getType());
            contentvalues.put("location", itemCity.getSummary());
            contentvalues.put("time_zone", itemCity.getCityId());
            if(RegionUtils.isExpFeature()) {
                contentvalues.put("locale", itemCity.getTag());
            }
        }
        return contentvalues;
    }

}
