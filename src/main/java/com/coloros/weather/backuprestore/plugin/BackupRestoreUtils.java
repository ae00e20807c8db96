package com.coloros.weather.backuprestore.plugin;

import android.text.TextUtils;

import com.coloros.weather.util.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BackupRestoreUtils {
    public static void ensureDirectory(String aDirName) {
        if (TextUtils.isEmpty(aDirName)) {
            return;
        }
        File dir = new File(aDirName);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                DebugLog.debug("BackupRestoreUtils","mkdir error 1");
            }
        } else if (dir.isFile()) {
            String renameTo = aDirName + dir.lastModified();
            File to = new File(renameTo);
            if (dir.renameTo(to)) {
                if (!dir.mkdirs()) {
                    DebugLog.debug("BackupRestoreUtils","mkdir error 2");
                }
            }
        }
    }

    public static void copyFolder(String oldPath, String newPath){
        FileInputStream input = null;
        FileOutputStream output = null;
        try{
            ensureDirectory(newPath);
            String FileList[] = (new File(oldPath)).list();
            if(null == FileList){
                return;
            }
            File temp = null;
            for(int i=0;i<FileList.length;i++){
                if(oldPath != null && oldPath.endsWith(File.separator))
                    temp = new File(oldPath + FileList[i]);
                else
                    temp = new File(oldPath+File.separator+FileList[i]);
                if(temp.isFile()){
                    input = new FileInputStream(temp);
                    output = new FileOutputStream(newPath+File.separator + temp.getName().toString());
                    byte[] b = new byte[1024 * 5];
                    int len;
                    while((len=input.read(b)) != -1){
                        output.write(b,0,len);
                    }
                    output.flush();
                    output.close();
                    output = null;
                    input.close();
                    input = null;
                }
                if(temp.isDirectory()){ //if copy file folder
                    copyFolder(oldPath + File.separator + FileList[i],newPath + File.separator+FileList[i]);
                }
            }

        }catch(Exception e){
            e.printStackTrace();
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
    }
}
