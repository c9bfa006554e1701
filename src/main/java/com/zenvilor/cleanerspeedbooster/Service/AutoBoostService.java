/*
 * Each start binds to CleanerMemoryService unless a binding is already held. When the binding
 * connects, this service registers itself as listener and asks for cleanAndExit. Only the
 * completion callback acts: it opens DoneActivity and stops this service. onDestroy then detaches
 * the listener and unbinds.
 */
package com.zenvilor.cleanerspeedbooster.Service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zenvilor.cleanerspeedbooster.Activity.DoneActivity;

/**
 * One-tap boost from the home-screen icon: has CleanerMemoryService scan and stop the running apps
 * (its clean-and-exit boost), then shows the completion animation and stops.
 */
public class AutoBoostService extends Service implements CleanerMemoryService.CleanListener {
    private CleanerMemoryService memoryService;
    /**
     * True only while a binding is held, so repeated starts do not bind twice and onDestroy
     * unbinds only what was bound.
     */
    private boolean bound = false;

    private ServiceConnection memoryConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The listener is set before cleanAndExit, so no callback from that run is missed.
            memoryService = ((CleanerMemoryService.LocalBinder) service).getService();
            memoryService.setOnActionCleanListener(AutoBoostService.this);
            memoryService.cleanAndExit();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            memoryService = null;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // This service is only started, never bound, so it offers no binder.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!bound) {
            bound = bindService(new Intent(this, CleanerMemoryService.class), memoryConnection, Context.BIND_AUTO_CREATE);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (bound) {
            bound = false;
            if (memoryService != null) {
                // Detaching first keeps a late callback from reaching a destroyed service.
                memoryService.setOnActionCleanListener(null);
            }
            unbindService(memoryConnection);
        }
        super.onDestroy();
    }

    @Override
    public void onCleanMemoryStarted(Context context) {
    }

    @Override
    public void onCleanMemoryUpdated(Context context, String packageName, String countSoFar) {
    }

    @Override
    public void onCleanMemoryCompleted(Context context, long bytesFreed) {
        // NEW_TASK is needed because a service has no activity task to launch into.
        startActivity(new Intent(this, DoneActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        stopSelf();
    }
}
