/*
 * Walks a list of apps one at a time. startAdvancedClean resets the index and the running total,
 * broadcasts the CLEAN_CACHE state and opens the first app's details screen. Each
 * BROADCAST_ACCESSIBILITY adds the current app's recorded size to the total and opens the next
 * screen. Past the end, openNext broadcasts CLOSE_SETTING and reports the total once to the
 * listener.
 */
package com.zenvilor.cleanerspeedbooster.Service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.zenvilor.cleanerspeedbooster.Object.AppCleanItem;
import com.zenvilor.cleanerspeedbooster.cpu.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Cache counterpart of AdvancedBoosterService: opens each app's details screen in turn while
 * MyAccessibilityService, in the CLEAN_CACHE state, presses Storage and Clear cache, and moves on
 * at each BROADCAST_ACCESSIBILITY. MyAccessibilityService stops it once settings are closed.
 */
public class AdvancedCacheService extends Service {

    /**
     * Lets a client in the same process get this instance and call startAdvancedClean on it
     * directly.
     */
    public class LocalBinder extends Binder {
        public AdvancedCacheService getService() {
            return AdvancedCacheService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private List<AppCleanItem> appList = new ArrayList<>();
    private int currentIndex;
    private long cleanedSize;
    private CleanerCacheService.CacheCleanListener listener;

    private BroadcastReceiver accessibilityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that arrives after the list is finished, or before any list was given,
            // is ignored instead of indexing past the end.
            if (currentIndex < appList.size()) {
                // The size added is the one stored on the item, not a measurement of what was
                // freed.
                cleanedSize += appList.get(currentIndex).getCleanSize();
                currentIndex++;
                openNext();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter("BROADCAST_ACCESSIBILITY");
        // The flag argument exists from API 33; RECEIVER_NOT_EXPORTED keeps broadcasts from other
        // apps away from this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(accessibilityReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(accessibilityReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // This pairs with the registration in onCreate, so the receiver does not outlive the
        // service.
        unregisterReceiver(accessibilityReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void startAdvancedClean(List<AppCleanItem> apps, CleanerCacheService.CacheCleanListener cleanListener) {
        listener = cleanListener;
        appList = apps;
        currentIndex = 0;
        cleanedSize = 0;
        // The state goes out before the first screen opens, so the accessibility side knows what
        // to press on that screen.
        sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", "CLEAN_CACHE"));
        openNext();
    }

    private void openNext() {
        if (currentIndex < appList.size()) {
            startActivity(Utils.AppDetailsIntent(appList.get(currentIndex).getPackageName()));
        } else {
            sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", "CLOSE_SETTING"));
            // Clearing the listener makes the report happen once per startAdvancedClean. An empty
            // list reaches this branch at once and reports 0.
            if (listener != null) {
                listener.onCleanCacheCompleted(this, cleanedSize);
                listener = null;
            }
        }
    }
}
