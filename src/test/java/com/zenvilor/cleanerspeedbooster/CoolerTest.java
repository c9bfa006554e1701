/*
 * Runs the CPU cooler with a paused Choreographer, so animations move only as pass() advances the
 * clock in 10 ms steps. The ServiceStarts shadow hands each start of the memory service straight
 * to the static memory controller, so the cooler's clean runs without the test relaying intents.
 * The single test checks the temperature format and the fading rain drops. It then checks that
 * both apps are stopped and the done screen opens, and that a second cool right after goes to the
 * done screen at once.
 */
package com.zenvilor.cleanerspeedbooster;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Activity.CPUCoolerActivity;
import com.zenvilor.cleanerspeedbooster.Activity.DoneAdsActivity;
import com.zenvilor.cleanerspeedbooster.Activity.MainActivity;
import com.zenvilor.cleanerspeedbooster.Service.CleanerMemoryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContextImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * CPU cooler from the main screen's tile: temperature, rain, running apps stopped, the done screen
 * with the count, and a second cool within the interval.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CoolerTest.ServiceStarts.class)
public class CoolerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Static because the ServiceStarts shadow, which Robolectric creates itself, can only reach
     * static state. It must be set before any screen starts the service.
     */
    private static ServiceController<CleanerMemoryService> memory;
    /**
     * The latest cooler controller, replaced on each openFromTile call and destroyed after the
     * first cool.
     */
    private ActivityController<CPUCoolerActivity> coolerScreen;

    @Test
    public void tileCoolsRunningAppsThenSecondCoolGoesStraightToDone() {
        DeviceState.phone();
        // Time passes only as the test lets it, frames included.
        ShadowChoreographer.setPaused(true);
        DeviceState.runUserApp("com.example.music", "Music", 4102, 95000);
        DeviceState.runUserApp("com.example.mail", "Mail", 4101, 180000);
        memory = DeviceState.serve(CleanerMemoryService.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        CPUCoolerActivity cooler = (CPUCoolerActivity) openFromTile(main);
        // 1,500 ms is 150 steps of 10 ms.
        pass(1500);
        // One or more digits, a dot, then exactly one digit.
        assertTrue(text(cooler, R.id.txt_cpu_temperature).matches("\\d+\\.\\d"));
        for (int id : new int[]{R.id.weather_right, R.id.weather_top}) {
            // Each rain view must draw at least one drop.
            List<Integer> alphas = drawnAlphas(cooler.findViewById(id));
            assertFalse(alphas.isEmpty());
            // Drops older than their life minus the fade-out time are fading.
            assertTrue(Collections.min(alphas) < 255);
        }

        pass(6000);
        // Mail is started second but is larger at 180,000 KB, and must be stopped before Music.
        assertEquals(Arrays.asList("com.example.mail", "com.example.music"), DeviceState.killedPackages());
        Intent done = shadowOf(app).getNextStartedActivity();
        assertEquals(DoneAdsActivity.class.getName(), done.getComponent().getClassName());
        Activity doneScreen = Robolectric.buildActivity(DoneAdsActivity.class, done).setup().get();
        // openDoneScreen adds one to the count of stopped apps.
        assertEquals("3", text(doneScreen, R.id.txt_size_total));
        coolerScreen.pause().stop().destroy();
        // Destroying the cooler must unbind the memory service.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());

        // Within the cool interval the second open finishes at once and starts the done screen
        // with the Cooled title.
        Activity again = openFromTile(main);
        Intent doneAtOnce = shadowOf(app).getNextStartedActivity();
        assertTrue(again.isFinishing());
        doneScreen = Robolectric.buildActivity(DoneAdsActivity.class, doneAtOnce).setup().get();
        assertEquals("Cooled", text(doneScreen, R.id.txt_boosted));
    }

    private Activity openFromTile(MainActivity main) {
        main.findViewById(R.id.layout_cpu_cooler).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CPUCoolerActivity.class.getName(), intent.getComponent().getClassName());
        coolerScreen = Robolectric.buildActivity(CPUCoolerActivity.class, intent).setup();
        return coolerScreen.get();
    }

    /** Lets time pass frame by frame; a paused Choreographer draws only when the clock moves. */
    private static void pass(int millis) {
        // Each 10 ms step lets the paused Choreographer deliver one frame. millis is rounded up to
        // whole steps, so 15 would run two steps (i = 0 and i = 10).
        for (int i = 0; i < millis; i += 10) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The alpha of each image the view draws. */
    private static List<Integer> drawnAlphas(View view) {
        final List<Integer> alphas = new ArrayList<>();
        // The view must already be laid out with a nonzero size, since Bitmap.createBitmap rejects
        // a zero width or height. Only drawBitmap with a Matrix is recorded; other drawing still
        // goes to the bitmap.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
                alphas.add(paint.getAlpha());
            }
        });
        return alphas;
    }

    /**
     * The system's part of startService: as on a phone, the start reaches the running memory
     * service before any bind made after it connects.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class ServiceStarts extends ShadowContextImpl {
        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            // The parent runs first, so the start is still recorded for
            // getNextStartedActivity-style queries on services.
            ComponentName name = super.startService(service);
            // Only starts of the memory service are delivered; any other start stays merely
            // recorded.
            if (CleanerMemoryService.class.getName().equals(service.getComponent().getClassName())) {
                memory.withIntent(service).startCommand(0, 1);
            }
            return name;
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
