/*
 * Runs the accessibility-assisted boost end to end under Robolectric. Setup makes three user apps
 * run, opens the boost screen and clicks Boost; enable() then walks through the offer sheet, the
 * settings guide and the service's connect broadcast. Each test then steers AdvancedBoosterService
 * with broadcasts, its close icon, a lock broadcast or plain looper time. Progress is read off the
 * overlay window the service adds through its static windowManager. A finished run is checked for
 * the done screen and a saved boost time, and a cancelled one is checked for neither through
 * assertCancelled.
 */
package com.zenvilor.cleanerspeedbooster;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Activity.ChooseScanningBoostActivity;
import com.zenvilor.cleanerspeedbooster.Activity.DoneAdsActivity;
import com.zenvilor.cleanerspeedbooster.Service.AdvancedBoosterService;
import com.zenvilor.cleanerspeedbooster.Service.CleanerMemoryService;
import com.zenvilor.cleanerspeedbooster.dialog.AccessibilityGuideDialog;
import com.zenvilor.cleanerspeedbooster.preferences.PrefKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Advanced boost: from the boost screen with the overlay allowed and the accessibility service off,
 * and AdvancedBoosterService's run as the accessibility service drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvancedBoostTest {
    /**
     * The run is expected to open these apps' details pages in this order, which is also largest
     * PSS first.
     */
    private static final String[] APPS = {"com.example.mail", "com.example.music", "com.example.maps"};
    /**
     * PSS in kilobytes, matched to APPS by index; the total is 600,000 KB.
     */
    private static final int[] PSS_KB = {300000, 200000, 100000};

    private Application app;
    private ServiceController<AdvancedBoosterService> booster;
    private ChooseScanningBoostActivity screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DeviceState.phone();
        for (int i = 0; i < APPS.length; i++) {
            // Gives pids 5001 to 5003 and the names "App 0" to "App 2".
            DeviceState.runUserApp(APPS[i], "App " + i, 5001 + i, PSS_KB[i]);
        }
        // The overlay is allowed but accessibility reads as off, so Boost shows the enable sheet
        // instead of boosting at once.
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        DeviceState.serve(CleanerMemoryService.class);
        // The booster controller is kept so tests can check that it stopped itself and can destroy
        // it as the system would.
        booster = DeviceState.serve(AdvancedBoosterService.class);
        screen = Robolectric.buildActivity(ChooseScanningBoostActivity.class).setup().get();
        idle();
        // The sheet that enable() looks for appears only after the following idle.
        screen.findViewById(R.id.btnClean).performClick();
        idle();
    }

    @Test
    public void enabledServiceRunsEachDetailsPageThenDoneScreen() {
        enable();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) overlays().get(0).getLayoutParams()).type);
        // The overlay starts at the first of three apps with 0 percent done.
        assertEquals("Boosting 1/3...", overlayText(R.id.txt_boosting_count));
        assertEquals("0", overlayText(R.id.txt_percent_boosting));
        for (int i = 1; i < APPS.length; i++) {
            // Each broadcast moves the run on one app. For i = 1 the count reads 2/3 and the
            // percent is 1 * 100 / 3 = 33; for i = 2 it reads 3/3 and 66, because integer division
            // drops the fraction.
            app.sendBroadcast(new Intent("BROADCAST_ACCESSIBILITY"));
            idle();
            assertDetailsPage(APPS[i]);
            assertEquals("Boosting " + (i + 1) + "/3...", overlayText(R.id.txt_boosting_count));
            assertEquals(String.valueOf(i * 100 / 3), overlayText(R.id.txt_percent_boosting));
        }
        // This third broadcast comes after the last app, so the percent reaches 100 and the static
        // boosting flag clears.
        app.sendBroadcast(new Intent("BROADCAST_ACCESSIBILITY"));
        idle();
        assertEquals("100", overlayText(R.id.txt_percent_boosting));
        assertFalse(AdvancedBoosterService.boosting);

        // Back on a screen that is not the settings, the accessibility service stops the booster.
        booster.destroy();
        idle();
        Intent done = shadowOf(app).getNextStartedActivity();
        assertEquals(DoneAdsActivity.class.getName(), done.getComponent().getClassName());
        // The service adds one byte on top of the sum.
        long sum = (PSS_KB[0] + PSS_KB[1] + PSS_KB[2]) * 1024L;
        // 600,000 KB * 1024 = 614,400,000 bytes, so the extra must be 614,400,001.
        assertEquals(sum + 1, done.getLongExtra(DoneAdsActivity.EXTRA_TOTAL_SIZE_CLEANED, -1));
        assertTrue(screen.isFinishing());
        assertNotEquals(0L, prefs().getLong(PrefKeys.LAST_BOOST_TIME, 0L));
        // The overlay is expected to be gone after 400 ms of looper time, not at once.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void timeoutEndsRunWithoutDoneScreen() {
        enable();
        // Ten seconds without a broadcast from the accessibility service must end the run as
        // cancelled.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertCancelled();
    }

    @Test
    public void closeButtonEndsRunWithoutDoneScreen() {
        enable();
        // The close icon on the overlay.
        overlays().get(0).findViewById(R.id.img_close).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertCancelled();
    }

    @Test
    public void lockKeyEndsRunWithoutDoneScreen() {
        enable();
        // The close-system-dialogs broadcast with reason "lock" stands for a press of the lock
        // key.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "lock"));
        idle();
        assertCancelled();
    }

    /**
     * Boost offers the sheet (its "Not now" is BoostTest's normal boost); Enable opens the
     * accessibility settings with the guide over them; once the user switches the service on, it
     * tells the screen to boost, and the first app's details page opens.
     */
    private void enable() {
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        sheet.findViewById(R.id.btn_enable).performClick();
        idle();
        // Taking this start off the queue lets the next getNextStartedActivity see the first
        // details page.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof AccessibilityGuideDialog && guide.isShowing());
        guide.findViewById(R.id.btn_got_it).performClick();
        // Got it must dismiss the guide.
        assertFalse(guide.isShowing());

        // What MyAccessibilityService sends once it is connected.
        app.sendBroadcast(new Intent("BROADCAST_ALLOW_ACCESSIBILITY").putExtra("SHOULD_BOOST", true));
        idle();
        assertDetailsPage(APPS[0]);
    }

    private void assertCancelled() {
        // The booster must have stopped itself; destroying the controller then runs its teardown.
        assertTrue(shadowOf(booster.get()).isStoppedBySelf());
        booster.destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Neither the done screen nor a saved boost time may appear, so LAST_BOOST_TIME falls back
        // to the default 0.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(screen.isFinishing());
        assertEquals(0L, prefs().getLong(PrefKeys.LAST_BOOST_TIME, 0L));
        assertTrue(overlays().isEmpty());
    }

    private void assertDetailsPage(String packageName) {
        // Pops the next started activity, so calls must come in the order the pages open.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
        assertEquals("package:" + packageName, page.getDataString());
    }


    /** The booster's overlays among the windows on the screen. */
    private List<View> overlays() {
        // windowManager is a static field of the service, read here through its Robolectric
        // shadow.
        ShadowWindowManagerImpl windowManager = Shadow.extract(AdvancedBoosterService.windowManager);
        List<View> overlays = new ArrayList<>();
        for (View view : windowManager.getViews()) {
            // Only windows that hold the count text are booster overlays; other windows on the
            // screen are skipped.
            if (view.findViewById(R.id.txt_boosting_count) != null) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    private String overlayText(int id) {
        List<View> overlays = overlays();
        // Exactly one overlay must be showing whenever a text is read.
        assertEquals(1, overlays.size());
        return ((TextView) overlays.get(0).findViewById(id)).getText().toString();
    }

    private android.content.SharedPreferences prefs() {
        return app.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }
}
