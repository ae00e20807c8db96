package com.coloros.backup.sdk.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import libcore.io.Libcore;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

/**
 * 压縮、解压功能
 */
public abstract class TarToolUtils {

    private static final String CLASS_TAG = "BackupTAG/TarToolUtils";
    private static final String EXT = ".tar";
    private static final String BASE_DIR = "";
    private static final String PATH = "/";
    public static String pathForXunLei = "/data/data/com.oppo.backuprestore/app_app_tmp/com"
           + ".xunlei.downloadprovider/data/data/com.xunlei.downloadprovider/lock/lockFile";
    private static final String TARPATH = "data/data/";
    private static final int BUFFER = 1024;
    private static int mode = 0;
    private static String sFolderName;

    public static HashMap<String, String[]> blackFileHashMap = new HashMap<String, String[]>();

    static {
        blackFileHashMap.put("com.oppo.trafficmonitor", new String[] {
                "databases/network.db", "databases/network.db-journal"
        });
        blackFileHashMap.put("com.tencent.mm", new String[] {
                "MicroMsg/SdcardInfo.cfg"
        });
    }

    /**
     * Returns null for packages with no entry.
     */
    public static String[] getBlackFile(String packageName) {

        return blackFileHashMap.get(packageName);
    }

    public static final String[] BLACK_PACKAGE = new String[]{"com.popcap.pvz2cthdbddk"};


    public static void setFileChmodAttribute(String basePath) {
        if (!new File(basePath).exists()) {
            return;
        } else {
            try {
                String cmd = "chmod 777 " + basePath;
                Runtime.getRuntime().exec(cmd);

            }
            catch (IOException e) {
                MyLogger.logD(CLASS_TAG, "setFileChmodAttribute IOException");

            }
        }

    }


    private static final String[] BLACK_FILE = {"/data/data/com.oppo.backuprestore/tmp/wifiConfig/hostapd", //记录wifi的file
                                                "/data/data/com.oppo.backuprestore/tmp/data/data/wifiConfig/hostapd",//压缩更新前wifi的file tar包
            "/data/data/com.oppo.backuprestore/tmp/com.oppo.trafficmonitor/databases/network.db", // 流量管家dat
            "/data/data/com.oppo.backuprestore/tmp/com.oppo.trafficmonitor/databases/network.db-journal",//压缩更新前流量管家dat
            "/data/data/com.oppo.backuprestore/tmp/com.tencent.mm/MicroMsg/SdcardInfo.cfg",
            "/data/data/com.oppo.backuprestore/tmp/data/data/com.tencent.mm/MicroMsg/SdcardInfo.cfg",
            "com.oppo.launcher/databases/badge.db",
            "com.oppo.launcher/databases/badge.db-journal"};


    public static void archive(String srcFolderPath, String packageName) {
        if (isBlackPackage(packageName)) {
            return;
        }
        File srcFolder = new File(srcFolderPath);
        // The extra lock file is made world-accessible before every archive run, and this is
        // skipped quietly if the file is absent.
        setFileChmodAttribute(pathForXunLei);
        archive(srcFolder, packageName);
    }

    /**
     * 压縮成tar格式包
     */
    public static void archive(File srcFolder, File targetTarFileName) {
        try {
            TarArchiveOutputStream out = new TarArchiveOutputStream(new FileOutputStream(
                    targetTarFileName));

            // Every entry name is prefixed with "data/data/" plus this folder name, so the archive
            // keeps the source folder as its top directory. The value is static and is shared by
            // every archive call.
            sFolderName = srcFolder.getName() + File.separator;
            // listFiles returns null if srcFolder is not a readable directory.
            File[] files = srcFolder.listFiles();
            for (File file : files) {
                archive(file, out, BASE_DIR);
            }
            out.flush();
            if (out != null) {
                out.close();
            }
        }
        catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * 压縮成tar格式包
     */
    public static void archive(File srcFolder, String targetTarFileName) {
        archive(srcFolder, new File(targetTarFileName).getAbsoluteFile());
    }

    private static void archive(File srcFile, TarArchiveOutputStream out, String basedir) {

        if (!isBlackFile(srcFile.getPath())) {
            if (srcFile.isDirectory()) {
                archiveDir(srcFile, out, basedir);
            }
            else {
                archiveFile(srcFile, out, basedir);
            }

        }
    }

    private static void archiveDir(File dir, TarArchiveOutputStream out, String basedir) {
        File[] filesList = dir.listFiles();
        // Empty directories get no entry at all, so restoring the archive does not recreate them.
        if (filesList.length == 0) {
            // 空目录不打包
            return;
        }
        mode = getMode(dir.toString());
        String path = TARPATH + sFolderName + dir.getName() + "/";
        // Paths over 100 characters are cut to their first 98, so the directory entry name fits
        // the classic 100-byte tar name field. For example, a 120-character path is stored as 98
        // characters and loses its trailing "/".
        String pathName = (path.length()>100)?path.substring(0,98):path;
        final TarArchiveEntry entry = new TarArchiveEntry(pathName);
        entry.setMode(mode);
        try {
            out.putArchiveEntry(entry);
            out.closeArchiveEntry();
        }
        catch (IOException e) {
            throw sneakyThrow(e);
        }

        if (filesList != null) {

            for (File file : filesList) {
                archive(file, out, basedir + dir.getName() + "/");
            }
        }
    }

    private static void archiveFile(File file, TarArchiveOutputStream out, String basedir) {
        BufferedInputStream inputStream = null;
        try {

            byte buffer[] = new byte[BUFFER];
            try {
                // 保存
                inputStream = new BufferedInputStream(new FileInputStream(file));
                int nRead;
                while ((nRead = inputStream.read(buffer, 0, BUFFER)) != -1) {
                    out.write(buffer, 0, nRead);
                }

            }
            catch (Exception e) {
                file.delete();
                return;
            }
            finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
            if (isBlackFile(file.getPath())) {
                file.delete();
                return;
            }
            TarArchiveEntry entry = new TarArchiveEntry(TARPATH + sFolderName + basedir
                   + file.getName());
            mode = getMode(file.getPath()); //全局变量
            entry.setSize(file.length());
            entry.setMode(getMode(file.getPath()));
            // GNU long-name mode lets file names longer than 100 characters be written whole,
            // unlike the truncation used for directories.
            out.setLongFileMode(TarArchiveOutputStream.LONGFILE_GNU);
            out.putArchiveEntry(entry);
            out.closeArchiveEntry();
        }
        catch (IOException e) {
            throw sneakyThrow(e);
        }

    }

    /**
     * 解包tar
     */
    public static void dearchive(File file, File dstFile) {
        try {
            TarArchiveInputStream tarIn = new TarArchiveInputStream(new FileInputStream(file));
            dearchive(dstFile, tarIn);
            tarIn.close();
        }
        catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public static void dearchive(File file, String dstFolderName) {
        dearchive(file, new File(dstFolderName));
    }

    private static void dearchive(File dstFile, TarArchiveInputStream in) {
        TarArchiveEntry entry = null;
        try {
            while ((entry = in.getNextTarEntry()) != null) {
                File outputFile = new File(dstFile.getPath() + File.separator + entry.getName());
                // Entries whose resolved path leaves dstFile, for example names with "../" or
                // links that canonicalize elsewhere, are logged and skipped rather than written.
                if (!isInsideFolder(dstFile, outputFile)) {
                    MyLogger.logD(CLASS_TAG, "skip entry outside target folder: " + entry.getName());
                    continue;
                }
                if (isBlackFile(outputFile.getPath())) {
                    continue;
                }

                // Parent directories must exist before mkdirs or FileOutputStream is called on the
                // entry path.
                fileProber(outputFile);
                String absPath = "";
                if (entry.isDirectory()) {
                    outputFile.mkdirs();
                    absPath = outputFile.getAbsolutePath();
                    android.os.FileUtils.setPermissions(absPath, entry.getMode(), -1, -1);

                }
                else {
                    dearchiveFile(outputFile, in, entry.getMode());
                }
            }
        }
        catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * 解包tar 包置目录
     */

    public static void dearchive(String srcFileName, String targetFolderName) {
        // Blacklisted packages are matched against the source archive path, so a tar file whose
        // name contains one is never unpacked.
        if (isBlackPackage(srcFileName)) {
            return;
        }
        File srcFile = new File(srcFileName);
        dearchive(srcFile, targetFolderName);

    }

    private static void dearchiveFile(File file, TarArchiveInputStream in, int mode) {
        BufferedOutputStream outStream = null;
        int count;
        byte buffer[] = new byte[BUFFER];
        boolean isOatDeleted = false;
        try {
            try {
                outStream = new BufferedOutputStream(new FileOutputStream(file));

            }
            catch (Exception e1) {
                // If the output file cannot be opened, this entry is dropped and its data remains
                // unread in the stream. getNextTarEntry skips it on the next loop.
                file.delete();
                return;
            }
            try {
                // Files ending in ".oat" are opened, which truncates them, then deleted and never
                // filled. isOatDeleted then stops permissions from being set on the missing file.
                if(file.getName().endsWith(".oat")){
                    file.delete();
                    isOatDeleted = true;
                    MyLogger.logD(CLASS_TAG,"oat file delete it and return");
                }else {
                    while ((count = in.read(buffer, 0, BUFFER)) != -1) {
                        outStream.write(buffer, 0, count);

                    }
                }
            }
            catch (Exception e) {
                file.delete();
                return;
            }
            finally {
                if (outStream != null) {
                    outStream.close();
                }
            }
        }
        catch (IOException e) {
            throw sneakyThrow(e);
        }
        // Permissions come from the tar entry's stored mode, with owner and group left unchanged
        // (-1).
        if (!isOatDeleted) {
            android.os.FileUtils.setPermissions(file.toString(), mode, -1, -1);
        }

    }

    private static int getMode(String filepath) {
        int retval = 0;
        try {
            // Returns the raw st_mode, including the file-type bits. If stat fails, the result is
            // 0, and that 0 is what gets stored as the entry's mode.
            retval = Libcore.os.stat(filepath).st_mode;
        }
        catch (Exception e) {
            MyLogger.logE(CLASS_TAG, "Couldn't stat path " + filepath);
            e.printStackTrace();
        }

        return retval;

    }

    /**
     * Builds the target folder's canonical path with a trailing separator, so that "/a/b" does not
     * count as holding "/a/bc/x". The path is inside if it starts with that prefix, or if it is
     * the folder itself, which has no trailing separator.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = new File(folder.getPath() + File.separator).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        String path = file.getCanonicalPath();
        return path.startsWith(base) || (path + File.separator).equals(base);
    }

    private static void fileProber(File dstFile) {
        // Creates missing ancestors from the top down. The recursive call runs first, so each
        // parent exists before its child is made, and each new directory is set to 0777.
        File parentFile = dstFile.getParentFile();
        if (!parentFile.exists()) {
            // 递归寻找上级目录
            fileProber(parentFile);
            parentFile.mkdir();
            android.os.FileUtils.setPermissions(parentFile.toString(), 0777, -1, -1);
        }
    }

    //package black file without archive.
    private static boolean isBlackFile(String filePath) {
        boolean isBlack = false;
        for (int i = 0; i < BLACK_FILE.length; i++) {

            // Matching is by substring, so an entry with no leading slash, such as
            // "com.oppo.launcher/databases/badge.db", matches that suffix under any root
            // directory.
            if (filePath != null && (filePath.contains(BLACK_FILE[i]) ||
                                    filePath.equalsIgnoreCase(BLACK_FILE[i]))) {
                MyLogger.logD(CLASS_TAG, "BlackFile path = " + BLACK_FILE[i]);
                isBlack = true;
                break;
            }
        }
        return isBlack;
    }

    //package black file without archive.
    public static boolean isBlackPackage(String filePath) {
        boolean isBlack = false;
        for (int i = 0; i < BLACK_PACKAGE.length; i++) {
            // Also a substring test, so it matches a bare package name as well as any path that
            // contains it.
            if (filePath != null && filePath.contains(BLACK_PACKAGE[i])) {
                MyLogger.logD(CLASS_TAG, "BLACK_PACKAGE path = " + BLACK_PACKAGE[i]);
                isBlack = true;
                break;
            }
        }
        return isBlack;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original checked exception propagates
        // unchanged while callers need not declare IOException. The declared return type lets
        // callers write "throw sneakyThrow(e)" so the compiler sees the branch end.
        throw (T) thrown;
    }


}
