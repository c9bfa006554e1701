/*
 * A started, sticky service that watches battery-changed broadcasts for as long as it lives. When
 * the device is not charging and the level extra equals 19, it sends BATTERY_ALMOST_LOW, limited
 * to this app's package. onCreate registers the receiver. onDestroy unregisters it and records in
 * preferences that the reminder is no longer running.
 */
package com.zenvilor.cleanerspeedbooster.Service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

import com.zenvilor.cleanerspeedbooster.preferences.PrefKeys;

public class ReminderService extends Service {

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to -1 when the extra is missing, which matches neither charging status.
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery counts as charging, so no warning is sent while it sits full on the
            // charger.
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;

            if (!isCharging) {
                int percentage = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

                // double value comparison does not work correctly
                // always give false

                if (percentage == 19 || percentage == 0.19) {
                    Intent warningIntent = new Intent("android.intent.action.BATTERY_ALMOST_LOW");
                    // From Android O on, a manifest receiver gets only broadcasts aimed at its app.
                    warningIntent.setPackage(getPackageName());
                    sendBroadcast(warningIntent);
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        try {
            // Throws IllegalArgumentException if the receiver was never registered. That is caught
            // so the preference update below still runs.
            unregisterReceiver(batteryReceiver);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }

        // commit() writes synchronously, so the flag is stored before the service finishes tearing
        // down.
        getApplicationContext().getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(PrefKeys.KEY_REMINDER_RUNNING, false).commit();
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state right after it registers.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After the system kills the service it recreates it, and onCreate registers the receiver
        // again. The intent is not used, so a null redelivery does no harm.
        return START_STICKY;
    }
}
