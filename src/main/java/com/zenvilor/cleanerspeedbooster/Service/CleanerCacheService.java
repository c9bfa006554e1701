/*
 * Two phases share one service. scanCache measures every installed app's external cache folder on
 * a worker thread and reports the apps with something in them. cleanCache empties the folders of a
 * given list and reports the bytes removed. Each phase raises its busy flag on the calling thread
 * and lowers it in its last main-thread post, just before the listener hears. Listeners are plain
 * fields read when each post runs. A start with ACTION_CLEAN_AND_EXIT chains both phases through
 * one-shot listeners and then stops the service.
 */
package com.zenvilor.cleanerspeedbooster.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Object.AppCleanItem;
import com.zenvilor.cleanerspeedbooster.cpu.FileUtils;
import com.zenvilor.cleanerspeedbooster.cpu.StorageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds and clears the cache that each installed app keeps under external storage
 * (Android/data/<package>/cache). The work runs on a worker thread; listeners hear on the main
 * thread.
 */
public class CleanerCacheService extends Service {

    public static final String ACTION_CLEAN_AND_EXIT = "com.example.clean.CLEAN_AND_EXIT";

    public interface CacheScanListener {
        void onScanCacheStarted(Context context);

        void onScanCacheProgressUpdated(Context context, String current, String count, String size, String appName);

        void onScanCacheCompleted(Context context, List<AppCleanItem> items);
    }

    public interface CacheCleanListener {
        void onCleanCacheCompleted(Context context, long cleanedSize);
    }

    public class CacheBinder extends Binder {
        public CleanerCacheService getService() {
            return CleanerCacheService.this;
        }
    }

    private final IBinder binder = new CacheBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CacheScanListener scanListener;
    private CacheCleanListener cleanListener;
    private boolean scanning = false;
    private boolean cleaning = false;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The clean reminder's button: scan, clean everything found, then stop.
        if (intent != null && ACTION_CLEAN_AND_EXIT.equals(intent.getAction()) && !scanning && !cleaning) {
            // Reached only when neither phase is running. These listeners replace whatever a bound
            // screen had set.
            setOnActionScanListener(new CacheScanListener() {
                @Override
                public void onScanCacheStarted(Context context) {
                }

                @Override
                public void onScanCacheProgressUpdated(Context context, String current, String count, String size, String appName) {
                }

                @Override
                public void onScanCacheCompleted(Context context, List<AppCleanItem> items) {
                    // Cleared before cleaning, so this one-shot listener does not fire again on a
                    // later scan.
                    setOnActionScanListener(null);
                    setOnActionCleanListener(new CacheCleanListener() {
                        @Override
                        public void onCleanCacheCompleted(Context context, long cleanedSize) {
                            // convertFileSize puts the total into readable units for the toast.
                            // stopSelf ends the started state; a screen still bound keeps the
                            // service alive until it unbinds.
                            setOnActionCleanListener(null);
                            Toast.makeText(context, getString(R.string.toast_cache_cleaned,
                                    FileUtils.convertFileSize(cleanedSize)), Toast.LENGTH_SHORT).show();
                            stopSelf();
                        }
                    });
                    // Cleans exactly the items the scan found, which are the apps whose cache was
                    // not empty.
                    cleanCache(items);
                }
            });
            scanCache();
        }
        // With START_NOT_STICKY the system does not restart the service after a kill, so an
        // interrupted run is not resumed.
        return START_NOT_STICKY;
    }

    public void setOnActionScanListener(CacheScanListener listener) {
        scanListener = listener;
    }

    public void setOnActionCleanListener(CacheCleanListener listener) {
        cleanListener = listener;
    }

    public boolean isScanning() {
        return scanning;
    }

    public boolean isCleaning() {
        return cleaning;
    }

    /**
     * For package com.a.b this gives <external storage>/Android/data/com.a.b/cache, whether or not
     * that folder exists.
     */
    public static File getCacheFolder(String packageName) {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName + "/cache");
    }

    public void scanCache() {
        scanning = true;
        final PackageManager packageManager = getPackageManager();
        // Without external storage the list is empty, so the worker posts only the completion,
        // with no items.
        final List<ApplicationInfo> apps = StorageInfo.externalMemoryAvailable()
                ? packageManager.getInstalledApplications(0) : new ArrayList<ApplicationInfo>();
        // The start is reported on the caller's thread, before the worker thread exists.
        if (scanListener != null) {
            scanListener.onScanCacheStarted(this);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<AppCleanItem> items = new ArrayList<>();
                long total = 0;
                for (int i = 0; i < apps.size(); i++) {
                    ApplicationInfo app = apps.get(i);
                    // A missing folder measures 0, because it is neither a file nor has children
                    // to list.
                    long size = folderSize(getCacheFolder(app.packageName));
                    final String label = packageManager.getApplicationLabel(app).toString();
                    // Only apps with a nonzero cache become items, but every app advances the
                    // progress count.
                    if (size > 0) {
                        items.add(new AppCleanItem(app.packageName, size, label, 0));
                    }
                    // Example: caches of 300, 0 and 200 bytes post running totals "300", "300" and
                    // "500", with current "1" to "3" and count "3".
                    total += size;
                    final String current = String.valueOf(i + 1);
                    final String runningTotal = String.valueOf(total);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (scanListener != null) {
                                scanListener.onScanCacheProgressUpdated(CleanerCacheService.this,
                                        current, String.valueOf(apps.size()), runningTotal, label);
                            }
                        }
                    });
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Lowered in the same main-thread step that delivers the result, so the
                        // listener sees isScanning as false.
                        scanning = false;
                        if (scanListener != null) {
                            scanListener.onScanCacheCompleted(CleanerCacheService.this, items);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Deletes what is inside the cache folder of each given app; the folders themselves stay.
     */
    public void cleanCache(final List<AppCleanItem> items) {
        // The item sizes from the scan are not used here; the reported total is what deleteTree
        // actually removed.
        cleaning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long cleaned = 0;
                for (AppCleanItem item : items) {
                    // Only the folder's children are deleted, so the cache folder itself stays. A
                    // missing or unreadable folder lists null and is skipped.
                    File[] files = getCacheFolder(item.getPackageName()).listFiles();
                    if (files != null) {
                        for (File file : files) {
                            cleaned += deleteTree(file);
                        }
                    }
                }
                // A final copy is needed for the anonymous Runnable to capture the total.
                final long cleanedSize = cleaned;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cleaning = false;
                        if (cleanListener != null) {
                            cleanListener.onCleanCacheCompleted(CleanerCacheService.this, cleanedSize);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Recursively sums file lengths; a directory adds only its contents. listFiles returns null
     * for an unreadable directory, which then counts as 0.
     */
    private static long folderSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += folderSize(child);
            }
        }
        return size;
    }

    /**
     * Returns the bytes of the files that were deleted.
     */
    private long deleteTree(File file) {
        long size = 0;
        // Children go first because a directory must be empty before it can be deleted. The
        // directory itself adds no bytes to the total.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    size += deleteTree(child);
                }
            }
            FileUtils.deleteFile(file, this);
        } else {
            // The length is read before the delete and counted only if deleteFile reports success,
            // so files that could not be removed are left out of the total.
            long length = file.length();
            if (FileUtils.deleteFile(file, this)) {
                size += length;
            }
        }
        return size;
    }
}
