/*
 * Robolectric tests of the duplicate-file screen: files are written under the shadow external
 * storage, the screen scans them on a worker thread, and the tests run the main looper until the
 * list or the finish arrives. Rows and checkboxes are then read from the laid-out RecyclerView,
 * and deletion is checked both on disk and in the intent for the done screen. setUp resets the
 * device and grants write access; each screen the tests start is kept so tearDown can end it. The
 * storage-permission path and the SD card dialog are checked with the result handlers called
 * directly.
 */
package com.zenvilor.cleanerspeedbooster;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Activity.DoneAdsActivity;
import com.zenvilor.cleanerspeedbooster.Activity.DuplicateFileActivity;
import com.zenvilor.cleanerspeedbooster.Activity.MainActivity;
import com.zenvilor.cleanerspeedbooster.dialog.NoDuplicateDialog;
import com.zenvilor.cleanerspeedbooster.preferences.PrefKeys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DuplicateTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Every controller started by start, ended in tearDown.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        DeviceState.phone();
        // Each test starts with write access; the permission test revokes it itself.
        shadowOf((Application) DeviceState.context()).grantPermissions(WRITE);
    }

    /** Ends the screens, so their EventBus subscriptions do not outlive the test. */
    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Goes through the whole create-start-resume setup and records the controller for tearDown.
     */
    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private static File file(String path, String text) throws IOException {
        // Files with the same text have the same bytes, which is what makes them copies.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Creates any missing folders, so paths may name new directories.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    /** Runs the main looper until the worker thread's result has arrived. */
    private static void await(Activity activity, boolean finished) throws InterruptedException {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Waits at most 500 rounds of 10 ms real time and 100 ms of looper time: for the screen to
        // finish when finished is true, else for the list to get its adapter.
        for (int i = 0; i < 500 && (finished ? !activity.isFinishing() : list.getAdapter() == null); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // A fixed 480 × 2000 layout gives the list view holders, without which row() finds no row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    private DuplicateFileActivity open(Intent intent) throws InterruptedException {
        DuplicateFileActivity activity = start(DuplicateFileActivity.class, intent);
        await(activity, false);
        return activity;
    }

    private static View row(Activity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Only rows that are laid out have a view holder; positions are adapter positions, set
        // headers included.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static CheckBox box(Activity activity, int position) {
        View row = row(activity, position);
        View child = row.findViewById(R.id.checkBoxDuplicateFile);
        // File rows hold the file box, set headers the group box.
        return (CheckBox) (child != null ? child : row.findViewById(R.id.checkBoxDuplicateGroup));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static NoDuplicateDialog shownDialog() {
        // The first dialog of the no-duplicates kind still showing, or null when none is.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof NoDuplicateDialog && dialog.isShowing()) {
                return (NoDuplicateDialog) dialog;
            }
        }
        return null;
    }

    private static SharedPreferences prefs() {
        return DeviceState.context().getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void drawerItemListsTheCopiesAndDeleteKeepsOne() throws Exception {
        // report.txt and its copy match; other.txt has the same length, 15 bytes, but other bytes;
        // notes.txt has no twin.
        File first = file("Download/report.txt", "the same report");
        File second = file("Documents/report copy.txt", "the same report");
        File sameSize = file("Documents/other.txt", "another report!");
        File lone = file("notes.txt", "a file with no twin");
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.navigation_item_duplicate_file).performClick();
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DuplicateFileActivity.class.getName(), intent.getComponent().getClassName());
        DuplicateFileActivity activity = open(intent);

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // One set header and its two copies; the same-size file and the lone file are not listed.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Set 1 / 1", text(row(activity, 0), R.id.txt_duplicate_group));
        // One copy of the two is marked, so one is always kept.
        assertEquals("Marked to delete: 1 / 2", text(row(activity, 0), R.id.txt_duplicate_marked));
        assertEquals(second.getAbsolutePath(), text(row(activity, 1), R.id.txt_duplicate_path));
        assertTrue(box(activity, 1).isChecked());
        assertFalse(box(activity, 2).isChecked());
        assertNull(shownDialog());

        activity.findViewById(R.id.btnDelete).performClick();
        await(activity, true);
        assertFalse(second.exists());
        assertTrue(first.exists() && sameSize.exists() && lone.exists());
        Intent done = shadowOf(activity).getNextStartedActivity();
        assertEquals(DoneAdsActivity.class.getName(), done.getComponent().getClassName());
        // The cleaned size is one copy's length; first.length() is used because the deleted copy
        // has none.
        assertEquals(first.length(), done.getLongExtra(DoneAdsActivity.EXTRA_TOTAL_SIZE_CLEANED, -1));
    }

    @Test
    public void boxesMarkOneCopyOrTheWholeSet() throws Exception {
        File a1 = file("a/one.txt", "alpha");
        File a2 = file("a/two.txt", "alpha");
        File b1 = file("b/one.txt", "bravo bravo");
        File b2 = file("b/two.txt", "bravo bravo");
        File b3 = file("b/three.txt", "bravo bravo");
        DuplicateFileActivity activity = open(new Intent());
        // Rows: set a (0) with its copies (1, 2), set b (3) with b/one, b/three, b/two (4, 5, 6).
        box(activity, 5).performClick();
        box(activity, 0).performClick();
        // The adapter already exists, so this only lays out the list again after the clicks.
        await(activity, false);
        assertTrue(box(activity, 0).isChecked());
        // After the two clicks set b has one of its three copies marked, and b/three is not that
        // one.
        assertEquals("Marked to delete: 1 / 3", text(row(activity, 3), R.id.txt_duplicate_marked));
        assertFalse(box(activity, 5).isChecked());

        activity.findViewById(R.id.btnDelete).performClick();
        await(activity, true);
        // Marking the header deleted both of set a; of set b only b/one went.
        assertFalse(a1.exists() || a2.exists() || b1.exists());
        assertTrue(b2.exists() && b3.exists());
    }

    @Test
    public void noDuplicatesSaysSoAndDeletesNothing() throws Exception {
        File one = file("one.txt", "first text");
        // Different texts, so nothing is a duplicate.
        File two = file("two.txt", "other text");
        DuplicateFileActivity activity = open(new Intent());
        NoDuplicateDialog dialog = shownDialog();
        // The dialog says none were found and has no SD card button, and the delete button's frame
        // is hidden.
        assertEquals(activity.getString(R.string.duplicate_none_found), text(dialog.getWindow().getDecorView(), R.id.txt_dialog_message));
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_pick_sdcard).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.frame_btn_delete).getVisibility());
        dialog.findViewById(R.id.btn_close_dialog).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(one.exists() && two.exists());
    }

    @Test
    public void asksForStorageAndScansOnlyOnceGranted() throws Exception {
        file("x.txt", "twin");
        file("y.txt", "twin");
        shadowOf((Application) DeviceState.context()).denyPermissions(WRITE);
        DuplicateFileActivity denied = start(DuplicateFileActivity.class, new Intent());
        // The request code the screen used when asking at start, handed back with each result
        // below.
        int code = shadowOf(denied).getLastRequestedPermission().requestCode;
        denied.onRequestPermissionsResult(code, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
        // Refusal ends the screen with a toast.
        assertTrue(denied.isFinishing());
        assertEquals(denied.getString(R.string.duplicate_need_storage), ShadowToast.getTextOfLatestToast());

        DuplicateFileActivity granted = start(DuplicateFileActivity.class, new Intent());
        // No scan runs before access is granted.
        assertNull(((RecyclerView) granted.findViewById(R.id.recyclerView)).getAdapter());
        shadowOf((Application) DeviceState.context()).grantPermissions(WRITE);
        granted.onRequestPermissionsResult(code, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        await(granted, false);
        // A set header plus x.txt and y.txt.
        assertEquals(3, ((RecyclerView) granted.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void sdCardDialogStoresThePickedRootOrStopsReminding() throws Exception {
        // Stats for a card path make a card look present, so the dialog asks for its root although
        // duplicates exist.
        ShadowStatFs.registerStats("/storage/sdcard1", 1000, 500, 500);
        file("x.txt", "twin");
        file("y.txt", "twin");
        DuplicateFileActivity activity = open(new Intent());
        NoDuplicateDialog dialog = shownDialog();
        assertEquals(activity.getString(R.string.pick_root_path_sdcard), text(dialog.getWindow().getDecorView(), R.id.txt_dialog_message));
        dialog.findViewById(R.id.btn_pick_sdcard).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3A");
        // A picked tree is stored as its URI, with the card path beside it.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals("/storage/sdcard1", prefs().getString(PrefKeys.KEY_SDCARD_PATH, null));
        assertEquals(tree.toString(), prefs().getString(PrefKeys.PREF_STORAGE, null));

        // Cleared so the next open asks again.
        prefs().edit().clear().commit();
        open(new Intent());
        shownDialog().findViewById(R.id.btn_dont_remind).performClick();
        assertTrue(prefs().getBoolean(PrefKeys.KEY_DONT_REMIND_SDCARD, false));
        // Forgets earlier dialogs, so shownDialog sees only what the last open shows.
        ShadowDialog.reset();
        open(new Intent());
        assertNull(shownDialog());
    }
}
