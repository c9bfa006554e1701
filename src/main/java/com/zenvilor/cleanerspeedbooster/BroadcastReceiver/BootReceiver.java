/*
 * On each broadcast, clears the stored reset-on-boot value unless the keep-after-boot flag is set.
 * It then schedules the start task, using an alarm on API 21 and lower and a job on newer
 * versions.
 */
package com.zenvilor.cleanerspeedbooster.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.zenvilor.cleanerspeedbooster.cpu.Utils;
import com.zenvilor.cleanerspeedbooster.preferences.PrefKeys;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
        // A missing flag reads as false, so the value is cleared when the user never chose to keep
        // it.
        if (!sharedPreferences.getBoolean(PrefKeys.KEY_KEEP_AFTER_BOOT, false)) {
            sharedPreferences.edit().putString(PrefKeys.KEY_RESET_ON_BOOT, "").apply();
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
            Utils.setStartAlarm(context);
        else
            Utils.scheduleJobStart(context);
    }
}
