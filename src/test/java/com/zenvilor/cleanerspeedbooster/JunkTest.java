/*
 * Drives junk cleaning end to end under Robolectric. Files of known sizes are written to external
 * storage and the scanning screen is built. The main looper then runs until that screen starts the
 * next one, and each later screen is built from the intent the previous screen started. Sizes in
 * the list and on the done screen are checked against the bytes written, and deletions are checked
 * on disk. The two cache services are also run directly: one through its start command, the other
 * by calling its clean method and sending the broadcasts it waits for.
 */
package com.zenvilor.cleanerspeedbooster;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Activity.ChooseScanningJunkActivity;
import com.zenvilor.cleanerspeedbooster.Activity.DoneAdsActivity;
import com.zenvilor.cleanerspeedbooster.Activity.MainActivity;
import com.zenvilor.cleanerspeedbooster.Activity.ScanningJunkActivity;
import com.zenvilor.cleanerspeedbooster.Object.AppCleanItem;
import com.zenvilor.cleanerspeedbooster.Service.AdvancedCacheService;
import com.zenvilor.cleanerspeedbooster.Service.CleanerApkService;
import com.zenvilor.cleanerspeedbooster.Service.CleanerCacheService;
import com.zenvilor.cleanerspeedbooster.dialog.EmptyFoldersDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Junk clean: the cache and APK scans, the choice screen, Clean, and the cache services' own runs.
 */
@RunWith(RobolectricTestRunner.class)
public class JunkTest {
    private Application app;
    /**
     * External storage root that file() resolves every relative path against.
     */
    private File root;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test starts from this same device: the two user packages whose cache folders the
        // tests fill, and the two cleaner services handed to DeviceState.serve.
        DeviceState.phone();
        root = Environment.getExternalStorageDirectory();
        DeviceState.installUserApp("com.example.mail", "Mail");
        DeviceState.installUserApp("com.example.news", "News");
        DeviceState.serve(CleanerCacheService.class);
        DeviceState.serve(CleanerApkService.class);
    }

    @Test
    public void scanListsJunkAndCleanDeletesChosenOnes() throws Exception {
        // Four junk files total 30720 bytes: caches 4096 + 2048 = 6144 and APKs 8192 + 16384 =
        // 24576. The 30.0 KB total and the 6.0 KB and 24.0 KB group rows below follow from these.
        File mailCache = file("Android/data/com.example.mail/cache/a.tmp", 4096);
        File newsCache = file("Android/data/com.example.news/cache/img/b.tmp", 2048);
        File oldApk = file("Download/old.apk", 8192);
        File bigApk = file("Download/big.apk", 16384);
        // The empty folder is expected to be listed as junk. The README keeps its own folder
        // non-empty, so that folder must survive Clean, and its 10 bytes count in no total.
        File emptyFolder = new File(root, "Notes/Empty");
        assertTrue(emptyFolder.mkdirs());
        File readme = file("Notes/Kept/README", 10);

        ActivityController<ScanningJunkActivity> scanning = Robolectric.buildActivity(ScanningJunkActivity.class).setup();
        Intent next = waitForStart(scanning.get());
        assertEquals(ChooseScanningJunkActivity.class.getName(), next.getComponent().getClassName());
        // The scanning screen must finish itself once it starts the choice screen, and destroying
        // it must leave no bound service connection behind.
        assertTrue(scanning.get().isFinishing());
        scanning.pause().stop().destroy();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        ChooseScanningJunkActivity choose = Robolectric.buildActivity(ChooseScanningJunkActivity.class, next).setup().get();
        idle();
        // 30720 bytes is 30.0 KB, and the suggested-size field shows only the number, 30.
        assertEquals("30", text(choose, R.id.sizeSuggestedScanning));
        assertEquals("30.0 KB", text(choose, R.id.sizeChooseScanning));
        // Rows are reached by adapter position: 0 is the cache group, 4 the empty-folder group, 5
        // the APK group and 6 the APK big.apk.
        assertEquals("6.0 KB", text(row(choose, 0), R.id.sizeScan));
        assertEquals("1 Empty Folder", text(row(choose, 4), R.id.appName));
        assertEquals("24.0 KB", text(row(choose, 5), R.id.sizeScan));

        // Clicking the empty-folder row opens a dialog listing each empty folder's absolute path,
        // and its close button must dismiss it.
        row(choose, 4).performClick();
        idle();
        EmptyFoldersDialog dialog = (EmptyFoldersDialog) ShadowDialog.getLatestDialog();
        RecyclerView paths = dialog.findViewById(R.id.recycler_empty_folders);
        assertEquals(emptyFolder.getAbsolutePath(), text(paths.getChildAt(0), R.id.txt_empty_folder_package));
        dialog.findViewById(R.id.btn_close_empty_folders).performClick();
        assertFalse(dialog.isShowing());

        View big = row(choose, 6);
        assertEquals("big.apk", text(big, R.id.appName));
        // Clicking big.apk's checkbox drops its 16384 bytes from both the chosen total and the APK
        // group: 30720 − 16384 = 14336 bytes shows as 14.0 KB, and 24576 − 16384 = 8192 bytes
        // shows as 8.0 KB.
        big.findViewById(R.id.checkBoxApp).performClick();
        idle();
        assertEquals("14.0 KB", text(choose, R.id.sizeChooseScanning));
        assertEquals("8.0 KB", text(row(choose, 5), R.id.sizeScan));

        // Clean must delete only what stays chosen: old.apk, the empty folder and both cache files
        // go, while big.apk and the README remain. The done screen then shows the 14 KB cleaned,
        // with number and unit in separate fields.
        choose.findViewById(R.id.btnClean).performClick();
        Intent done = waitForStart(choose);
        assertFalse(oldApk.exists());
        assertTrue(bigApk.exists());
        assertFalse(emptyFolder.exists());
        assertTrue(readme.exists());
        assertFalse(mailCache.exists());
        assertFalse(newsCache.exists());
        Activity doneScreen = Robolectric.buildActivity(DoneAdsActivity.class, done).setup().get();
        assertEquals("14", text(doneScreen, R.id.txt_size_total));
        assertEquals("KB", text(doneScreen, R.id.txt_unit_clean_total));
    }

    @Test
    public void tileWithNothingToFindSaysNoJunk() throws Exception {
        // With no junk files written, the choice screen starts the done screen right after setup,
        // flagged with EXTRA_NO_JUNK_FILES, and that screen then shows its no-running-app layout
        // and the Junk Cleaned title.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.layout_clean_junk_files).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanningJunkActivity.class.getName(), scan.getComponent().getClassName());
        Activity scanning = Robolectric.buildActivity(ScanningJunkActivity.class, scan).setup().get();
        Activity choose = Robolectric.buildActivity(ChooseScanningJunkActivity.class, waitForStart(scanning)).setup().get();
        Intent done = shadowOf(choose).getNextStartedActivity();
        assertTrue(done.getBooleanExtra(DoneAdsActivity.EXTRA_NO_JUNK_FILES, false));
        Activity doneScreen = Robolectric.buildActivity(DoneAdsActivity.class, done).setup().get();
        assertEquals(View.VISIBLE, doneScreen.findViewById(R.id.layout_no_running_app).getVisibility());
        assertEquals("Junk Cleaned", text(doneScreen, R.id.txt_boosted));
    }

    @Test
    public void reminderCleanAndExitClearsAllCachesAndStops() throws Exception {
        File mailCache = file("Android/data/com.example.mail/cache/a.tmp", 4096);
        File newsCache = file("Android/data/com.example.news/cache/b.tmp", 2048);
        // The clean-and-exit action must empty each cache folder but keep the folder itself, then
        // stop the service with no outside call.
        Intent intent = new Intent(app, CleanerCacheService.class).setAction("com.example.clean.CLEAN_AND_EXIT");
        CleanerCacheService service = Robolectric.buildService(CleanerCacheService.class, intent)
                .create().startCommand(0, 1).get();
        // Polls up to 1000 times with 10 ms sleeps, running the main looper between checks, so
        // work finishing on another thread can post its stop.
        for (int i = 0; i < 1000 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(mailCache.exists());
        assertFalse(newsCache.exists());
        assertTrue(mailCache.getParentFile().isDirectory());
    }

    @Test
    public void advancedCleanOpensEachAppsSettingsAndMovesOnWhenTold() {
        // The service must open the app details settings for one package at a time and move on
        // only when BROADCAST_ACCESSIBILITY arrives. The callback gets the summed size, 4096 +
        // 2048 = 6144, only after the last package; -1 marks it as not yet called.
        AdvancedCacheService service = Robolectric.buildService(AdvancedCacheService.class).create().get();
        final long[] reported = {-1};
        service.startAdvancedClean(Arrays.asList(new AppCleanItem("com.example.mail", 4096L),
                new AppCleanItem("com.example.news", 2048L)), (context, size) -> reported[0] = size);
        assertEquals("package:com.example.mail", shadowOf(app).getNextStartedActivity().getDataString());
        app.sendBroadcast(new Intent("BROADCAST_ACCESSIBILITY"));
        idle();
        assertEquals("package:com.example.news", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(-1, reported[0]);
        app.sendBroadcast(new Intent("BROADCAST_ACCESSIBILITY"));
        idle();
        assertEquals(6144, reported[0]);
        // The service must also announce its states in order, CLEAN_CACHE before CLOSE_SETTING, as
        // BROADCAST_CHANGE_STATE broadcasts carrying a STATE extra.
        ArrayList<String> states = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("BROADCAST_CHANGE_STATE".equals(sent.getAction())) {
                states.add(sent.getStringExtra("STATE"));
            }
        }
        assertArrayEquals(new String[]{"CLEAN_CACHE", "CLOSE_SETTING"}, states.toArray());
    }

    /**
     * Writes size zero bytes to a path under the storage root, creating missing parent folders,
     * and returns the file. The mkdirs result goes unchecked because the parent may already exist.
     */
    private File file(String path, int size) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }


    /** Runs the main looper, letting the services' worker threads report, until a screen opens. */
    private static Intent waitForStart(Activity activity) throws InterruptedException {
        // Each round advances the main looper's clock by 100 ms, then sleeps 10 ms of real time so
        // worker threads can post results. After 1000 rounds with no started screen it fails.
        for (int i = 0; i < 1000; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no screen opened");
    }

    /** The list row at this adapter position, scrolled into view. */
    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition finds only laid-out holders, so the list is scrolled
        // and the looper run first; a position never bound would give null here.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock forward.
     */
    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }
}
