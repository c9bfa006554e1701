package com.zenvilor.cleanerspeedbooster.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * Watches the system's close-system-dialogs broadcast, which tells why the system is leaving the
 * current screen: the home key, the recent apps key, or something else such as the lock key or
 * the assistant.
 */
public class HomeKeyWatcher {

    static final String TAG = "HomeKeyWatcher";
    static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    /**
     * Values of the reason extra as the system sends them.
     */
    static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private Context context;
    private IntentFilter filter;
    private HomePressListener listener;
    private boolean watching = false;

    public interface HomePressListener {
        void onHomePressed();

        void onHomeLongPressed();

        void onInterruptPressed();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // A broadcast without a reason names no key, so it is not reported.
            if (reason == null || listener == null) {
                return;
            }
            Log.d(TAG, "close system dialogs, reason: " + reason);
            if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                listener.onHomePressed();
            } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                // The recent apps key is reported as a long home press.
                listener.onHomeLongPressed();
            } else {
                // Any other reason, such as the lock key or the assistant, is reported here.
                listener.onInterruptPressed();
            }
        }
    };

    public HomeKeyWatcher(Context context) {
        // Kept until stopWatch. The receiver stays registered on this context until stopWatch is
        // called.
        this.context = context;
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setOnHomePressedListener(HomePressListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        // The flag stops a double registration and keeps stopWatch from unregistering a receiver
        // that is not registered, which would throw.
        if (!watching) {
            context.registerReceiver(receiver, filter);
            watching = true;
        }
    }

    public void stopWatch() {
        if (watching) {
            context.unregisterReceiver(receiver);
            watching = false;
        }
    }
}
