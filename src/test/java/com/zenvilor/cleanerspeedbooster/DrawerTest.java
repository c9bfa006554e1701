/*
 * Robolectric tests that work the main screen's drawer items and the broadcasts, services and jobs
 * behind them, then check the screens started, notifications posted, preferences stored and
 * services started or stopped. setUp resets the device through DeviceState.phone(), and most tests
 * share one MainActivity that openMain builds on first use, clearing the services it started at
 * launch so later reads see only what the test caused. Each helper that clicks a view or sends a
 * broadcast then idles the main looper, so work the click posted has run before the assertions.
 * The queues of started activities, started services and stopped services are read in order, one
 * entry per call.
 */
package com.zenvilor.cleanerspeedbooster;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.job.JobScheduler;
import android.content.*;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.android.billingclient.api.BillingClient;
import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Activity.*;
import com.zenvilor.cleanerspeedbooster.Object.Language;
import com.zenvilor.cleanerspeedbooster.Service.*;
import com.zenvilor.cleanerspeedbooster.cpu.AdHelper;
import com.zenvilor.cleanerspeedbooster.dialog.LanguagePickerDialog;
import com.zenvilor.cleanerspeedbooster.dialog.RateDialog;
import com.zenvilor.cleanerspeedbooster.preferences.PrefKeys;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;


/** The drawer's jobs, notifications and reminders, run from the drawer or their broadcast. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * Action the reminder notification's button puts on the cleaner service intents it starts;
     * tests compare it with the action of the next started service.
     */
    private static final String CLEAN_AND_EXIT = "com.example.clean.CLEAN_AND_EXIT";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Preferences file the app writes its settings to; tests read it to see what a drawer action
     * stored.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Null until openMain first builds it; JUnit makes a new test object per test, so every test
     * gets its own main screen.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        DeviceState.phone();
    }

    @After
    public void tearDown() {
        // The language list is static and the sandbox keeps statics between tests, so a language
        // chosen in one test would otherwise still show as chosen in the next.
        for (Language language : LanguagePickerDialog.LANGUAGES) language.setChosen(false);
    }

    @Test
    public void phoneInfoShowsDeviceMemoryStorageAndLiveCpu() throws Exception {
        // Build tags holding "test-keys", which the screen reports as rooted.
        ShadowBuild.setTags("release-keys,test-keys");
        ActivityController<PhoneInfoActivity> info = Robolectric.buildActivity(PhoneInfoActivity.class,
                fromDrawer(R.id.navigation_item_phone_info, PhoneInfoActivity.class)).setup();
        Activity screen = info.get();
        assertEquals("Android " + Build.VERSION.RELEASE, text(screen, R.id.txt_system_os_version));
        assertEquals("Rooted", text(screen, R.id.txt_root_state));
        // Used memory: DeviceState gives 4096 MiB in all and 1536 MiB free, and 4096 - 1536 = 2560
        // MiB, shown as 2.5 GB.
        assertEquals("2.5 GB", text(screen, R.id.txt_ram_info));
        // Used storage: 8 Mi blocks of 4096 bytes are 32 GiB, 3 Mi free blocks are 12 GiB, so 20.0
        // GB is in use.
        assertEquals("20.0 GB", text(screen, R.id.txt_storage_info));
        // No stats are registered for a card path yet, so the SD card row stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_sd_card_info).getVisibility());
        awaitCpu(screen);
        // Stopped, it stops measuring; shown again, it measures again.
        info.pause().stop();
        ((TextView) screen.findViewById(R.id.txt_cpu_info)).setText("");
        // Real time passes while the screen is stopped; if it still measured, the cleared text
        // would come back as a percentage once the looper runs.
        Thread.sleep(1600);
        idle();
        assertEquals("", text(screen, R.id.txt_cpu_info));
        info.restart().resume();
        awaitCpu(screen);
        info.pause().stop().destroy();

        // With 4096-byte blocks this card has 4 GiB, 1 GiB of it free, so 3.0 GB is shown as used.
        ShadowStatFs.registerStats("/storage/sdcard1", 1024 * 1024, 256 * 1024, 256 * 1024);
        // Built anew because the card row is decided when the screen is set up.
        info = Robolectric.buildActivity(PhoneInfoActivity.class).setup();
        assertEquals(View.VISIBLE, info.get().findViewById(R.id.layout_sd_card_info).getVisibility());
        assertEquals("3.0 GB", text(info.get(), R.id.txt_sd_card_info));
        info.pause().stop().destroy();
    }

    @Test
    public void languageIsMarkedStoredAppliedAndAppliedAgainAtNextLaunch() {
        click(R.id.navigation_item_language);
        // The drawer item shows a dialog holding the language list.
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.language_recycler_view);
        // Lets the list lay out its rows, without which getChildAt finds no row.
        idle();
        // The first language is marked chosen before the user picks one.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.img_language_chosen).getVisibility());
        View deutsch = list.getChildAt(2);
        long now = SystemClock.uptimeMillis();
        // A tap 10 px inside the third row's top-left corner, sent through the list as a down and
        // an up at the same point.
        float x = deutsch.getLeft() + 10, y = deutsch.getTop() + 10;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        // The choice is stored as its position in the list, 2, written as a string.
        assertEquals("2", prefs.getString(PrefKeys.CURRENT_LANGUAGE, null));
        assertEquals("de", main.getResources().getConfiguration().locale.getLanguage());
        // Applying the language ends this main screen and starts a new one.
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());

        // The device locale goes back to US English, so German on the next launch can only come
        // from the stored choice.
        RuntimeEnvironment.setQualifiers("en-rUS");
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("de", next.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void statusNotificationToggleAndItsBroadcast() throws Exception {
        // The status notification is on by default.
        assertTrue(((CompoundButton) openMain().findViewById(R.id.toggle_nav_notification)).isChecked());
        click(R.id.toggle_nav_notification);
        assertEquals(ShowNotificationService.class.getName(), stopped());
        click(R.id.toggle_nav_notification);
        // Turning the toggle back on starts the service; its intent is used to build the real
        // service, and startCommand posts the notification in the foreground.
        ServiceController<ShowNotificationService> service = Robolectric.buildService(ShowNotificationService.class,
                nextService(ShowNotificationService.class)).create().startCommand(0, 1);
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        // posted also checks that the notification's channel exists; the ongoing flag keeps it
        // from being swiped away.
        assertTrue((posted(PrefKeys.BOOSTER_STATUS_NOTIFICATION_ID).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        clickInNotification(shown, R.id.button_booster_noti);
        assertEquals(ChooseScanningBoostActivity.class.getName(), started().getComponent().getClassName());
        // Waits up to 250 × 20 ms = 5 s of real time for the service to post a newer notification.
        for (int i = 0; i < 250 && shown == posted(2); i++) {
            Thread.sleep(20);
        }
        assertNotSame("refreshed", shown, posted(PrefKeys.BOOSTER_STATUS_NOTIFICATION_ID));
        service.destroy();
        // Destroying the service removes its notification.
        assertNull(shadowOf(nm).getNotification(PrefKeys.BOOSTER_STATUS_NOTIFICATION_ID));

        String action = "com.zenvilor.cleaner.speed.booster.SHOW_NOTIFICATION";
        // The same broadcast posts the notification when its extra is true and removes it when
        // false.
        send(new Intent(action).putExtra("BOOSTER NOTIFICATION", true));
        posted(PrefKeys.BOOSTER_STATUS_NOTIFICATION_ID);
        send(new Intent(action).putExtra("BOOSTER NOTIFICATION", false));
        assertNull(shadowOf(nm).getNotification(PrefKeys.BOOSTER_STATUS_NOTIFICATION_ID));
    }

    @Test
    public void cleanUpRemindersFromBatteryAndStorageUntilSwitchedOff() {
        // Clean-up reminders are on by default.
        assertTrue(((CompoundButton) openMain().findViewById(R.id.toggle_nav_clean_up_reminder)).isChecked());
        ServiceController<ReminderService> reminder = Robolectric.buildService(ReminderService.class).create().startCommand(0, 1);
        // Neither 19% while charging nor 20% while discharging brings a reminder; only 19% while
        // discharging does, below.
        battery(19, BatteryManager.BATTERY_STATUS_CHARGING);
        battery(20, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertNull(shadowOf(nm).getNotification(PrefKeys.BOOSTER_REMIND_NOTIFICATION_ID));
        battery(19, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // The reminder's button starts the memory cleaner with the clean-and-exit action.
        clickInNotification(posted(PrefKeys.BOOSTER_REMIND_NOTIFICATION_ID), R.id.button_remind_noti);
        assertEquals(CLEAN_AND_EXIT, nextService(CleanerMemoryService.class).getAction());
        // Low storage brings the cache reminder, whose button starts the cache cleaner with the
        // same action.
        send(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
        clickInNotification(posted(PrefKeys.CLEAN_REMIND_NOTIFICATION_ID), R.id.button_remind_noti);
        assertEquals(CLEAN_AND_EXIT, nextService(CleanerCacheService.class).getAction());

        // Switching off stops the reminder service and removes every notification.
        click(R.id.toggle_nav_clean_up_reminder);
        assertEquals(ReminderService.class.getName(), stopped());
        assertEquals(0, shadowOf(nm).size());
        reminder.destroy();
        // Once the service is destroyed, low storage posts nothing.
        send(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
        assertEquals(0, shadowOf(nm).size());
        // Switching back on starts the reminder service again; nextService asserts it.
        click(R.id.toggle_nav_clean_up_reminder);
        nextService(ReminderService.class);
    }

    @Test
    public void dailyPushFromBootJobAndAlarmSchedulesTheNext() {
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Booting schedules job 3 on TestJobService.
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(TestJobService.class.getName(), jobs.getPendingJob(3).getService().getClassName());
        // Not forced to run before its day has passed.
        assertTrue(jobs.getPendingJob(3).getMaxExecutionDelayMillis() > jobs.getPendingJob(3).getMinLatencyMillis());
        // Cancelled so that a pending job 3 after the run below can only come from the run itself.
        jobs.cancelAll();
        // The job ends its work within onStartJob, returning false; it gets null parameters here.
        assertFalse(Robolectric.buildService(TestJobService.class).create().get().onStartJob(null));
        // The push text gives a three-digit size in MB.
        assertTrue(posted(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString().matches("\\d{3} MB of junk can be cleaned now"));
        assertNotNull(jobs.getPendingJob(3));

        // Cleared so that notification 1 below can only come from the alarm broadcast.
        nm.cancelAll();
        send(new Intent("START_TEST_SERVICE"));
        assertNotNull(shadowOf(nm).getNotification(1));
        long next = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().getTriggerAtMs();
        // The next alarm is one day from now, within a minute.
        assertEquals(System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, next, 60000);
    }

    @Test
    public void feedbackRateUsRateDialogAndPrivacyPolicy() throws Exception {
        // The feedback item starts a chooser; the mail intent is its EXTRA_INTENT.
        Intent mail = fromDrawer(R.id.navigation_item_feedback, null).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@developer.example", mail.getDataString());

        String details = "details?id=" + app.getPackageName();
        // Starting an activity that nothing resolves now fails, so the handlers registered below
        // decide which link Rate us opens.
        shadowOf(app).checkActivities(true);
        // With only a web handler, Rate us opens the store page over http and sets the rate state
        // to 3.
        handle("browser", "http");
        assertEquals("http://play.google.com/store/apps/" + details, fromDrawer(R.id.navigation_item_rate_us, null).getDataString());
        assertEquals(3, prefs.getInt(PrefKeys.KEY_RATE_STATE, 0));
        // Once a market handler exists, Rate us opens the market link instead.
        handle("store", "market");
        assertEquals("market://" + details, fromDrawer(R.id.navigation_item_rate_us, null).getDataString());

        // After a clean the dialog is due once; Rate us in it opens the store and ends the asking.
        prefs.edit().putInt(PrefKeys.KEY_RATE_STATE, 0).commit();
        // A finished clean of 50 << 20 = 52428800 bytes, 50 MiB.
        Robolectric.buildActivity(DoneAdsActivity.class, new Intent().putExtra("TOTAL_SIZE_CLEANED", 50L << 20)).setup();
        Robolectric.buildActivity(MainActivity.class).setup();
        RateDialog rate = (RateDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // A second launch shows no new dialog: the latest shown is still the first.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(rate, ShadowDialog.getLatestDialog());
        // The dialog's button opens the store and sets the rate state to 3 as the drawer item
        // does.
        rate.findViewById(R.id.btn_rate_us).performClick();
        assertEquals("market://" + details, started().getDataString());
        assertEquals(3, prefs.getInt(PrefKeys.KEY_RATE_STATE, 0));

        Activity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class,
                fromDrawer(R.id.navigation_item_privacy_policy, PrivacyPolicyActivity.class)).setup().get();
        // The privacy screen loads its page from the app's assets.
        assertEquals("file:///android_asset/PrivacyPolicy.html", shadowOf((WebView) policy.findViewById(R.id.policy_web)).getLastLoadedUrl());
        // Throws if the asset is missing from the APK.
        app.getAssets().open("PrivacyPolicy.html").close();
    }

    @Test
    public void removeAdsEndsUnpaidAndAStoredPurchaseMakesNextStartPremium() {
        // Records which listener calls arrive.
        final StringBuilder heard = new StringBuilder();
        AdHelper.AdListener listener = new AdHelper.AdListener() {
            public void ADIsClosed() { }
            public void ADLoaded() { heard.append("loaded"); }
        };
        idle();
        // Removing ads from the drawer alone does not make the app premium.
        click(R.id.navigation_item_no_ads);
        assertFalse(ExpressApplication.isPremium);
        // Without premium the helper loads an ad and tells the listener.
        new AdHelper(app, listener);
        idle();
        assertEquals("loaded", heard.toString());

        // A stored purchase of this product, read when the application is created again, makes the
        // app premium.
        BillingClient.storeOwnedPurchase(app, "premium_disable_ads");
        ((ExpressApplication) app).onCreate();
        assertTrue(ExpressApplication.isPremium);
        heard.setLength(0);
        new AdHelper(app, listener).completed();
        idle();
        // While premium no ad loads, so nothing is heard.
        assertEquals("", heard.toString());
    }

    private MainActivity openMain() {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            idle();
            // Drops services started by the launch, so nextService and stopped see only what the
            // test causes.
            shadowOf(app).clearStartedServices();
        }
        return main;
    }

    private void click(int id) {
        openMain().findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        // Runs all work due now on the main looper, including what the click or broadcast posted.
        shadowOf(getMainLooper()).idle();
    }

    private void send(Intent broadcast) {
        app.sendBroadcast(broadcast);
        idle();
    }

    private String stopped() {
        // Takes the next stopped service from the queue and returns its class name.
        return shadowOf(app).getNextStoppedService().getComponent().getClassName();
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Passing null skips the class check, for intents such as a chooser or a link that has no
     * screen of this app.
     */
    private Intent fromDrawer(int id, Class<? extends Activity> screen) {
        click(id);
        Intent started = started();
        if (screen != null) {
            assertEquals(screen.getName(), started.getComponent().getClassName());
        }
        return started;
    }

    private Intent nextService(Class<?> service) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private Notification posted(int id) {
        Notification notification = shadowOf(nm).getNotification(id);
        assertNotNull("notification " + id, notification);
        // A notification posted to a channel that was never created would not show, so its channel
        // is checked too.
        assertNotNull(nm.getNotificationChannel(notification.getChannelId()));
        return notification;
    }

    private void clickInNotification(Notification notification, int id) {
        // Inflates the notification's view into a throwaway parent and clicks the button there;
        // the result is then read from the started queues.
        notification.contentView.apply(app, new FrameLayout(app)).findViewById(id).performClick();
        idle();
    }

    private void battery(int level, int status) {
        // Sticky, as the system sends it, so receivers registered later still get the last level;
        // the scale of 100 makes the level a percentage.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status));
        idle();
    }

    private void handle(String name, String scheme) {
        // A made-up activity that takes VIEW intents for one scheme, so links of that scheme
        // resolve.
        ComponentName component = new ComponentName("com.example." + name, "com.example." + name + ".View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void awaitCpu(Activity screen) throws InterruptedException {
        // Polls up to 80 × 50 ms = 4 s until the text ends with a percent sign, then asserts one
        // to three digits before it.
        for (int i = 0; i < 80 && !text(screen, R.id.txt_cpu_info).endsWith("%"); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(text(screen, R.id.txt_cpu_info), text(screen, R.id.txt_cpu_info).matches("\\d{1,3}%"));
    }
}
