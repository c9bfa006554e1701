/*
 * A JobScheduler job that posts one promotional notification on each run and then calls
 * Utils.scheduleJobStart to queue the next run. The runs chain for as long as that scheduling
 * succeeds. On Android O and later the notification builder comes from NotificationHelper for a
 * named channel. Older builds set the title, icons, tap action opening MainActivity, vibration,
 * lights, priority and default sound directly. Any exception while building or posting is logged
 * and swallowed, so the job still reschedules.
 */
package com.zenvilor.cleanerspeedbooster.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Activity.MainActivity;
import com.zenvilor.cleanerspeedbooster.cpu.NotificationHelper;
import com.zenvilor.cleanerspeedbooster.cpu.Utils;

import java.util.Random;

public class TestJobService extends JobService {
    private final String inboxAction = "com.coincast.app.INBOX";


    Context context;
    /**
     * Fetched lazily on the first notification and reused on later runs.
     */
    private NotificationManager notificationManager;

    private void createPushNotification() {

        try {

            Log.d("TestJobService", "createNotificationPush: starts");

            //Icon bitmap for notification
            Bitmap icon = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.ic_launcher);


            Intent notificationIntent = new Intent(this, MainActivity.class);

            // The "news" extra lets MainActivity tell that it was opened from this notification.
            notificationIntent.putExtra("news", true);
            // If MainActivity is already in the task, the activities above it are cleared and the
            // existing instance receives the intent instead of a new one being created.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across runs and
            // replaces its extras each time.
            PendingIntent pendingNotificationIntent =
                    PendingIntent.getActivity(this, 0, notificationIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

            // nextInt(400) returns 0 to 399, so the value inserted into push_message_text runs
            // from 100 to 499. For example, 0 gives 100 and 399 gives 499.
            String tickerText = getString(R.string.push_message_text, new Random().nextInt(400) + 100);


            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            }


            NotificationCompat.Builder mBuilder;

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationHelper notificationHelper = new NotificationHelper(this);
                mBuilder = notificationHelper.getNewsNotificationForChannel("com.coincast.app.LED_VIBRATE_SOUND_CHANNEL_ID", tickerText);
            } else {
                mBuilder = new NotificationCompat.Builder(this);
                mBuilder.setContentTitle("Cleaner Booster").setSmallIcon(R.drawable.small_icon)
                        .setLargeIcon(icon).setContentText(getString(R.string.app_name))
                        .setAutoCancel(true).setContentIntent(pendingNotificationIntent)
                        .setTicker(tickerText);

                // The first value is the wait before vibrating. The values after it alternate
                // between vibration and pause lengths, in milliseconds.
                mBuilder.setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mBuilder.setLights(Color.parseColor("#FFFFFF"), 0, 0);
                mBuilder.setPriority(Notification.PRIORITY_HIGH);
                mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }

            // The fixed id 1 means each run replaces the previous push notification rather than
            // adding another.
            notificationManager.notify(1, mBuilder.build());
        } catch (Exception ex) {
            Log.e("Exception", ex.getMessage());
        }


    }

    @Override
    public boolean onStartJob(JobParameters params) {

        Log.d("TestJobService", "onStartJob: starts");
        createPushNotification();

        // The next run is scheduled whether or not the notification was posted, since
        // createPushNotification catches its own exceptions.
        Utils.scheduleJobStart(getApplicationContext());

        // The work is done here, so the job is finished when this returns.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d("TestJobService", "onStopJob: starts");
        // Returning true asks the scheduler to retry a job stopped while running. Because
        // onStartJob returns false, the job is finished as soon as that call returns.
        return true;
    }
}
