/*
 * Walks the app's screens from its launch intent under Robolectric's native graphics. Two running
 * user apps with memory figures are set up first. Each screen is built from the intent the
 * previous one started, given time to settle, drawn to a numbered PNG, and its visible texts are
 * printed. The walk stops after six screens or when a screen starts nothing; if it ends on the
 * main screen, the drawer is opened and shot as well.
 */
package com.zenvilor.cleanerspeedbooster;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a launcher does (the manifest's LAUNCHER activity, the application the
 * manifest names) on a phone-like device, follows the screens it opens, and for each one writes
 * target/screens/NN-Screen.png and prints the texts it shows. It is not part of the test run:
 * mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    /**
     * The output folder is relative to the working directory, and shots numbers the images so they
     * sort in visiting order.
     */
    private final File screens = new File("target/screens");
    private int shots;

    @Test
    public void launch() throws Exception {
        DeviceState.phone();
        DeviceState.runUserApp("com.example.mail", "Mail", 4101, 180000);
        DeviceState.runUserApp("com.example.music", "Music", 4102, 95000);
        screens.mkdirs();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        // The walk is capped at six shots, so screens that keep starting each other still end the
        // loop.
        while (intent != null && shots < 6) {
            // The class comes from the started intent's component, so only explicit intents can be
            // followed; an implicit one would leave getComponent null.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            settle();
            show(activity, screen.getSimpleName());
            // Null when the screen started nothing, which ends the walk.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // Runs once after the walk, so the drawer shot takes the number after the last screen's.
        if (activity instanceof MainActivity) {
            ((DrawerLayout) activity.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START);
            settle();
            show(activity, "MainActivity-drawer");
        }
    }

    /** Runs the main looper and lets timers and animations of the screen play out. */
    private void settle() throws InterruptedException {
        // Ten rounds of 50 ms real sleep and 500 ms of looper time give five seconds of virtual
        // time for timers and animations.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    private void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. The qualifiers give a 720 by 1280 pixel
        // screen (360 by 640 dp at xhdpi's factor of two), and createBitmap throws if a side is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The counter is raised before use, so the first file is 01-Name.png.
        File file = new File(screens, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (" + file + ")");
        printTexts(root);
    }

    private void printTexts(View view) {
        // Views not shown are skipped along with their children, so only visible texts print.
        // Buttons print too, since they are TextViews.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
