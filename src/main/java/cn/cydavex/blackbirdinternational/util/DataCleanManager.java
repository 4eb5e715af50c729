/*
 * Measures and deletes cache directories recursively, and turns a byte count into a short size
 * label. getFolderSize and deleteFolderFile walk the tree the same way, descending into each
 * child.
 */
package cn.cydavex.blackbirdinternational.util;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存大小统计与清理
 */
public class DataCleanManager {

    /**
     * 目录下所有文件的总字节数（含子目录）；传入文件时为该文件大小。
     */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null when the directory cannot be read, so that branch counts as 0
        // bytes instead of failing.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    /**
     * 删除目录下的所有文件和子目录；deleteThisPath 为 true 时连目录本身一起删。路径为空或不存在时什么也不做。
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        if (StringUtil.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    // Children are always deleted along with their own path, because a directory
                    // can only be removed once it is empty; contents go first, depth first.
                    deleteFolderFile(f.getAbsolutePath(), true);
                }
            }
        }
        // A plain file path is removed whatever deleteThisPath says. The result of delete is
        // ignored, so a file that cannot be deleted stays without any report.
        if (deleteThisPath || !file.isDirectory()) {
            file.delete();
        }
    }

    /**
     * 字节数格式化：不足 1KB 为 "0K"，其余保留两位小数，如 1536 得到 "1.50KB"，3145728 得到 "3.00MB"。
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return format(kiloByte) + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return format(megaByte) + "MB";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            return format(gigaByte) + "GB";
        }
        return format(teraBytes) + "TB";
    }

    /**
     * Going through Double.toString keeps the short decimal form, so HALF_UP rounds 1.005 to 1.01;
     * new BigDecimal(1.005) would hold 1.00499... and give 1.00.
     */
    private static String format(double value) {
        return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
