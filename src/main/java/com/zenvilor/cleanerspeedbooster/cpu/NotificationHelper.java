package com.zenvilor.cleanerspeedbooster.cpu;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Activity.MainActivity;

/**
 * Registers the app's notification channels when constructed and builds notifications for them.
 */
public class NotificationHelper extends ContextWrapper {

    private final String groupKey = "com.coincast.app.INBOX";

    public NotificationHelper(Context context) {
        super(context);

        // Creating a channel that already exists only updates it, so constructing this helper
        // repeatedly is harmless.
        createChannels();

    }

    /**
     * Create Channel on Notification supported device. Channels can be set with different sound.
     */
    @SuppressLint("NewApi")
    public void createChannels() {

        // create android channel
        NotificationChannel quietChannel = new NotificationChannel("com.coincast.app.QUIET_CHANNEL_ID",
                "QUIET_CHANNEL_NAME", NotificationManager.IMPORTANCE_LOW);
        // Sets whether notifications posted to this channel should display notification lights
        quietChannel.enableLights(false);
        // Sets whether notification posted to this channel should vibrate.
        quietChannel.enableVibration(false);
        // Sets the notification light color for notifications posted to this
        // channel, if the device supports this feature.
        quietChannel.setLightColor(Color.GREEN);
        quietChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        // The channel IDs below are what callers pass to getNewsNotificationForChannel. Renaming
        // an ID creates a new channel and leaves the old one in the system settings.
        getNotificationManager().createNotificationChannel(quietChannel);


        // create android channel
        NotificationChannel ledChannel = new NotificationChannel("com.coincast.app.LED_CHANNEL_ID",
                "LED_CHANNEL_NAME", NotificationManager.IMPORTANCE_LOW);
        // Sets whether notifications posted to this channel should display notification lights
        ledChannel.enableLights(true);
        // Sets whether notification posted to this channel should vibrate.
        ledChannel.enableVibration(false);
        // Sets the notification light color for notifications posted to this
        // channel, if the device supports this feature.
        ledChannel.setLightColor(Color.GREEN);
        ledChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        getNotificationManager().createNotificationChannel(ledChannel);


        // create android channel
        NotificationChannel vibrateChannel = new NotificationChannel("com.coincast.app.VIBRATE_CHANNEL_ID",
                "VIBRATE_CHANNEL_NAME", NotificationManager.IMPORTANCE_DEFAULT);
        // Sets whether notifications posted to this channel should display notification lights
        vibrateChannel.enableLights(false);
        // Sets whether notification posted to this channel should vibrate.
        vibrateChannel.enableVibration(true);
        // Sets the notification light color for notifications posted to this
        // channel, if the device supports this feature.
        vibrateChannel.setLightColor(Color.GREEN);
        vibrateChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        getNotificationManager().createNotificationChannel(vibrateChannel);

        // create android channel
        NotificationChannel soundChannel = new NotificationChannel("com.coincast.app.SOUND_CHANNEL_ID",
                "SOUND_CHANNEL_NAME", NotificationManager.IMPORTANCE_DEFAULT);
        // Sets whether notifications posted to this channel should display notification lights
        soundChannel.enableLights(false);
        // Sets whether notification posted to this channel should vibrate.
        soundChannel.enableVibration(false);
        // Sets the notification light color for notifications posted to this
        // channel, if the device supports this feature.
        soundChannel.setLightColor(Color.GREEN);
        soundChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        getNotificationManager().createNotificationChannel(soundChannel);


        // create android channel
        NotificationChannel ledVibrateChannel = new NotificationChannel("com.coincast.app.LED_VIBRATE_CHANNEL_ID",
                "LED_VIBRATE_CHANNEL_NAME", NotificationManager.IMPORTANCE_LOW);
        // Sets whether notifications posted to this channel should display notification lights
        ledVibrateChannel.enableLights(true);
        // Sets whether notification posted to this channel should vibrate.
        ledVibrateChannel.enableVibration(true);
        // Sets the notification light color for notifications posted to this
        // channel, if the device supports this feature.
        ledVibrateChannel.setLightColor(Color.GREEN);
        ledVibrateChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        getNotificationManager().createNotificationChannel(ledVibrateChannel);


        // create android channel
        NotificationChannel ledSoundChannel = new NotificationChannel("com.coincast.app.LED_SOUND_CHANNEL_ID",
                "LED_SOUND_CHANNEL_NAME", NotificationManager.IMPORTANCE_DEFAULT);
        // Sets whether notifications posted to this channel should display notification lights
        ledSoundChannel.enableLights(true);
        // Sets whether notification posted to this channel should vibrate.
        ledSoundChannel.enableVibration(false);
        // Sets the notification light color for notifications posted to this
        // channel, if the device supports this feature.
        ledSoundChannel.setLightColor(Color.GREEN);
        ledSoundChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        getNotificationManager().createNotificationChannel(ledSoundChannel);


        // create android channel
        NotificationChannel vibrateSoundChannel = new NotificationChannel("com.coincast.app.VIBRATE_SOUND_CHANNEL_ID",
                "VIBRATE_SOUND_CHANNEL_NAME", NotificationManager.IMPORTANCE_DEFAULT);
        // Sets whether notifications posted to this channel should display notification lights
        vibrateSoundChannel.enableLights(false);
        // Sets whether notification posted to this channel should vibrate.
        vibrateSoundChannel.enableVibration(true);
        // Sets the notification light color for notifications posted to this
        // channel, if the device supports this feature.
        vibrateSoundChannel.setLightColor(Color.GREEN);
        vibrateSoundChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        getNotificationManager().createNotificationChannel(vibrateSoundChannel);

        // create android channel
        NotificationChannel ledVibrateSoundChannel = new NotificationChannel("com.coincast.app.LED_VIBRATE_SOUND_CHANNEL_ID",
                "LED_VIBRATE_SOUND_CHANNEL_NAME", NotificationManager.IMPORTANCE_DEFAULT);
        // Sets whether notifications posted to this channel should display notification lights
        ledVibrateSoundChannel.enableLights(true);
        // Sets whether notification posted to this channel should vibrate.
        ledVibrateSoundChannel.enableVibration(true);
        // Sets the notification light color for notifications posted to this
        // channel, if the device supports this feature.
        ledVibrateSoundChannel.setLightColor(Color.GREEN);
        ledVibrateSoundChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        getNotificationManager().createNotificationChannel(ledVibrateSoundChannel);

    }

    private NotificationManager notificationManager;

    /**
     * Lazily cached so all channel registrations share one manager.
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Get a notification builder that is compat with all api level and channel. With channel, Vibrate or sound could be changed.
     *
     * @param channelId {@link android.app.NotificationChannel#getId()} to be matched.
     * @return the builder that can edit title, body text, icon and launch intent.
     */
    @SuppressLint("NewApi")
    public NotificationCompat.Builder getNewsNotificationForChannel(String channelId, String message) {

        Log.d("NotificationUtils", "getConcreteNotificationForChannel: starts");

        Log.d("NotificationUtils", "getConcreteNotificationForChannel: channelID: " + channelId);

        Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.ic_launcher);

        // Tapping the notification opens MainActivity. The message is used as the intent action.
        // CLEAR_TOP together with SINGLE_TOP reuses an existing instance instead of stacking a new
        // one.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(message);
        intent.putExtra("news", "");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With request code 0 and FLAG_UPDATE_CURRENT, every notification shares one
        // PendingIntent, so the latest extras and action replace earlier ones.
        PendingIntent appPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The second setContentTitle overrides the first. All notifications share groupKey, so
        // they bundle together.
        return new NotificationCompat.Builder(getApplicationContext(), channelId)
                .setContentTitle("New Message")
                .setContentTitle("Cleaner Booster")
                .setSmallIcon(R.drawable.small_icon)
                .setLargeIcon(icon)
                .setGroup(groupKey)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(appPendingIntent)
                .setTicker(message);

    }

}
