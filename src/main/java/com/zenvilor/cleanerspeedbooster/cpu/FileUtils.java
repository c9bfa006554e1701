/*
 * Static helpers that format byte counts as text with 1024-based units, look up labels and icons
 * for installed packages and for archive files, delete files with fallbacks for removable SD
 * cards, and read free and total RAM. Deletion goes from a plain File.delete to the Storage Access
 * Framework. There, getDocumentFile walks a stored tree URI from the card root that
 * getExtSdCardFolder and getExtSdCardPaths find. On KitKat it instead goes through a MediaStore
 * row that getUriFromFile finds or makes. The unit strings are shared by the size formatters.
 */
package com.zenvilor.cleanerspeedbooster.cpu;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.provider.DocumentFile;
import android.util.Log;

import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.preferences.PrefKeys;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    /**
     * These unit fields are public and non-final, so reassigning one changes the text that the
     * formatters below produce.
     */
    public static String kbUnit = "KB";
    public static String mbUnit = "MB";
    public static String gbUnit = "GB";
    public static String kUnit = "K";
    public static String mUnit = "M";
    public static String gUnit = "G";

    /**
     * Divides by 1024 once per step while the value is at least 1024, up to GB, then rounds up to
     * two decimals. For example, 1500 bytes gives 1.46484375, times 100 is 146.48, the ceiling is
     * 147, so the result is "1.47 KB". Any value under 1024, including zero and negatives, is
     * shown as "0 KB".
     */
    public static String convertFileSize(long bytes) {
        float size = bytes;
        String unit = null;
        if (size >= 1024.0f) {
            unit = kbUnit;
            size = (float) (size / 1024.0d);
            if (size >= 1024.0f) {
                unit = mbUnit;
                size = (float) (size / 1024.0d);
                if (size >= 1024.0f) {
                    unit = gbUnit;
                    size = (float) (size / 1024.0d);
                }
            }
        }
        if (unit != null) {
            return ((float) Math.ceil(size * 100.0f)) / 100.0f + " " + unit;
        }
        if (unit == null) {
            return "0 " + kbUnit;
        }
        return "";
    }

    /**
     * Uses the same scaling and rounding as convertFileSize, but with one-letter units and a
     * trailing space, so 3145728 bytes gives "3.0 M ". Under 1024 bytes it returns the two-letter
     * "0 KB ".
     */
    public static String convertFileSizeInReduceUnit(long bytes) {
        float size = bytes;
        String unit = null;
        if (size >= 1024.0f) {
            unit = kUnit;
            size = (float) (size / 1024.0d);
            if (size >= 1024.0f) {
                unit = mUnit;
                size = (float) (size / 1024.0d);
                if (size >= 1024.0f) {
                    unit = gUnit;
                    size = (float) (size / 1024.0d);
                }
            }
        }
        if (unit != null) {
            return ((float) Math.ceil(size * 100.0f)) / 100.0f + " " + unit + " ";
        }
        if (unit == null) {
            return "0 " + kbUnit + " ";
        }
        return "";
    }

    /**
     * Returns null when the package is not installed, so callers must supply their own placeholder
     * icon.
     */
    public static Drawable getIconFromPackage(String packageName, Context cxt) {
        PackageManager packageManager = cxt.getPackageManager();
        try {
            return packageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    /**
     * Resolves the label through the application context. A package that is not installed yields
     * "Unknown app".
     */
    public static String getAppNameFromPackage(final Context context, final String packageName){
        final PackageManager packageManager = context.getApplicationContext().getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (final PackageManager.NameNotFoundException e) {
        }
        return (String) (applicationInfo != null
                ? packageManager.getApplicationLabel(applicationInfo) : "Unknown app");
    }

    public static Drawable getApkAppIcon(Context cxt, String apkPath) {
        try {
            PackageManager packageManager = cxt.getPackageManager();
            // getPackageArchiveInfo returns null for a file it cannot parse, and the
            // NullPointerException on the next line is what selects the bundled APK icon.
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, 0);
            // The archive is not installed, so its source paths are set to the file itself;
            // loadIcon then reads the icon from the archive's own resources.
            packageInfo.applicationInfo.sourceDir = apkPath;
            packageInfo.applicationInfo.publicSourceDir = apkPath;
            return packageInfo.applicationInfo.loadIcon(packageManager);
        } catch (NullPointerException e) {
            return cxt.getResources().getDrawable(R.drawable.ic_apk);
        }
    }

    /**
     * Label counterpart of getApkAppIcon. When the archive cannot be parsed, it falls back to the
     * file name, the text of the path after its last '/'.
     */
    public static String getApkAppName(Context cxt, String apkPath) {
        try {
            PackageManager packageManager = cxt.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, 0);
            packageInfo.applicationInfo.sourceDir = apkPath;
            packageInfo.applicationInfo.publicSourceDir = apkPath;
            return (String) packageInfo.applicationInfo.loadLabel(packageManager);
        } catch (NullPointerException e) {
            int slashIndex = apkPath.lastIndexOf('/');
            return slashIndex >= 0 ? apkPath.substring(slashIndex + 1) : apkPath;
        }
    }

    /**
     * Returns only the unit, using the same 1024 thresholds as roundFileSize, so the two can be
     * shown side by side. The last division is skipped because only the unit is needed, and values
     * under 1024 give "B".
     */
    public static String computeFileSizeUnit(long bytes) {
        float size = bytes;
        String unit = null;
        if (size >= 1024.0f) {
            unit = kbUnit;
            size = (float) (size / 1024.0d);
            if (size >= 1024.0f) {
                unit = mbUnit;
                size = (float) (size / 1024.0d);
                if (size >= 1024.0f) {
                    unit = gbUnit;
                }
            }
        }
        if (unit == null) {
            return "B";
        }
        return unit;
    }

    /**
     * Returns just the number, with no unit. Under 1024 bytes it is the raw byte count; for KB and
     * MB the scaled value is rounded up to a whole number, so 1500 bytes gives 1.46 KB, then 2,
     * then "2".
     */
    public static String roundFileSize(long bytes) {
        float size = bytes;
        String unit = null;
        if (size >= 1024.0f) {
            unit = kbUnit;
            size = (float) (size / 1024.0d);
            if (size >= 1024.0f) {
                unit = mbUnit;
                size = (float) (size / 1024.0d);
                if (size >= 1024.0f) {
                    unit = gbUnit;
                    size = (float) (size / 1024.0d);
                }
            }
        }
        if (unit == null) {
            return "" + bytes;
        }
        if (unit.equals("KB") || unit.equals("MB")) {
            size = (float) Math.ceil(size);
        }
        if (unit.equals("GB")) {
            size = ((float) Math.ceil(size * 100.0f)) / 100.0f;
        }
        return "" + ((int) size);
    }

    /**
     * A null file counts as deleted. Each later strategy is tried only when the plain delete
     * failed.
     */
    public static final boolean deleteFile(final File file, final Context cxt) {
        // First try the normal deletion.
        if (file == null) return true;
        if (file.delete())
            return true;

        // Try with Storage Access Framework.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isOnExtSdCard(file, cxt)) {
            try {
                // getDocumentFile returns null when no card root or stored tree URI exists. The
                // delete call then throws, and the catch lets the checks below decide the result.
                return getDocumentFile(file, false, cxt).delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Try the Kitkat workaround.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {

            // On KitKat only, the file's MediaStore row is deleted. Success is judged by whether
            // the file still exists afterwards, and any exception gives false.
            ContentResolver resolver = cxt.getContentResolver();

            try {
                Uri uri = getUriFromFile(file.getAbsolutePath(), cxt);
                resolver.delete(uri, null, null);
                return !file.exists();
            } catch (Exception e) {
                Log.e("AmazeFileUtils", "Error when deleting file " + file.getAbsolutePath(), e);
                return false;
            }
        }

        // Reached when no strategy applied or the Storage Access Framework attempt threw. A file
        // that is gone by now still counts as deleted.
        return !file.exists();
    }

    /**
     * Looks up the external files row whose DATA column equals the path, newest first by date
     * added, and returns its content URI. With no such row, it inserts one for the path and
     * returns the inserted URI.
     */
    public static Uri getUriFromFile(final String filePath, final Context cxt) {
        final ContentResolver resolver = cxt.getContentResolver();

        final Cursor cursor = resolver.query(MediaStore.Files.getContentUri("external"), new String[]{MediaStore.Files.FileColumns._ID}, MediaStore.Files.FileColumns.DATA + " = ?", new String[]{filePath}, MediaStore.Files.FileColumns.DATE_ADDED + " desc");
        cursor.moveToFirst();

        // On an empty cursor, moveToFirst leaves the position after the last row, which marks the
        // no-match case.
        if (cursor.isAfterLast()) {
            cursor.close();

            final ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, filePath);
            return resolver.insert(MediaStore.Files.getContentUri("external"), values);
        } else {
            final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            // Row id 42, for example, gives the external files content URI with "/42" appended.
            final Uri uri = MediaStore.Files.getContentUri("external").buildUpon().appendPath(Integer.toString(id)).build();
            cursor.close();
            return uri;
        }

    }

    /**
     * Get a DocumentFile corresponding to the given file (for writing on ExtSdCard on Android 5). If
     * the file is not existing, it is created.
     *
     * @param file The file.
     * @param isDirectory Flag indicating if the file should be a directory.
     * @param cxt The cxt to use
     * @return The DocumentFile
     */
    public static DocumentFile getDocumentFile(final File file, final boolean isDirectory, final Context cxt) {
        // A null base folder means the file lies under no detected SD card root, so there is no
        // tree to walk.
        String baseFolder = getExtSdCardFolder(file, cxt);
        boolean originalDirectory = false;

        if (baseFolder == null) {
            return null;
        }

        String relativePath = null;
        try {
            String fullPath = file.getCanonicalPath();
            if (!baseFolder.equals(fullPath)) {
                // Skips the base folder and the separator after it: base "/storage/ABCD" and file
                // "/storage/ABCD/Music/a.mp3" give "Music/a.mp3".
                relativePath = fullPath.substring(baseFolder.length() + 1);
            } else {
                originalDirectory = true;
            }
        } catch (IOException e) {
            return null;
        } catch (Exception e) {
            // Any other failure while resolving the path leaves relativePath null and returns the
            // tree root itself.
            originalDirectory = true;
            //continue
        }
        final SharedPreferences sharedPreferences = cxt.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
        // The tree URI must already be saved under PREF_STORAGE; without it, null is returned.
        String storageUri = sharedPreferences.getString(PrefKeys.PREF_STORAGE, null);
        Uri treeUri = null;
        if (storageUri != null) {
            // use stored URI for access to the specified folder
            treeUri = Uri.parse(storageUri);
        }

        if (treeUri == null) {
            return null;
        }

        // start with root of SD card and then parse through document tree.
        DocumentFile document = DocumentFile.fromTreeUri(cxt, treeUri);
        if (originalDirectory) {
            return document;
        }
        // Walks one path segment at a time and creates each segment that is missing. Every segment
        // but the last becomes a directory; the last becomes a directory only when isDirectory is
        // set, and otherwise a file with MIME type "image". For "Music/a.mp3", Music is found or
        // created as a folder, then a.mp3 as a file.
        String[] parts = relativePath.split("\\/");
        for (int i = 0; i < parts.length; i++) {
            DocumentFile nextDocument = document.findFile(parts[i]);

            if (nextDocument == null) {
                if ((i < parts.length - 1) || isDirectory) {
                    nextDocument = document.createDirectory(parts[i]);
                } else {
                    nextDocument = document.createFile("image", parts[i]);
                }
            }
            document = nextDocument;
        }

        return document;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isOnExtSdCard(final File file, final Context cxt) {
        // True when the file's canonical path starts with one of the roots from getExtSdCardPaths.
        return getExtSdCardFolder(file, cxt) != null;
    }

    /**
     * Determine the main folder of the external SD card containing the given file.
     *
     * @param file the file.
     * @return The main folder of the external SD card containing this file, if the file is on an SD card, <br/>
     *         null, if the file is not on an SD card.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getExtSdCardFolder(final File file, final Context cxt) {
        // The first root that is a string prefix of the canonical path wins. An IOException while
        // resolving the path gives null, the same as no match.
        String[] extSdPaths = getExtSdCardPaths(cxt);
        try {
            for (int i = 0; i < extSdPaths.length; i++) {
                if (file.getCanonicalPath().startsWith(extSdPaths[i])) {
                    return extSdPaths[i];
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Get a list of external SD card paths.
     *
     * @return A list of external SD card paths.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String[] getExtSdCardPaths(final Context cxt) {
        List<String> paths = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Entries can be null for volumes that are unavailable. The entry equal to
            // getExternalFilesDir is the primary storage and is skipped, so only secondary volumes
            // remain.
            final File[] files = cxt.getExternalFilesDirs("external");
            for (File file : files) {
                if (file != null && !file.equals(cxt.getExternalFilesDir("external"))) {
                    // Cutting at "/Android/data" turns a per-app directory into its volume root:
                    // "/storage/ABCD/Android/data/<package>/files/external" becomes
                    // "/storage/ABCD".
                    int index = file.getAbsolutePath().lastIndexOf("/Android/data");
                    if (index < 0) {
                        Log.w("AmazeFileUtils", "Unexpected external file dir: " + file.getAbsolutePath());
                    } else {
                        String path = file.getAbsolutePath().substring(0, index);
                        try {
                            // The canonical form lets getExtSdCardFolder compare roots with
                            // canonical file paths.
                            path = new File(path).getCanonicalPath();
                        } catch (IOException e) {
                            // Keep non-canonical path.
                        }
                        paths.add(path);
                    }
                }
            }
            // With no secondary volume found, a fixed default path is returned, so this branch
            // never yields an empty array.
            if (paths.isEmpty()) paths.add("/storage/sdcard1");
            return paths.toArray(new String[0]);
        }
        String storageVariable;
        // Before KitKat, the single entry comes from the SECONDARY_STORAGE environment variable,
        // or is empty when that variable is not set.
        if (System.getenv("SECONDARY_STORAGE") != null) {
            storageVariable = System.getenv("SECONDARY_STORAGE");
        } else
        {
            storageVariable = "";
        }
        return new String[]{storageVariable};
    }

    /**
     * Reports ActivityManager's available memory in bytes, as the system estimates it at the
     * moment of the call.
     */
    public static long getFreeRAM(final Context cxt) {
        // finding the necessary services for finding free ram
        final ActivityManager activityManager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }
    public static long getTotalRAM(final Context cxt) {
        long total = 0;
        // From Jelly Bean on, MemoryInfo.totalMem gives the total directly in bytes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            final ActivityManager activityManager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
            final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            total = memoryInfo.totalMem;
        } else {
            try {
                // older devices: read the first line of /proc/meminfo
                RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
                String load = reader.readLine();
                reader.close();
                // Removes every run of non-digits, so "MemTotal: 2048000 kB" becomes "2048000".
                // Then 2048000/1024 is 2000, and 2000*1024*1024 is 2097152000 bytes.
                load = load.replaceAll("\\D+","");
                // The division by 1024 truncates the kB value to whole MB, which the multiplying
                // below turns into bytes. On an IOException, total stays 0.
                total = Integer.parseInt(load)/1024;
            } catch (IOException e) {
                e.printStackTrace();
            }

            total = total * 1024 * 1024;
        }

        return total;
    }
}
