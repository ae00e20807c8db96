/*
 * Static helpers that read and change media rows through the ContentResolver: they list stored
 * paths, sum file sizes per storage position, build SQL IN clauses over file paths, delete or
 * rename files on disk along with their media rows, and map an audio file path to its content Uri.
 * The batch methods take a list of maps keyed by KEY_ID (a Long row id) and KEY_PATH (a String
 * file path). delItems and updateItems clear an item's map to mark it as failed. Storage is chosen
 * by comparing the position column with the flag strings "0" or "1". Calls share no state besides
 * constants.
 */
package com.coloros.backup.sdk.mutimedia;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.coloros.backup.sdk.utils.MyLogger;
import com.coloros.backup.sdk.utils.SDCardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class MediaLib {
    private static final String TAG = "PcSuit_MediaLib";
    private static final boolean DEBUG = true;
    private static final Uri VIDEO_MEDIA_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private static final Uri AUDIO_MEDIA_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    private static final Uri AUDIO_MEDIA_URI_INTERNAL = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
    private static final Uri IMAGES_MEDIA_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final int MINI_THUMB_DATA_FILE_VERSION = 3;
    /**
     * Keys into the batch item maps. The casts in delItems and updateItems throw
     * ClassCastException if a map holds another value type under these keys.
     */
    private static final Integer KEY_ID = Integer.valueOf(1);
    private static final Integer KEY_PATH = Integer.valueOf(2);
    private static final String POSITION = "position";
    private static final String SIZE = "_size";
    private static final String POSITION_INTERNAL_STORAGE = "0";
    private static final String POSITION_EXTERNAL_STORAGE = "1";

    /**
     * Resolves a content Uri string to its _data file path by reading the first row. A null string
     * returns null at once. No row, a null cursor or any query error also yields null, because the
     * NullPointerException from a null cursor is caught below.
     */
    public static String getMusicPathFromUriString(String uriString, Context context) {
        String result = null;
        Cursor c = null;
        MyLogger.logD(TAG, "getFilePathFromUri");
        if (uriString == null) {
            return null;
        }
        try {
            // Only _data is projected. If it is absent, getColumnIndexOrThrow throws, and the
            // catch turns that into a null result.
            c = context.getContentResolver().query(Uri.parse(uriString), new String[] {"_data" }, null, null, null);
            if (c.moveToFirst()) {
                result = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            } else {
                result = null;
            }
        } catch (Exception e) {
            MyLogger.logD(TAG, "getMusicPathFromUriString cursor exception");
        } finally {
            if (c != null) {
                c.close();
            }

        }

        return result;
    }

    /**
     * Returns the paths of the music files on internal storage.
     */
    public static ArrayList<String> getInternalMusicPath(Context context) {
        MyLogger.logD(TAG, "getAllMusicPath");
        ArrayList<String> pathArrayList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // Only rows whose position column equals 0 are listed, and the value is written into
            // the SQL as literal text rather than bound.
            cursor = context.getContentResolver().query(AUDIO_MEDIA_URI,
                    new String[] { MediaStore.Audio.Media.DATA },
                    POSITION + "=" + POSITION_INTERNAL_STORAGE,
                    null,
                    MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
            // The null check lets a failed query return an empty list instead of throwing. A row
            // with a null _data adds a null entry.
            while (cursor != null && cursor.moveToNext()) {
                pathArrayList.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
            }
        } catch (Exception e) {
            MyLogger.logD(TAG, "getInternalMusicPath cursor exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pathArrayList;
    }

    /**
     * Same query shape as getInternalMusicPath, but over image rows sorted by bucket display name.
     * On an error, the paths read before it are still returned.
     */
    public static ArrayList<String> getInternalImagePath(Context context) {
        MyLogger.logD(TAG, "getAllImagePath");
        ArrayList<String> pathArrayList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(IMAGES_MEDIA_URI,
                    new String[] { MediaStore.Images.Media.DATA },
                    POSITION + "=" + POSITION_INTERNAL_STORAGE,
                    null,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            while (cursor != null && cursor.moveToNext()) {
                pathArrayList.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
            }
        } catch (Exception e) {
            MyLogger.logD(TAG, "getInternalImagePath cursor exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pathArrayList;
    }

    /**
     * Each wrapper picks the media table and the position flag for getMediaSpace and returns the
     * summed byte count as a decimal string, or null.
     */
    public static String getInternalMusicSpace(Context context) {
        return getMediaSpace(AUDIO_MEDIA_URI, POSITION_INTERNAL_STORAGE, context);
    }

    public static String getExternalMusicSpace(Context context) {
        return getMediaSpace(AUDIO_MEDIA_URI, POSITION_EXTERNAL_STORAGE, context);
    }

    public static String getInternalImageSpace(Context context) {
        return getMediaSpace(IMAGES_MEDIA_URI, POSITION_INTERNAL_STORAGE, context);
    }

    public static String getExternalImageSpace(Context context) {
        return getMediaSpace(IMAGES_MEDIA_URI, POSITION_EXTERNAL_STORAGE, context);
    }

    public static String getInternalVideoSpace(Context context) {
        return getMediaSpace(VIDEO_MEDIA_URI, POSITION_INTERNAL_STORAGE, context);
    }

    public static String getExternalVideoSpace(Context context) {
        return getMediaSpace(VIDEO_MEDIA_URI, POSITION_EXTERNAL_STORAGE, context);
    }

    private static String getMediaSpace(Uri uri, String positionFlag, Context context) {
        String result = null;
        // Asks the provider for a single aggregate column, so column 0 of the first row holds the
        // total of _size.
        String[] columns = new String[] {"SUM(" + SIZE + ")" };
        // The flag is bound as an argument, so the position column is compared with the string "0"
        // or "1".
        String selection = POSITION + " =? ";
        String[] selectionArgs = new String[] {positionFlag };

        // This query is outside the try, so an exception from it reaches the caller, unlike in the
        // path-listing methods.
        Cursor c = context.getContentResolver().query(uri, columns, selection, selectionArgs, null);
        if (c == null) {
            return result;
        }

        try {
            if (c.moveToFirst()) {
                result = Long.toString(c.getLong(0));
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * Builds a where clause over every KEY_PATH in the list without touching the database. For
     * example, paths /a and it's/b give _data IN ('/a','it''s/b'), because appendEscapedSQLString
     * doubles the quote. An empty list returns null. The method is synchronized on the class.
     */
    public static synchronized String addItems(ArrayList<Map<Integer, Object>> bundleArrayList, Context context) {
        String where = null;
        int infoCount = bundleArrayList.size();
        if (infoCount < 1) {
            MyLogger.logD(TAG, "in addItems() get number is 0");
        } else {
            MyLogger.logD(TAG, "in addItems() add path count is " + infoCount);
            StringBuilder sb = new StringBuilder();
            sb.append(MediaStore.Files.FileColumns.DATA + " IN (");
            for (int i = 0; i < infoCount; i++) {
                Map<Integer, Object> info = bundleArrayList.get(i);
                // A missing path is a null String, which String.valueOf turns into the text null,
                // so it is matched literally instead of throwing.
                DatabaseUtils.appendEscapedSQLString(sb, String.valueOf((String) info.get(KEY_PATH)));
                if (i < infoCount - 1) {
                    sb.append(",");
                }
            }
            sb.append(") ");
            MyLogger.logD(TAG, "in addItems() where = " + sb.toString());
            where = sb.toString();
        }

        return where;
    }

    /**
     * Deletes each KEY_PATH file from disk, then removes the rows under uri for the files actually
     * deleted, in one delete call. A null path throws from the File constructor. Returns true for
     * any non-empty list, whatever row count the delete reports. An empty list returns false and
     * touches nothing.
     */
    public static boolean delItems(Uri uri, ArrayList<Map<Integer, Object>> bundleArrayList, Context context) {
        boolean flag = false;
        ContentResolver cr = null;
        int infoCount = bundleArrayList.size();
        if (infoCount < 1) {
            MyLogger.logD(TAG, "in delItems() get number is 0");
        } else {
            MyLogger.logD(TAG, "in delItems() add path count is " + infoCount);
            StringBuilder sb = new StringBuilder();
            ArrayList<String> deletedPaths = new ArrayList<String>();
            sb.append(MediaStore.Files.FileColumns.DATA + " IN (");
            for (int i = 0; i < infoCount; i++) {
                Map<Integer, Object> info = bundleArrayList.get(i);
                String strPath = (String) info.get(KEY_PATH);
                File f = new File(strPath);
                if (!f.exists()) {
                    MyLogger.logE(TAG, "the delete file is not exist: " + strPath);
                    info.clear();
                } else if (!f.delete()) {
                    MyLogger.logE(TAG, "Failed to delete file: " + strPath);
                    info.clear();
                } else {
                    // Commas follow the count of paths already kept, not the loop index, because
                    // skipped items add no placeholder. For example, three items with the second
                    // one missing give IN (?,?), bound to the first and third paths.
                    if (!deletedPaths.isEmpty()) {
                        sb.append(",");
                    }
                    sb.append("?");
                    deletedPaths.add(strPath);
                }
            }
            sb.append(") ");
            MyLogger.logD(TAG, "in delItems() where = " + sb.toString());
            cr = context.getContentResolver();
            // Paths are bound as selection arguments here, so they need no escaping, unlike in
            // addItems and updateItems.
            int num = cr.delete(uri, sb.toString(), deletedPaths.toArray(new String[0]));
            MyLogger.logD(TAG, "in delItems() delete items from database " + num);
            flag = true;
        }

        return flag;
    }

    /**
     * For each item that has both an id and a path, renames the file on disk from the row's
     * current _data to the new path when the two differ, then writes the new path into that row.
     * Returns an IN clause over those new paths, or null for an empty list. Items lacking an id or
     * a path are logged and left out of the clause.
     */
    public static String updateItems(Uri uri, ArrayList<Map<Integer, Object>> bundleArrayList, Context context) {
        Cursor cursor = null;
        String where = null;
        int infoCount = bundleArrayList.size();
        if (infoCount < 1) {
            MyLogger.logD(TAG, "in updateItems() get number is 0");
        } else {
            MyLogger.logD(TAG, "in updateItems() add path count is " + infoCount);
            StringBuilder sb = new StringBuilder();
            sb.append(MediaStore.Files.FileColumns.DATA + " IN (");
            for (int i = 0; i < infoCount; i++) {
                Map<Integer, Object> info = bundleArrayList.get(i);
                Long fileId = (Long) info.get(KEY_ID);
                String strPath = (String) info.get(KEY_PATH);
                if (fileId != null && strPath != null) {
                    Uri fileUri = ContentUris.withAppendedId(uri, fileId);
                    String oldPath;
                    try {
                        cursor = context.getContentResolver().query(fileUri,
                                new String[] {MediaStore.Files.FileColumns.DATA},
                                null,
                                null,
                                null);
                        int column = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                        if (cursor.moveToFirst()) {
                            oldPath = cursor.getString(column);
                            // The row update below runs even when this lookup throws or renameTo
                            // returns false.
                            if (!oldPath.equals(strPath)) {
                                File f = new File(oldPath);
                                File newf = new File(strPath);
                                f.renameTo(newf);
                            }
                        }
                    } catch (Exception e) {
                        MyLogger.logD(TAG, "updateItems cursor exception");
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Files.FileColumns.DATA, strPath);
                    int num = context.getContentResolver().update(fileUri, values, null, null);
                    // An update count other than one clears the item's map, but its path is still
                    // appended to the clause.
                    if (num != 1) {
                        info.clear();
                    }
                    // The comma is placed by checking the builder's last character, because
                    // skipped items leave gaps in the index. The first kept path follows the
                    // opening parenthesis directly.
                    if (sb.charAt(sb.length() - 1) != '(') {
                        sb.append(",");
                    }
                    DatabaseUtils.appendEscapedSQLString(sb, strPath);
                } else {
                    MyLogger.logE(TAG, "the update file id is null " + strPath);
                }
            }
            sb.append(") ");
            MyLogger.logD(TAG, "in delItems() where = " + sb.toString());
            where = sb.toString();
        }

        return where;
    }

    /**
     * Builds the thumbnail data file name from the fixed format version and the Uri's hashCode.
     * For example, version 3 and hash 12345 give <internal sd>/DCIM/.thumbnails/.thumbdata3-12345,
     * and a negative hash gives a double dash.
     */
    public static String getMiniThumbFilePath(Uri uri) {
        String thumbDirName = SDCardUtils.getInternalSdDirectory().getPath() + "/DCIM/.thumbnails";
        return thumbDirName + "/.thumbdata" + MINI_THUMB_DATA_FILE_VERSION + "-" + uri.hashCode();
    }

    /**
     * Looks the path up in the internal audio table first. It falls back to
     * queryExternalUriforAudio when the query returns no cursor or no row, so the result can still
     * be null. The row id is read from column 0 of the first match and appended to the table Uri.
     */
    public static Uri queryInternalUriforAudio(String path, Context context) {
        Uri uri = null;
        int rowId = -1;
        String where = MediaStore.Audio.Media.DATA + "=" + "'" + path + "'";
        Cursor c;

        MyLogger.logD(TAG,
                "AUDIO_MEDIA_URI_INTERNAL =" + AUDIO_MEDIA_URI_INTERNAL.toString() + "----------where =" + where);

        c = context.getContentResolver().query(AUDIO_MEDIA_URI_INTERNAL,
                null,
                MediaStore.Audio.Media.DATA + "=?",
                new String[] { path },
                null,
                null);
        if (c == null) {
            return queryExternalUriforAudio(path, context);
        }

        if (c != null) {
            // moveToFirst on an empty cursor leaves it after the last row, so isAfterLast detects
            // no match and rowId stays -1.
            c.moveToFirst();
            if (!c.isAfterLast()) {
                rowId = c.getInt(0);
            }
            c.close();
        }

        if (rowId == -1) {
            return queryExternalUriforAudio(path, context);
        } else {
            uri = Uri.withAppendedPath(AUDIO_MEDIA_URI_INTERNAL, String.valueOf(rowId));
        }

        MyLogger.logD(TAG, "uri =" + uri.toString());
        return uri;
    }

    /**
     * Same lookup against the external audio table only. Returns null when the path has no row or
     * the query yields no cursor.
     */
    public static Uri queryExternalUriforAudio(String path, Context context) {
        Uri uri = null;
        int rowId = -1;
        String where = MediaStore.Audio.Media.DATA + "=" + "'" + path + "'";
        Cursor c;

        MyLogger.logD(TAG, "AUDIO_MEDIA_URI =" + AUDIO_MEDIA_URI.toString() + "----------where =" + where);
        c = context.getContentResolver().query(AUDIO_MEDIA_URI, null, MediaStore.Audio.Media.DATA + "=?", new String[] {path }, null, null);
        if (c != null) {
            c.moveToFirst();
            if (!c.isAfterLast()) {
                rowId = c.getInt(0);
            }
            c.close();
        }

        if (rowId != -1) {
            uri = Uri.withAppendedPath(AUDIO_MEDIA_URI, String.valueOf(rowId));
            MyLogger.logD(TAG, "uri =" + uri.toString());
        }

        return uri;
    }
}
