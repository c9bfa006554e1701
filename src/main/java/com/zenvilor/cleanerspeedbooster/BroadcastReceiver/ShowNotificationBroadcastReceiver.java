/*
 * Shows or removes the booster status notification based on one boolean extra. True builds a
 * MemoryBoosterNotification and posts it under BOOSTER_STATUS_NOTIFICATION_ID. False or a missing
 * extra cancels that same id, so a single receiver both switches the notification on and switches
 * it off.
 */
package com.zenvilor.cleanerspeedbooster.BroadcastReceiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenvilor.cleanerspeedbooster.Notification.MemoryBoosterNotification;
import com.zenvilor.cleanerspeedbooster.preferences.PrefKeys;

public class ShowNotificationBroadcastReceiver extends BroadcastReceiver {

    /**
     * The extra key that senders must put on the intent; any other key is ignored and the
     * notification is cancelled.
     */
    public static String boosterNotificationExtra = "BOOSTER NOTIFICATION";

    @Override
    public void onReceive(final Context context, Intent intent) {
        // A missing extra defaults to false, so an intent without it takes the cancel branch.
        Boolean extra = intent.getBooleanExtra(boosterNotificationExtra,false);
        if(extra){
            Log.d("ShowNotification","Showing notification");
            MemoryBoosterNotification notification = new MemoryBoosterNotification(context);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(PrefKeys.BOOSTER_STATUS_NOTIFICATION_ID, notification.build());
        } else{
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(PrefKeys.BOOSTER_STATUS_NOTIFICATION_ID);
        }
    }
}
