/*
 * Posts the clean reminder notification when the auto-boost preference is on; a preference that
 * was never saved counts as on. The same id is given to the builder and to notify, so repeated
 * broadcasts replace the shown reminder instead of adding new ones.
 */
package com.zenvilor.cleanerspeedbooster.BroadcastReceiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zenvilor.cleanerspeedbooster.Notification.RemindNotification;
import com.zenvilor.cleanerspeedbooster.preferences.PrefKeys;

public class NotificationCleanReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
        // This reads the same flag as the booster reminder receiver, so one setting enables or
        // silences both reminders.
        if (sharedPreferences.getBoolean(PrefKeys.AUTO_BOOSTED_ACTIVATED, true)) {
            RemindNotification notification = new RemindNotification(context, PrefKeys.CLEAN_REMIND_NOTIFICATION_ID);
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(PrefKeys.CLEAN_REMIND_NOTIFICATION_ID, notification.build());
        }
    }
}
