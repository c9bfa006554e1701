/*
 * Keeps a memory-booster status notification on screen as a foreground service. Each start posts
 * it through startForeground and replaces any earlier Timer with a new one. The timer rebuilds a
 * MemoryBoosterNotification and posts it under the same id right away and then every 28 seconds.
 * onDestroy stops the timer and removes the notification.
 */
package com.zenvilor.cleanerspeedbooster.Service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.zenvilor.cleanerspeedbooster.Notification.MemoryBoosterNotification;
import com.zenvilor.cleanerspeedbooster.preferences.PrefKeys;

import java.util.Timer;
import java.util.TimerTask;

public class ShowNotificationService extends Service {

    /**
     * Set on each onStartCommand and null until the first start. Only the latest timer is kept.
     */
    private Timer notificationTimer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        try {
            // Null if the service is destroyed before onStartCommand ever ran. The
            // NullPointerException is caught so the notification is still removed.
            notificationTimer.cancel();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Uses the same id as startForeground and the refresh task, so the status notification is
        // cleared.
        mNotificationManager.cancel(PrefKeys.BOOSTER_STATUS_NOTIFICATION_ID);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        final Context appContext = getApplicationContext();

        MemoryBoosterNotification memoryNotification = new MemoryBoosterNotification(appContext);
        // In the foreground the service is not stopped while the app is in the background.
        startForeground(PrefKeys.BOOSTER_STATUS_NOTIFICATION_ID, memoryNotification.build());

        // stop a timer left from an earlier start
        if (notificationTimer != null) {
            notificationTimer.cancel();
        }
        notificationTimer = new Timer();

        TimerTask refreshTask = new TimerTask() {
            @Override
            public void run() {
                Log.d("ShowNotification", "Showing notification in handler");

                MemoryBoosterNotification memoryNotification = new MemoryBoosterNotification(appContext);
                NotificationManager mNotificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(PrefKeys.BOOSTER_STATUS_NOTIFICATION_ID, memoryNotification.build());
            }
        };

        // A delay of 0 runs the task at once, then every 28000 ms on the Timer's own background
        // thread. Each notify with the same id replaces the previous content.
        notificationTimer.schedule(refreshTask, 0, 28000);

        return START_STICKY;
    }
}
