/*
 * Static helpers that copy a directory tree on disk. ensureDirectory makes sure a target path is a
 * directory, and copyFolder calls it for each destination level before copying regular files and
 * recursing into subdirectories. No state is kept between calls.
 */
package com.coloros.weather.backuprestore.plugin;

import android.text.TextUtils;

import com.coloros.weather.util.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BackupRestoreUtils {
    /**
     * Does nothing for a null or empty name and leaves an existing directory alone; a failed
     * mkdirs is only logged, so callers cannot tell whether the directory exists afterwards.
     */
    public static void ensureDirectory(String dirName) {
        if (TextUtils.isEmpty(dirName)) {
            return;
        }
        File dir = new File(dirName);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                DebugLog.debug("BackupRestoreUtils","mkdir error 1");
            }
        } else if (dir.isFile()) {
            // A plain file at the path is moved aside by appending its last-modified time in
            // milliseconds, e.g. file /x/data modified at 1700 becomes /x/data1700, then the
            // directory is created; if the rename fails, the file stays and no directory is made.
            String renameTo = dirName + dir.lastModified();
            File to = new File(renameTo);
            if (dir.renameTo(to)) {
                if (!dir.mkdirs()) {
                    DebugLog.debug("BackupRestoreUtils","mkdir error 2");
                }
            }
        }
    }

    /**
     * Returns true only when no exception occurred at any level; a source that cannot be listed
     * (missing or not a directory) counts as success, though the destination directory is still
     * ensured.
     */
    public static boolean copyFolder(String oldPath, String newPath){
        boolean copied = true;
        FileInputStream input = null;
        FileOutputStream output = null;
        try{
            ensureDirectory(newPath);
            String[] fileList = (new File(oldPath)).list();
            if(null == fileList){
                return copied;
            }
            File temp = null;
            for(int i=0;i<fileList.length;i++){
                if(oldPath != null && oldPath.endsWith(File.separator))
                    temp = new File(oldPath + fileList[i]);
                else
                    temp = new File(oldPath+File.separator+fileList[i]);
                if(temp.isFile()){
                    input = new FileInputStream(temp);
                    output = new FileOutputStream(newPath+File.separator + temp.getName());
                    // Files are streamed in 5120-byte chunks; a destination file with the same
                    // name is truncated and overwritten.
                    byte[] b = new byte[1024 * 5];
                    int len;
                    while((len=input.read(b)) != -1){
                        output.write(b,0,len);
                    }
                    output.flush();
                    // Closing and nulling both streams per file leaves the finally block to close
                    // only streams still open when an exception interrupts a copy.
                    output.close();
                    output = null;
                    input.close();
                    input = null;
                }
                if(temp.isDirectory()){ //if copy file folder
                    // The recursive call comes first so every subdirectory is still copied after
                    // an earlier failure; its result is then ANDed into the total.
                    copied = copyFolder(oldPath + File.separator + fileList[i],newPath + File.separator+fileList[i]) && copied;
                }
            }

        }catch(Exception e){
            e.printStackTrace();
            // An exception abandons the remaining entries at this level, but parent levels go on
            // with their other entries.
            copied = false;
        } finally {
            if (null != output) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != input) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return copied;
    }
}
