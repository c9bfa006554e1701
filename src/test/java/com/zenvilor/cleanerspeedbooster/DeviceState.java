package com.zenvilor.cleanerspeedbooster;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;

/**
 * Device state for the tests, set through Robolectric's shadows as a phone would have it: memory,
 * mounted storage, and user apps with running services.
 */
public final class DeviceState {
    /**
     * 4 GiB total and 1.5 GiB free, so 2.5 GiB counts as in use, which is the "2.5 GB" the phone
     * info screen shows.
     */
    public static final long TOTAL_RAM = 4L * 1024 * 1024 * 1024;
    public static final long FREE_RAM = 1536L * 1024 * 1024;
    /** StatFs blocks are 4096 bytes: 32 GiB in all, 12 GiB free. */
    public static final int STORAGE_BLOCKS = 8 * 1024 * 1024;
    public static final int STORAGE_FREE_BLOCKS = 3 * 1024 * 1024;

    /**
     * Static, so it outlives a single test; phone() empties it and the shadow's service list
     * together.
     */
    private static final List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();

    private DeviceState() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static ActivityManager activityManager() {
        return (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * Memory and storage like a phone's, external storage mounted, no app running. The sandbox
     * keeps the app's static fields between tests, so the process-start state is set again here.
     */
    public static void phone() {
        // This flag is a static field of the app, so each test would otherwise start with the last
        // test's session.
        ExpressApplication.sessionReady = false;
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = TOTAL_RAM;
        memoryInfo.availMem = FREE_RAM;
        shadowOf(activityManager()).setMemoryInfo(memoryInfo);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), STORAGE_BLOCKS, STORAGE_FREE_BLOCKS, STORAGE_FREE_BLOCKS);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), STORAGE_BLOCKS, STORAGE_FREE_BLOCKS, STORAGE_FREE_BLOCKS);
        // Every static list below also persists between tests; clearing them keeps one test's
        // apps, PSS values and kills out of the next.
        services.clear();
        // The shadow gets a fresh copy on each update, so its service list is replaced whole and
        // never shares this list.
        shadowOf(activityManager()).setServices(new ArrayList<>(services));
        ShadowAppMemory.pssKbByPid.clear();
        ShadowAppMemory.killedPackages.clear();
    }

    /** Installs a user app whose service runs in process pid using pssKb of memory. */
    public static void runUserApp(String packageName, String label, int pid, int pssKb) {
        installUserApp(packageName, label);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        // The service name is the package name plus ".SyncService", and the process carries the
        // package name.
        info.service = new ComponentName(packageName, packageName + ".SyncService");
        info.pid = pid;
        info.process = packageName;
        services.add(info);
        shadowOf(activityManager()).setServices(new ArrayList<>(services));
        // PSS is keyed by pid, so two apps given the same pid would share the later value.
        ShadowAppMemory.pssKbByPid.put(pid, pssKb);
    }

    public static void installUserApp(String packageName, String label) {
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = packageName;
        applicationInfo.name = label;
        applicationInfo.nonLocalizedLabel = label;
        // No FLAG_SYSTEM here, so the app is counted as a user app.
        applicationInfo.flags = 0;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = applicationInfo;
        shadowOf(context().getPackageManager()).installPackage(packageInfo);
    }

    /** Packages that the app told ActivityManager to stop, in order. */
    public static List<String> killedPackages() {
        return ShadowAppMemory.killedPackages;
    }

    /** Bound as the system binds: every bind of the class reaches this one created service. */
    public static <T extends Service> ServiceController<T> serve(Class<T> type) {
        // The service is created before onBind, and its binder is what later binds receive.
        ServiceController<T> controller = Robolectric.buildService(type).create();
        Intent intent = new Intent(context(), type);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(context(), type), controller.get().onBind(intent));
        return controller;
    }
}
