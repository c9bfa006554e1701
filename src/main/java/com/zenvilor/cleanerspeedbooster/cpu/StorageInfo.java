/*
 * Reports free and total space of internal data storage, and the summed free and total space of
 * the SD card roots that FileUtils.getExtSdCardPaths finds. All values are in bytes, computed as
 * StatFs block counts times block size. The SD card figures are computed only while external
 * storage is mounted, and they are 0 otherwise.
 */
package com.zenvilor.cleanerspeedbooster.cpu;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageInfo {
    /**
     * True only while the primary external storage state is MEDIA_MOUNTED; both SD card methods
     * below check it first.
     */
    public static boolean externalMemoryAvailable() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    public static long getSystemSpaceFree(Context context) {
        // Measures the partition that holds the data directory. Both factors are long, so a
        // product such as 1,000,000 blocks of 4096 bytes, which is 4,096,000,000, keeps its full
        // value.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    public static long getSystemSpaceTotal(Context context) {
        // Measures the same partition as getSystemSpaceFree, but counts all blocks rather than
        // only those available.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * Sums free space across every SD card root. Returns 0 when external storage is not mounted or
     * StatFs rejects a path.
     */
    public static long getSDCardFree(Context context) {
        if (externalMemoryAvailable()) {
            try {
                String[] storageDir = FileUtils.getExtSdCardPaths(context);
                long freeSpace = 0;
                // Each root adds its own available bytes. If any root throws, the loop stops and
                // the method returns 0 rather than a partial sum.
                for (String sd : storageDir) {
                    File file = new File(sd);
                    StatFs stat = new StatFs(file.getPath());
                    long blockSize = stat.getBlockSize();
                    long availableBlocks = stat.getAvailableBlocks();
                    freeSpace += availableBlocks * blockSize;
                }

                return freeSpace;
            } catch (NullPointerException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public static long getSDCardTotal(Context context) {
        // Unlike getSDCardFree, every exception is caught here. Any failure on any root also gives
        // 0 instead of a partial total.
        if (externalMemoryAvailable()) {
            try {
                String[] storageDir = FileUtils.getExtSdCardPaths(context);
                long totalSpace = 0;
                for (String sd : storageDir) {
                    File file = new File(sd);
                    StatFs stat = new StatFs(file.getPath());
                    long blockSize = stat.getBlockSize();
                    long totalBlocks = stat.getBlockCount();
                    totalSpace += totalBlocks * blockSize;
                }

                return totalSpace;
            } catch (Exception e) {
            }
        }
        return 0;
    }
}
