/*
 * On each broadcast, posts a high-priority notification that opens MainActivity, then calls
 * Utils.setStartAlarm to arm the start alarm again. The notification vibrates, plays the default
 * notification sound, cancels itself when tapped, and carries a ticker text with a random number.
 */
package com.zenvilor.cleanerspeedbooster.BroadcastReceiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Activity.MainActivity;
import com.zenvilor.cleanerspeedbooster.cpu.Utils;

import java.util.Random;

public class StartStopReceiver extends WakefulBroadcastReceiver {
    /**
     * Fetched lazily on the first createPush call and reused by later pushes from the same
     * receiver instance.
     */
    private NotificationManager notificationManager;

    public void createPush(Context context) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.mipmap.ic_launcher);
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // The "news" extra tells MainActivity it was opened from this push; CLEAR_TOP with
        // SINGLE_TOP reuses an existing MainActivity at the top instead of stacking a new one.
        notificationIntent.putExtra("news", true);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means every push shares one PendingIntent and
        // only its extras are refreshed.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // nextInt(400) gives 0 to 399, so the number placed into the string is 100 to 499; for
        // example, 250 plus 100 gives 350.
        String text = context.getString(R.string.push_message_text,new Random().nextInt(400) + 100);
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle("Cleaner Booster")
                .setSmallIcon(R.drawable.small_icon)
                .setLargeIcon(bitmap)
                .setContentText(context.getString(R.string.app_name))
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setTicker(text);
        builder.setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        builder.setLights(Color.parseColor("#FFFFFF"), 0, 0);
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // The fixed id 1 makes each new push replace the previous one instead of adding a second
        // entry.
        notificationManager.notify(1, builder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("StartStopReceiver", "onReceive: starts");
        createPush(context);
        // The push is posted first, and then the alarm is armed again for the next run.
        Utils.setStartAlarm(context);
    }
}
