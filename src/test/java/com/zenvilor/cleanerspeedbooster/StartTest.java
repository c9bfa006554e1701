/*
 * Checks the app's start. The launch intent must name the splash screen, which starts the main
 * screen exactly once, and after DeviceState.phone() the main screen shows set RAM and storage
 * figures. Recreating the main screen must restore a single main fragment. Two main screens in a
 * row must send a single install-shortcut broadcast.
 */
package com.zenvilor.cleanerspeedbooster;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Activity.ChooseScanningBoostActivity;
import com.zenvilor.cleanerspeedbooster.Activity.MainActivity;
import com.zenvilor.cleanerspeedbooster.Activity.SplashScreenActivity;
import com.zenvilor.cleanerspeedbooster.Fragment.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainScreenOnceWithRamAndStorage() {
        DeviceState.phone();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // Running the due main-looper tasks lets the splash screen start its successor, and the
        // null check below proves it started no second screen.
        shadowOf(getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        shadowOf(getMainLooper()).idle();
        // Figures have one decimal, a G unit and a trailing space. Used over total is (4.0 − 1.5)
        // / 4.0 = 62.5% for RAM and (32.0 − 12.0) / 32.0 = 62.5% for storage, both shown as 62.
        assertEquals("1.5 G ", text(main, R.id.txt_free_ram));
        assertEquals("4.0 G ", text(main, R.id.txt_total_ram));
        assertEquals("62", text(main, R.id.percent_ram_usage));
        assertEquals("12.0 G ", text(main, R.id.txt_storage_free));
        assertEquals("32.0 G ", text(main, R.id.txt_storage_total));
        assertEquals("62", text(main, R.id.txt_percent_storage_usage));

        // Recreated, as after a rotation, it shows the one main fragment it restores.
        int mainFragments = 0;
        // Counts MainFragment instances after the recreate; a count of one means the restored
        // fragment was not joined by a newly added one.
        for (Fragment fragment : controller.recreate().get().getSupportFragmentManager().getFragments()) {
            mainFragments += fragment instanceof MainFragment ? 1 : 0;
        }
        assertEquals(1, mainFragments);
    }

    @Test
    public void mainScreenAsksForTheBoostShortcutOnce() {
        DeviceState.phone();
        // The second main screen must not repeat the request, so whatever marks it as done has to
        // outlive the first screen instance.
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(MainActivity.class).setup();
        List<Intent> shortcuts = new ArrayList<>();
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(broadcast.getAction())) {
                shortcuts.add(broadcast);
            }
        }
        assertEquals(1, shortcuts.size());
        // The shortcut must open the boost choice screen, read from the broadcast's
        // EXTRA_SHORTCUT_INTENT.
        Intent target = shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(ChooseScanningBoostActivity.class.getName(), target.getComponent().getClassName());
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
