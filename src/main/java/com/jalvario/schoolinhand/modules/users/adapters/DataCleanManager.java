/*
 * Measures and empties the app's internal and external cache directories. getTotalCacheSize sums
 * both trees through the recursive getFolderSize and scales the byte count into a readable unit,
 * while clearAllCache walks the same two roots through deleteContents. Either root may be null or
 * missing, and both helpers then count or delete nothing.
 */
package com.jalvario.schoolinhand.modules.users.adapters;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 缓存清理：应用的缓存目录(内部与外部)
 */
public class DataCleanManager {

    /** 缓存大小，如 1.5MB */
    public static String getTotalCacheSize(Context context) {
        double size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        // Divides by 1024 until below 1024 or at GB: 1572864 bytes become 1536 KB, then 1.5 MB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // At most two decimals, so the example prints 1.5MB and an empty cache prints 0B.
        return new DecimalFormat("0.##").format(size) + units[unit];
    }

    /** 清空缓存目录(目录本身保留) */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteContents(child);
                // Children are emptied first so each directory is empty when delete() runs on it;
                // the root passed in is never deleted.
                child.delete();
            }
        }
    }
}
