package com.zenvilor.cleanerspeedbooster.cpu;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device looks rooted, by the usual signs: a build signed with test keys, or an
 * su binary on the PATH or in one of the system folders where root tools put it.
 */
public class RootUtils {
    private static final String[] SU_FOLDERS = {
            "/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/system/bin/failsafe/",
            "/data/local/xbin/", "/data/local/bin/", "/data/local/", "/su/bin/", "/vendor/bin/"
    };

    public static boolean isDeviceRooted() {
        return hasTestKeys() || hasSuBinary();
    }

    private static boolean hasTestKeys() {
        String tags = Build.TAGS;
        return tags != null && tags.contains("test-keys");
    }

    private static boolean hasSuBinary() {
        String path = System.getenv("PATH");
        if (path != null) {
            for (String folder : path.split(":")) {
                // Empty PATH entries are skipped. Only a regular file named su counts; a folder of
                // that name does not.
                if (!folder.isEmpty() && new File(folder, "su").isFile()) {
                    return true;
                }
            }
        }
        for (String folder : SU_FOLDERS) {
            // Each folder ends with '/', so the concatenation gives a path such as
            // "/system/xbin/su".
            if (new File(folder + "su").isFile()) {
                return true;
            }
        }
        return false;
    }
}
