/*
 * scanApk marks the service busy, tells the listener the scan has started and hands the walk to a
 * new thread. That thread takes FileScanner's found files and empty folders and wraps each one in
 * an AppCleanItem. It posts one progress step per file and then the result to a main-thread
 * Handler. The final post also clears the scanning flag, so listener calls happen on the main
 * thread.
 */
package com.zenvilor.cleanerspeedbooster.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zenvilor.cleanerspeedbooster.Object.AppCleanItem;
import com.zenvilor.cleanerspeedbooster.cpu.FileUtils;
import com.zenvilor.cleanerspeedbooster.ui.FileScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds APK files and empty folders on external storage through FileScanner. The scan runs on a
 * worker thread; the listener hears on the main thread.
 */
public class CleanerApkService extends Service {

    public interface ApkScanListener {
        void onScanApkStarted(Context context);

        void onScanApkProgressUpdated(Context context, String current, String count, String size, String description);

        void onScanApkCompleted(Context context, List<AppCleanItem> apkFiles, ArrayList<AppCleanItem> emptyFolders);
    }

    public class ApkBinder extends Binder {
        public CleanerApkService getService() {
            return CleanerApkService.this;
        }
    }

    private final IBinder binder = new ApkBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ApkScanListener listener;
    /**
     * Set in scanApk and cleared only in the final main-thread post. scanApk does not check it
     * itself, so callers can use isScanning before starting another scan.
     */
    private boolean scanning = false;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setOnScanActionListener(ApkScanListener listener) {
        this.listener = listener;
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * Returns at once; results arrive through the listener. The listener field is read when each
     * post runs, so a listener set or cleared mid-scan gets the later updates or none.
     */
    public void scanApk() {
        scanning = true;
        if (listener != null) {
            listener.onScanApkStarted(this);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileScanner scanner = new FileScanner(CleanerApkService.this);
                final List<AppCleanItem> apkFiles = new ArrayList<>();
                final ArrayList<AppCleanItem> emptyFolders = new ArrayList<>();
                final ArrayList<File> found = scanner.getResult();
                for (int i = 0; i < found.size(); i++) {
                    final File file = found.get(i);
                    String path = file.getAbsolutePath();
                    // The app name is read from the archive at that path, and the size is the
                    // file's length at scan time.
                    apkFiles.add(new AppCleanItem(path, file.length(),
                            FileUtils.getApkAppName(CleanerApkService.this, path), 3));
                    // Counts go out as strings: with 5 files found, the first step posts current
                    // "1" and count "5".
                    final String current = String.valueOf(i + 1);
                    final String size = String.valueOf(file.length());
                    // Every post comes from this one thread, so the main thread runs the steps in
                    // order and all of them before the completion post queued after them.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onScanApkProgressUpdated(CleanerApkService.this, current,
                                        String.valueOf(found.size()), size, file.getName());
                            }
                        }
                    });
                }
                for (File folder : scanner.getEmptyFolder()) {
                    // Empty folders are given size 0 and their own name as label.
                    emptyFolders.add(new AppCleanItem(folder.getAbsolutePath(), 0L, folder.getName(), 2));
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared in the same main-thread step that hands over the result, so a
                        // listener that checks isScanning there already sees false.
                        scanning = false;
                        if (listener != null) {
                            listener.onScanApkCompleted(CleanerApkService.this, apkFiles, emptyFolders);
                        }
                    }
                });
            }
        }).start();
    }
}
