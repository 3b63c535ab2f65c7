/*
 * Locates the app's cache directories, measures how much they hold and empties them. Size and
 * clearing both cover the internal cache plus the external cache, each walked recursively, and a
 * missing external cache counts as zero or is skipped. getFormatSize turns the byte total into a
 * short string with two decimals.
 */
package cn.dorralia.mooc.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存目录与缓存清理
 */
public class DataCleanManager {

    /**
     * The app's disk cache directory: the external cache when external storage is mounted (or
     * built in), else the internal cache. Returns the file or folder named uniqueName inside it;
     * "" gives the cache directory itself. Nothing is created.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File cacheDir = null;
        // The external cache is tried when the card is mounted or storage is built in;
        // getExternalCacheDir can still return null, which falls back to the internal cache.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, uniqueName);
    }

    /**
     * 缓存大小：内部缓存加外部缓存（有外部缓存目录时），如 "0K"、"12.5KB"、"3.2MB"
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long cacheSize = getFolderSize(context.getCacheDir());
        cacheSize += getFolderSize(context.getExternalCacheDir());
        return getFormatSize(cacheSize);
    }

    /**
     * 清除内部缓存和外部缓存中的全部内容
     */
    public static void clearAllCache(Context context) {
        // Only the contents are removed, not the cache directories themselves; a file that can't
        // be deleted is skipped without notice.
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children are emptied first because File.delete fails on a non-empty directory.
            deleteContents(child);
            child.delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        // listFiles gives null for an unreadable folder or an I/O error; such a folder counts as 0
        // bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * Units step by 1024: 1536 bytes is 1.5 KB and prints as 1.50KB, while anything under 1024
     * bytes prints 0K.
     */
    private static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return round(kiloByte) + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return round(megaByte) + "MB";
        }
        return round(gigaByte) + "GB";
    }

    private static String round(double value) {
        // Going through Double.toString makes BigDecimal round the printed decimal rather than the
        // exact binary value, half-up to two places.
        return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
