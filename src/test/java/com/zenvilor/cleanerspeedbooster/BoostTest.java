/*
 * Exercises the ordinary memory boost against running apps set up through DeviceState. The tests
 * cover picking apps on the boost screen, the white list, how a scan groups and pre-checks apps,
 * the one-tap launcher shortcut and the reminder's clean-and-exit action. Screens are opened
 * through open(), which builds a started intent into a real activity and records its controller so
 * that tearDown can destroy it. Robolectric does not deliver service starts by itself, so tests
 * take the start intent and run startCommand on the memory controller. Results are read from
 * RecyclerView rows and text views after the main looper is idled.
 */
package com.zenvilor.cleanerspeedbooster;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Activity.AutoBoostActivity;
import com.zenvilor.cleanerspeedbooster.Activity.ChooseScanningBoostActivity;
import com.zenvilor.cleanerspeedbooster.Activity.DoneActivity;
import com.zenvilor.cleanerspeedbooster.Activity.DoneAdsActivity;
import com.zenvilor.cleanerspeedbooster.Activity.MainActivity;
import com.zenvilor.cleanerspeedbooster.Activity.WhiteListActivity;
import com.zenvilor.cleanerspeedbooster.Object.AppCleanItem;
import com.zenvilor.cleanerspeedbooster.Service.AdvancedBoosterService;
import com.zenvilor.cleanerspeedbooster.Service.AutoBoostService;
import com.zenvilor.cleanerspeedbooster.Service.CleanerMemoryService;
import com.zenvilor.cleanerspeedbooster.preferences.PrefKeys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Phone boost from the main screen's tile, the white list, and the one-tap boost.
 */
@RunWith(RobolectricTestRunner.class)
public class BoostTest {
    /**
     * Mail runs at 204,800 KB (200 MB) and Music at 102,400 KB (100 MB), which gives the 300 MB
     * total the screen shows.
     */
    private static final String MAIL = "com.example.mail";
    private static final String MUSIC = "com.example.music";

    private Application app;
    /**
     * Kept so tests can deliver starts by hand and attach a scan listener.
     */
    private ServiceController<CleanerMemoryService> memory;
    /**
     * Holds every opened screen in opening order. tearDown destroys them, and the first test
     * removes index 1 early.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DeviceState.phone();
        DeviceState.runUserApp(MAIL, "Mail", 4101, 204800);
        DeviceState.runUserApp(MUSIC, "Music", 4102, 102400);
        ShadowSettings.setCanDrawOverlays(true);
        memory = DeviceState.serve(CleanerMemoryService.class);
        DeviceState.serve(AdvancedBoosterService.class);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            // Driving each screen through its lifecycle lets it run its own teardown before the
            // next test.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void boostFromTileStopsCheckedAppsThenCooldownSaysNoRunningApp() {
        Activity main = open(new Intent(app, MainActivity.class));
        main.findViewById(R.id.layout_booster_phone).performClick();
        Activity boost = open(shadowOf(main).getNextStartedActivity());
        // Rows are expected largest first.
        assertEquals(Arrays.asList("Mail", "Music"), rowTexts(boost, R.id.appName));
        assertEquals(Arrays.asList("200.0 MB", "100.0 MB"), rowTexts(boost, R.id.sizeDataClean));
        assertEquals("300.0 MB", text(boost, R.id.sizeChooseScanning));

        // Unchecking Mail leaves 300 - 200 = 100 MB selected.
        row(boost, 0).findViewById(R.id.checkBoxApp).performClick();
        idle();
        assertEquals("100.0 MB", text(boost, R.id.sizeChooseScanning));
        assertFalse(((CheckBox) row(boost, 0).findViewById(R.id.checkBoxApp)).isChecked());

        boost.findViewById(R.id.btnClean).performClick();
        idle();
        // Without the accessibility service the sheet offers it; "Not now" boosts the usual way.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_not_now).performClick();
        // The start sent after Not now only takes effect once it is run on the controller.
        deliverCleanRequest();
        // Two seconds of looper time let the clean finish; only Music, which is still checked,
        // must be stopped.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Collections.singletonList(MUSIC), DeviceState.killedPackages());
        Activity done = open(shadowOf(boost).getNextStartedActivity());
        // The 100 MB freed is shown as a number and a separate unit.
        assertEquals("100", text(done, R.id.txt_size_total));
        assertEquals("MB", text(done, R.id.txt_unit_clean_total));
        // Index 1 is the boost screen (main is 0 and done is 2). Destroying it must leave no
        // service bound.
        screens.remove(1).pause().stop().destroy();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());

        // Opening the boost screen again inside the cooldown must send it straight to the done
        // screen, flagged as having no running app.
        Activity again = open(new Intent(app, ChooseScanningBoostActivity.class));
        Intent cooldown = shadowOf(again).getNextStartedActivity();
        assertTrue(cooldown.getBooleanExtra(DoneAdsActivity.EXTRA_NO_RUNNING_APP, false));
        assertEquals(View.VISIBLE, open(cooldown).findViewById(R.id.layout_no_running_app).getVisibility());
    }

    @Test
    public void whiteListedAppIsLeftOutOfScanUntilRemovedFromWhiteList() {
        Activity boost = open(new Intent(app, ChooseScanningBoostActivity.class));
        // Row 0 is Mail; white-listing it must drop it both from the list and from later scans.
        row(boost, 0).findViewById(R.id.layout_add_to_white_list).performClick();
        idle();
        assertEquals(Collections.singletonList("Music"), rowTexts(boost, R.id.appName));
        assertEquals("100.0 MB", text(boost, R.id.sizeChooseScanning));
        assertEquals(Collections.singletonList("Music"), scan());

        Activity whiteList = open(new Intent(app, WhiteListActivity.class));
        assertEquals(Collections.singletonList("Mail"), rowTexts(whiteList, R.id.appName));
        row(whiteList, 0).findViewById(R.id.img_del_white_list).performClick();
        idle();
        // The count text keeps a trailing space after the number.
        assertEquals("0 ", text(whiteList, R.id.txt_app_count));
        // Once removed from the white list, Mail is scanned again and comes ahead of Music.
        assertEquals(Arrays.asList("Mail", "Music"), scan());
    }

    /**
     * System and updated system apps and this app are left out; a package's processes make one
     * item; a package unchecked four times comes unchecked, one unchecked three times checked.
     */
    @Test
    public void scanListsUserAppsOncePerPackageAndKeepsUncheckHabit() {
        // Each system app gets 50,000 KB and an install entry with its flag, and neither may
        // appear in the scan.
        runSystemApp("com.android.phone", 4103, ApplicationInfo.FLAG_SYSTEM);
        runSystemApp("com.google.maps", 4104, ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        // Adds two services to those already reported: one more Mail process and one belonging to
        // this app.
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>(DeviceState.activityManager().getRunningServices(99));
        services.add(service(MAIL, 4105, 1024));
        services.add(service(app.getPackageName(), 4106, 1024));
        shadowOf(DeviceState.activityManager()).setServices(services);
        SharedPreferences prefs = app.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
        // Uncheck counts stored under the package name: 4 for Mail and 3 for Music.
        prefs.edit().putInt(MAIL, 4).putInt(MUSIC, 3).commit();

        final List<String> updates = new ArrayList<>();
        final List<AppCleanItem> found = new ArrayList<>();
        memory.get().setOnActionScanListener(new ScanRecorder(updates, found));
        memory.get().scanRunProcess();
        idle();
        // Each update reads index, total, bytes and name. Mail's 204,800 KB plus its service's
        // 1,024 KB is 205,824 KB * 1024 = 210,763,776 bytes, and Music's 102,400 KB * 1024 =
        // 104,857,600. This app's own service adds no item.
        assertEquals(Arrays.asList("1 2 210763776 Mail", "2 2 104857600 Music"), updates);
        assertEquals(MAIL, found.get(0).getPackageName());
        // The merged Mail item keeps the first pid, 4101, not the service's 4105.
        assertEquals(4101, found.get(0).groupIndex);
        assertFalse(found.get(0).isClean());
        assertTrue(found.get(1).isClean());
    }

    @Test
    public void oneTapBoostStopsRunningAppsAndPlaysDoneAnimation() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Intent oneTap = null;
        // Searches this app's launcher entries for the one-tap activity, so the test also checks
        // that the activity is listed in the launcher.
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            if (AutoBoostActivity.class.getName().equals(entry.activityInfo.name)) {
                oneTap = new Intent(launcher).setClassName(app, entry.activityInfo.name);
            }
        }
        Activity shortcut = open(oneTap);
        Intent start = shadowOf(shortcut).getNextStartedService();
        // Runs the start that the shortcut made, as the system would.
        ServiceController<AutoBoostService> auto = Robolectric.buildService(AutoBoostService.class, start).create().startCommand(0, 1);
        idle();
        // Both apps are stopped, largest first.
        assertEquals(Arrays.asList(MAIL, MUSIC), DeviceState.killedPackages());
        assertTrue(app.getSharedPreferences(PrefKeys.PREFS_NAME, 0).getLong(PrefKeys.LAST_BOOST_TIME, 0) > 0);
        // The memory service and the auto boost service must both stop themselves once done.
        assertTrue(shadowOf(memory.get()).isStoppedBySelf());
        assertTrue(shadowOf(auto.get()).isStoppedBySelf());

        Intent doneIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(DoneActivity.class.getName(), doneIntent.getComponent().getClassName());
        Activity done = open(doneIntent);
        // The done screen must close itself within five seconds of looper time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(done.isFinishing());
    }

    @Test
    public void reminderButtonBoostsWithNoScreen() {
        // startCommand alone, with no idling, must already stop both apps, save the time and open
        // no screen.
        memory.withIntent(new Intent(app, CleanerMemoryService.class).setAction("com.example.clean.CLEAN_AND_EXIT"))
                .startCommand(0, 1);
        assertEquals(Arrays.asList(MAIL, MUSIC), DeviceState.killedPackages());
        assertTrue(app.getSharedPreferences(PrefKeys.PREFS_NAME, 0).getLong(PrefKeys.LAST_BOOST_TIME, 0) > 0);
        assertTrue(shadowOf(memory.get()).isStoppedBySelf());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /**
     * Records each update as one line and keeps the completed list; the start callback is ignored.
     */
    private static class ScanRecorder implements CleanerMemoryService.ScanListener {
        private final List<String> updates;
        private final List<AppCleanItem> found;

        ScanRecorder(List<String> updates, List<AppCleanItem> found) {
            this.updates = updates;
            this.found = found;
        }

        @Override
        public void onScanMemoryStarted(Context context) {
        }

        @Override
        public void onScanMemoryUpdated(Context context, String number, String count, String size, String name) {
            // Joining the fields with spaces lets a whole update be compared as one string.
            updates.add(number + " " + count + " " + size + " " + name);
        }

        @Override
        public void onScanMemoryCompleted(Context context, List<AppCleanItem> apps) {
            found.addAll(apps);
        }
    }

    /** The app names a fresh scan of the service finds. */
    private List<String> scan() {
        List<AppCleanItem> found = new ArrayList<>();
        // Replacing the listener means only this scan's results are collected.
        memory.get().setOnActionScanListener(new ScanRecorder(new ArrayList<String>(), found));
        memory.get().scanRunProcess();
        idle();
        List<String> names = new ArrayList<>();
        for (AppCleanItem item : found) {
            names.add(item.getAppName());
        }
        return names;
    }

    private void runSystemApp(String packageName, int pid, int flags) {
        // The package runs like a user app first; the installed entry then carries the system
        // flags.
        DeviceState.runUserApp(packageName, packageName, pid, 50000);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** What the system does with the screen's request to start the memory service (binds are listed too). */
    private void deliverCleanRequest() {
        Intent started;
        do {
            // Skips earlier starts, and any binds listed among them, until the one that carries
            // the clean_app_memory extra.
            started = shadowOf(app).getNextStartedService();
        } while (!started.hasExtra("clean_app_memory"));
        memory.withIntent(started).startCommand(0, 1);
    }

    private static ActivityManager.RunningServiceInfo service(String packageName, int pid, int pssKb) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(packageName, packageName + ".Worker");
        info.pid = pid;
        info.process = packageName;
        // Stores the process's PSS under its pid in ShadowAppMemory's table.
        ShadowAppMemory.pssKbByPid.put(pid, pssKb);
        return info;
    }

    private Activity open(Intent intent) {
        ActivityController<? extends Activity> controller;
        try {
            // The class is loaded from the intent's component, so only explicit intents can be
            // opened.
            controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // Recorded before idling so that tearDown still destroys the screen if a later step fails.
        screens.add(controller);
        idle();
        return controller.get();
    }

    private void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static View row(Activity activity, int index) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Only children that have an app name count as rows. Because the decrement happens
            // after the comparison, index 0 matches the first such row.
            if (child.findViewById(R.id.appName) != null && index-- == 0) {
                return child;
            }
        }
        throw new AssertionError("no row");
    }

    private static List<String> rowTexts(Activity activity, int id) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        List<String> texts = new ArrayList<>();
        // Only laid-out children are read, so rows outside the visible area are left out.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

}
