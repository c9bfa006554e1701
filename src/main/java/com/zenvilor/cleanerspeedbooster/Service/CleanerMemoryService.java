package com.zenvilor.cleanerspeedbooster.Service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.zenvilor.cleanerspeedbooster.Object.AppCleanItem;
import com.zenvilor.cleanerspeedbooster.cpu.FileUtils;
import com.zenvilor.cleanerspeedbooster.database.WhiteListDatabase;
import com.zenvilor.cleanerspeedbooster.preferences.PrefKeys;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the running user apps and the memory they hold, and stops the ones it is given. Clients
 * bind to it (LocalBinder) and start it with the list to stop; the reminder's button starts it with
 * ACTION_CLEAN_AND_EXIT to boost with no screen. The work runs one app per message on the main
 * looper, so the listeners hear on the main thread and the screen stays responsive between apps.
 */
public class CleanerMemoryService extends Service {
    /**
     * Action for the reminder's button. onStartCommand runs cleanAndExit for it and reads no list
     * extra.
     */
    public static final String ACTION_CLEAN_AND_EXIT = "com.example.clean.CLEAN_AND_EXIT";
    /**
     * Carries the ArrayList of AppCleanItem to stop. It only replaces appsToClean; nothing starts
     * until cleanAllProcess is called.
     */
    public static final String EXTRA_CLEAN_APP_MEMORY = "clean_app_memory";
    private static final String TAG = "CleanerMemoryService";
    /** The cap of the per-package uncheck counter that ScanUiHelper.uncheckItemBoost keeps. */
    private static final int MAX_UNCHECK_COUNT = 4;

    private final IBinder binder = new LocalBinder();
    /**
     * Every scan and clean step is posted here, so steps and listener calls run on the main thread
     * one at a time, and other main-thread work can run between two apps.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ActivityManager activityManager;
    private ScanListener scanListener;
    private CleanListener cleanListener;
    /**
     * Set when a scan or clean is posted and cleared by scanCompleted or cleanCompleted.
     * cleanAndExit reads them so it does not start a second run.
     */
    private boolean scanning = false;
    private boolean cleaning = false;
    /**
     * When true, the end of the scan feeds its whole list to cleanAllProcess, and the end of the
     * clean stores the boost time and stops the service.
     */
    private boolean exitAfterClean = false;
    /**
     * Starts empty, so cleanAllProcess before any list arrives completes on the next messages with
     * 0 bytes freed.
     */
    private ArrayList<AppCleanItem> appsToClean = new ArrayList<>();

    public interface ScanListener {
        void onScanMemoryStarted(Context context);

        /** In order: the item's number (from 1), the number of items, its size in bytes, its app name. */
        void onScanMemoryUpdated(Context context, String itemNumber, String itemCount, String size, String appName);

        void onScanMemoryCompleted(Context context, List<AppCleanItem> apps);
    }

    public interface CleanListener {
        void onCleanMemoryStarted(Context context);

        void onCleanMemoryUpdated(Context context, String packageName, String countSoFar);

        void onCleanMemoryCompleted(Context context, long bytesFreed);
    }

    public class LocalBinder extends Binder {
        public CleanerMemoryService getService() {
            return CleanerMemoryService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_CLEAN_AND_EXIT.equals(intent.getAction())) {
                cleanAndExit();
            } else if (intent.hasExtra(EXTRA_CLEAN_APP_MEMORY)) {
                // The list is only stored here; a bound client calls cleanAllProcess to stop it.
                appsToClean = (ArrayList<AppCleanItem>) intent.getSerializableExtra(EXTRA_CLEAN_APP_MEMORY);
            }
        }
        // If the process is killed, the system does not restart the service, so a scan or clean in
        // progress is not resumed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Drops any pending ScanStep or CleanStep, so no step runs and no listener hears after the
        // service is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void setOnActionScanListener(ScanListener listener) {
        scanListener = listener;
    }

    public void setOnActionCleanListener(CleanListener listener) {
        cleanListener = listener;
    }

    public boolean isScanning() {
        return scanning;
    }

    public boolean isCleaning() {
        return cleaning;
    }

    /**
     * Scans, stops every app found, stores the boost time and stops this service; a bound client's
     * CleanListener hears the clean as usual.
     */
    public void cleanAndExit() {
        exitAfterClean = true;
        // If a run is already going, only the flag is set. A running scan then hands its list to
        // the clean, and a running clean ends by stopping the service.
        if (!scanning && !cleaning) {
            scanRunProcess();
        }
    }

    /**
     * Lists the running user apps the way the main screen counts them: by their running services,
     * leaving out system and updated system apps, this app and the white list. One item per
     * package: its first pid as groupIndex, the memory of its processes as size, its label as name.
     */
    public void scanRunProcess() {
        scanning = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (scanListener != null) {
                    scanListener.onScanMemoryStarted(CleanerMemoryService.this);
                }
                // There is one entry per running service, so a package with several services shows
                // up several times. The loop merges these into one item.
                List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
                WhiteListDatabase whiteList = new WhiteListDatabase(CleanerMemoryService.this);
                ArrayList<AppCleanItem> found = new ArrayList<>();
                ArrayList<ArrayList<Integer>> pids = new ArrayList<>();
                for (ActivityManager.RunningServiceInfo serviceInfo : services) {
                    String packageName = serviceInfo.service.getPackageName();
                    if (isSystemApp(packageName) || packageName.equals(getPackageName()) || whiteList.isIn(packageName)) {
                        continue;
                    }
                    // found and pids stay parallel: pids.get(i) holds the distinct pids of
                    // found.get(i), and the item keeps the first pid seen.
                    AppCleanItem item = new AppCleanItem(packageName, serviceInfo.pid);
                    int index = found.indexOf(item);
                    if (index < 0) {
                        found.add(item);
                        pids.add(new ArrayList<Integer>());
                        index = found.size() - 1;
                    }
                    if (!pids.get(index).contains(serviceInfo.pid)) {
                        pids.get(index).add(serviceInfo.pid);
                    }
                }
                whiteList.close();
                // Measuring runs one app per message from index 0. An empty list completes on the
                // next message.
                handler.post(new ScanStep(found, pids, 0));
            }
        });
    }

    private boolean isSystemApp(String packageName) {
        try {
            int appFlags = getPackageManager().getApplicationInfo(packageName, 0).flags;
            return (appFlags & ApplicationInfo.FLAG_SYSTEM) != 0 || (appFlags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        } catch (PackageManager.NameNotFoundException ignore) {
            // A package the manager cannot find counts as a user app and stays in the scan.
            return false;
        }
    }

    /** Measures and names one app of the scan, reports it, then posts the next. */
    private class ScanStep implements Runnable {
        private final ArrayList<AppCleanItem> found;
        private final ArrayList<ArrayList<Integer>> pids;
        private final int index;

        ScanStep(ArrayList<AppCleanItem> found, ArrayList<ArrayList<Integer>> pids, int index) {
            this.found = found;
            this.pids = pids;
            this.index = index;
        }

        @Override
        public void run() {
            if (index >= found.size()) {
                scanCompleted(found);
                return;
            }
            AppCleanItem item = found.get(index);
            ArrayList<Integer> itemPids = pids.get(index);
            int[] pidArray = new int[itemPids.size()];
            for (int i = 0; i < pidArray.length; i++) {
                pidArray[i] = itemPids.get(i);
            }
            long size = 0;
            // Sums all the app's processes in bytes. For example, PSS of 2048 kB and 1024 kB gives
            // 3,145,728.
            for (Debug.MemoryInfo memoryInfo : activityManager.getProcessMemoryInfo(pidArray)) {
                // total PSS is in kB
                size += memoryInfo.getTotalPss() * 1024L;
            }
            item.setCleanSize(size);
            item.setAppName(FileUtils.getAppNameFromPackage(CleanerMemoryService.this, item.getPackageName()));
            SharedPreferences prefs = getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
            // The counter is read under the package name itself. A package unchecked
            // MAX_UNCHECK_COUNT times or more arrives unchecked.
            if (prefs.getInt(item.getPackageName(), 0) >= MAX_UNCHECK_COUNT) {
                item.setClean(false);
            }
            if (scanListener != null) {
                // Size is sent in bytes, as a string like the other numbers.
                scanListener.onScanMemoryUpdated(CleanerMemoryService.this, String.valueOf(index + 1),
                        String.valueOf(found.size()), String.valueOf(size), item.getAppName());
            }
            handler.post(new ScanStep(found, pids, index + 1));
        }
    }

    private void scanCompleted(ArrayList<AppCleanItem> found) {
        scanning = false;
        Log.d(TAG, "scan completed, apps: " + found.size());
        if (scanListener != null) {
            scanListener.onScanMemoryCompleted(this, found);
        }
        if (exitAfterClean) {
            // With cleanAndExit, every item found is stopped whatever its check state, since
            // CleanStep does not read it.
            appsToClean = found;
            cleanAllProcess();
        }
    }

    /**
     * Stops the background processes of each app in the list it was started with, one per message.
     */
    public void cleanAllProcess() {
        cleaning = true;
        // The list is captured now, so a list delivered by onStartCommand during this clean only
        // applies to the next run.
        final ArrayList<AppCleanItem> apps = appsToClean;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cleanListener != null) {
                    cleanListener.onCleanMemoryStarted(CleanerMemoryService.this);
                }
                handler.post(new CleanStep(apps, 0, 0L));
            }
        });
    }

    /** Stops one app, reports it, then posts the next. */
    private class CleanStep implements Runnable {
        private final ArrayList<AppCleanItem> apps;
        private final int index;
        private final long bytesFreed;

        CleanStep(ArrayList<AppCleanItem> apps, int index, long bytesFreed) {
            this.apps = apps;
            this.index = index;
            this.bytesFreed = bytesFreed;
        }

        @Override
        public void run() {
            // bytesFreed is the sum of the sizes measured by the scan, not memory measured after
            // stopping.
            if (index >= apps.size()) {
                cleanCompleted(bytesFreed);
                return;
            }
            AppCleanItem item = apps.get(index);
            // Only background processes are stopped, and the call needs the
            // KILL_BACKGROUND_PROCESSES permission.
            activityManager.killBackgroundProcesses(item.getPackageName());
            if (cleanListener != null) {
                cleanListener.onCleanMemoryUpdated(CleanerMemoryService.this, item.getPackageName(),
                        String.valueOf(index + 1));
            }
            // The running total is carried to the next step. For example, items of 100 and 50
            // bytes end with 150.
            handler.post(new CleanStep(apps, index + 1, bytesFreed + item.getCleanSize()));
        }
    }

    private void cleanCompleted(long bytesFreed) {
        cleaning = false;
        Log.d(TAG, "clean completed, bytes freed: " + bytesFreed);
        if (exitAfterClean) {
            exitAfterClean = false;
            // commit writes before stopSelf, so the boost time is stored even as the service goes
            // away.
            getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putLong(PrefKeys.LAST_BOOST_TIME, System.currentTimeMillis()).commit();
            stopSelf();
        }
        // stopSelf does not destroy the service within this call, so a bound listener is still
        // told.
        if (cleanListener != null) {
            cleanListener.onCleanMemoryCompleted(this, bytesFreed);
        }
    }
}
