/*
 * Static helpers used across the cleaner and booster screens. They check storage permission and SD
 * card setup, compute RAM and storage usage percentages, and work out whether the app's
 * accessibility service is enabled and which activity an accessibility event belongs to. They also
 * schedule delayed background work through JobScheduler and AlarmManager, convert dp and sp to
 * pixels, and build system settings intents and confirmation dialogs. Nothing is stored between
 * calls; any shared state lives in SharedPreferences under PrefKeys.PREFS_NAME and in system
 * services.
 */
package com.zenvilor.cleanerspeedbooster.cpu;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Service.MyAccessibilityService;
import com.zenvilor.cleanerspeedbooster.Service.TestJobService;
import com.zenvilor.cleanerspeedbooster.dialog.NoDuplicateDialog;
import com.zenvilor.cleanerspeedbooster.preferences.PrefKeys;

import java.util.GregorianCalendar;

public class Utils {

    /**
     * Appends ".0" only when the string has no dot and no comma, so "5" becomes "5.0" while "5.2"
     * and "5,2" come back unchanged.
     */
    public static String addDecimal(String num){
        if (num.contains(".")) {
            return num;
        } else if (num.contains(",")) {
            return num;
        } else {
            return num + ".0";
        }
    }

    /**
     * True when MyAccessibilityService.getSettingsString finds a non-empty value for "force_stop";
     * an empty result means false.
     */
    public static boolean canFindStringBoostInSetting(Context context){
        if (!MyAccessibilityService
                .getSettingsString(context, "force_stop")
                .equals("")){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both the "storage_settings" and "clear_cache_btn_text" lookups must be non-empty; one empty
     * value makes the result false.
     */
    public static boolean canFindStringCacheInSetting(Context context){
        if (!MyAccessibilityService
                .getSettingsString(context, "storage_settings")
                .equals("")
                && !MyAccessibilityService
                .getSettingsString(context, "clear_cache_btn_text")
                .equals("")){
            return true;
        } else {
            return false;
        }
    }

    /**
     * On API 21 and 22 the SD card check runs directly, because runtime permissions start at API
     * 23. Below API 21 neither branch matches, so nothing happens.
     */
    public static void checkPermissionStorage(Activity activity,
                                              int requestCode){
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1){
            checkTheSDCardPath(activity);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            int permission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission !=  PackageManager.PERMISSION_GRANTED){
                // The result comes back to the activity's permission callback under requestCode;
                // the SD card check runs here only when the permission is already held.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            } else {
                checkTheSDCardPath(activity);
            }
        }
    }

    /**
     * The "don't remind" flag is read first, so a user who opted out never sees the prompt. That
     * holds even when no SD card path has been saved.
     */
    public static void checkTheSDCardPath(Activity activity){
        boolean isDontRemind = activity.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE).getBoolean(PrefKeys.KEY_DONT_REMIND_SDCARD, false);

        if (isDontRemind){
            return;
        }

        String pathSDCard = activity.getApplicationContext()
                .getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE).getString(PrefKeys.KEY_SDCARD_PATH, null);

        // A null or empty saved path counts as not yet chosen. The dialog asking for the SD card
        // root appears only when an SD card reports a non-zero total size.
        if (pathSDCard == null || pathSDCard.equals("")){
            if (StorageInfo.getSDCardTotal(activity.getApplicationContext()) != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                new NoDuplicateDialog(activity, activity.getString(R.string.pick_root_path_sdcard),
                        true).show();
            }
        }
    }

    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 is the scale factor against the 160 dpi baseline. At 480 dpi, 10 dp
        // gives 10 * 3 = 30 px.
        return dp * (metrics.densityDpi / 160f);
    }

    //from sp unit (scaledPixels unit) to pixel unit
    public static float convertSpToPixel(float sp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // scaledDensity includes the user's font size setting, so the same sp value can give more
        // pixels when larger text is enabled.
        return sp * metrics.scaledDensity;
    }

    public static String getFileExtension(String input){
        String extension = null;

        // Only the last dot counts, so "a.tar.gz" gives "gz". A dot at index 0, as in ".nomedia",
        // or no dot at all gives null, and "name." gives an empty string.
        int positionOfDot = input.lastIndexOf('.');
        if (positionOfDot > 0) {
            extension = input.substring(positionOfDot + 1);
        }

        return extension;
    }

    public static int getPercentRamUsage(Context context){
        float freeRam = FileUtils.getFreeRAM(context);
        float total = FileUtils.getTotalRAM(context);

        // Used share is one minus the free share. With 1.5 GB free of 4 GB, 1 - 0.375 = 0.625,
        // which returns 62 after the int cast truncates.
        float percent = 1 - (freeRam / total);
        return (int) (percent * 100);
    }

    public static int getPercentStorageUsage(Context context){
        long free_storage = 0, total = 0;

        // When an SD card is present, its free and total space are added to internal storage, so
        // the result covers both volumes together.
        if (StorageInfo.getSDCardTotal(context) != 0){
            free_storage =  StorageInfo.getSDCardFree(context)
                    + StorageInfo.getSystemSpaceFree(context);
            total = StorageInfo.getSDCardTotal(context)
                    + StorageInfo.getSystemSpaceTotal(context);
        } else {
            free_storage = StorageInfo.getSystemSpaceFree(context);
            total = StorageInfo.getSystemSpaceTotal(context);
        }

        // The cast to double keeps the division from truncating to 0. For example, 30 used of 64
        // gives 0.46875, which returns 46. A total of 0 produces NaN, and the int cast turns that
        // into 0.
        double percent = ((double)(total - free_storage)) / ((double)total);
        return (int)(percent * 100);
    }

    public static String getTopActivity(AccessibilityEvent event, Context context) {
        ComponentName cn = new ComponentName(event.getPackageName().toString(),
                event.getClassName().toString());

        // The event's class name is accepted only if PackageManager resolves it as an activity.
        // Events from dialogs, views or other non-activity windows therefore return null.
        ActivityInfo info = tryGetActivity(cn, context);
        boolean isActivity = info != null;

        if (isActivity) {
            return cn.getClassName();
        } else {
            return null;
        }
    }

    public static ActivityInfo tryGetActivity(ComponentName componentName,
                                              Context context) {
        // getActivityInfo throws NameNotFoundException for components that are not registered
        // activities, and that case becomes null here.
        try {
            return context.getPackageManager().getActivityInfo(componentName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isAccessibilitySettingsOn(Context context) {
        final String packageName = context.getPackageName();
        final String serviceName = MyAccessibilityService.class.getSimpleName();
        int accessibilityEnabled = 0;

        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            // setting missing: treated as disabled
        }
        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');

        // ACCESSIBILITY_ENABLED must equal 1 before the enabled-services list is read. A missing
        // setting leaves the value at 0, which counts as off.
        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                // ENABLED_ACCESSIBILITY_SERVICES is a colon-separated list of component names. An
                // entry matches if it contains both this app's package name and the service's
                // simple class name, as substrings.
                colonSplitter.setString(settingValue);
                while (colonSplitter.hasNext()) {
                    String accessibilityService = colonSplitter.next();

                    Log.d("Accessibility checker", accessibilityService + " " + packageName
                            + " " + serviceName);
                    if (accessibilityService.contains(packageName) && accessibilityService.contains(serviceName)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches on the fully qualified class name and stops at the first running service
            // with that name.
            if (service.service.getClassName().equals(serviceClass.getName())) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint("NewApi")
    public static void scheduleJobStart(Context context){

        Log.d("Utils", "scheduleJobStart: starts");
        // get a java.util.GregorianCalendar for the target time
        GregorianCalendar calTarget = new GregorianCalendar();
        calTarget.setTimeInMillis(System.currentTimeMillis() + DateUtils.MINUTE_IN_MILLIS * 15);

        // minimum delay before the job may run
        long offset = 24 * DateUtils.HOUR_IN_MILLIS;

        PersistableBundle extras = new PersistableBundle();
        ComponentName componentName = new ComponentName(context, TestJobService.class);

        // The job uses id 3. Scheduling again with the same id replaces any pending job with that
        // id rather than adding a second one.
        JobInfo.Builder builder = new JobInfo.Builder(3, componentName);
        Log.d("Utils", "scheduleJobStart: offset: " + offset);

        Log.d("Utils", "scheduleJobStart: Start Job with delay");
        // The job waits at least 24 hours and is forced to run once a further 45,000,000 ms
        // (12.5 hours) have passed.
        builder.setMinimumLatency(offset);
        // The deadline is an absolute offset from scheduling time: 86,400,000 + 45,000,000 =
        // 131,400,000 ms, or 36.5 hours after this call.
        builder.setOverrideDeadline(offset + 45000000L);

        // The extras bundle is empty, so the job receives no parameters.
        builder.setExtras(extras);

        JobScheduler jobScheduler = (JobScheduler) context
                .getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());
    }

    public static void setProgressSmooth(int percent, ProgressBar progressBar, int
            durationAnimation){
        // ObjectAnimator exists from API 11. Older devices jump straight to the target value with
        // no animation.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Animates the "progress" property from the bar's current value to percent. The
            // deceleration makes the bar slow down as it nears the target.
            ObjectAnimator animation = ObjectAnimator
                    .ofInt(progressBar, "progress", percent);
            animation.setDuration(durationAnimation);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();
        } else {
            progressBar.setProgress(percent);
        }
    }

    public static void setStartAlarm(Context context){
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent().setAction("START_TEST_SERVICE");
        // The request code is 0 and the action is always the same, so every call resolves to the
        // same PendingIntent. Setting the alarm again therefore replaces the earlier one instead
        // of queuing another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // get a java.util.GregorianCalendar for the target time
        GregorianCalendar calTarget = new GregorianCalendar();
        calTarget.setTimeInMillis(System.currentTimeMillis());

        // A single RTC_WAKEUP alarm fires one day after this call, waking the device if needed,
        // and sends the "START_TEST_SERVICE" broadcast.
        am.set(AlarmManager.RTC_WAKEUP, new GregorianCalendar().getTimeInMillis()
                + DateUtils.DAY_IN_MILLIS,
                pendingIntent);

    }

    public static Intent AppDetailsIntent(String packageName) {
        final Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // NEW_TASK lets the intent start from a non-activity context. EXCLUDE_FROM_RECENTS keeps
        // the settings screen out of the recent apps list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // The "package:" URI scheme tells the app details settings screen which app to show.
        intent.setData(Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        return intent;
    }
    /** Hỏi người dùng xác nhận**/
    public static void showConfirmDialog(Context context, String content, DialogInterface.OnClickListener listener){
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setMessage(content);
        builder.setPositiveButton(	context.getString(R.string.dialog_ok), listener);
        // A null listener means Cancel only dismisses the dialog. The caller's listener runs only
        // for OK.
        builder.setNegativeButton(context.getString(R.string.dialog_cancel), null);

        try {
            android.support.v7.app.AlertDialog alert = builder.show();

            TextView messageText = alert.findViewById(android.R.id.message);

            Button positiveBut = alert.findViewById(android.R.id.button1);
            Button negativeBut = alert.findViewById(android.R.id.button2);
            negativeBut.setTextColor(Color.BLACK);

            // The font loads after the dialog is already showing. If the asset or any looked-up
            // view is unavailable, the exception is swallowed, and the dialog stays open with its
            // default font and colors.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(),"fonts/UTM Avo.ttf");

            messageText.setTypeface(typeface);
            positiveBut.setTypeface(typeface);
            negativeBut.setTypeface(typeface);

            alert.show();

        } catch(Exception e) {
            return;
        }
    }


}
