/*
 * Shows a result screen after a cleaning or boost action, choosing its message and figures from
 * intent extras. It also keeps a capped clean count and a rate state in shared preferences, which
 * decide whether a rate prompt appears. onCreate calls initDraw, which picks the layout and rocket
 * view, updates the stored rate state, sets showRateLayout and launches a 3D rotation of the
 * rocket. When the rotation ends, its callback reads showRateLayout to decide on the rate layout
 * and plays the ad frame's show animation. onCreate then wires a game button and sends the same
 * state-change broadcast as DoneActivity.
 */
package com.zenvilor.cleanerspeedbooster.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Base.BaseToolbarActivity;
import com.zenvilor.cleanerspeedbooster.preferences.PrefKeys;
import com.zenvilor.cleanerspeedbooster.ui.AppActions;
import com.zenvilor.cleanerspeedbooster.ui.Rotate3dAnimation;
import com.zenvilor.cleanerspeedbooster.cpu.FileUtils;
import com.zenvilor.cleanerspeedbooster.cpu.Utils;

public class DoneAdsActivity extends BaseToolbarActivity {
    /**
     * Keys for the intent extras read in initDraw. The three NO_ flags are checked in a fixed
     * priority order, ahead of the two totals.
     */
    public static String EXTRA_TOTAL_SIZE_CLEANED;
    public static String EXTRA_TOTAL_PROCESS_KILLED;
    public static String EXTRA_NO_RUNNING_APP;
    public static String EXTRA_NO_JUNK_FILES;
    public static String EXTRA_NO_PROCESS;
    public String TAG;
    private ImageView imgRocket;
    /**
     * Set in initDraw and read only when the rocket rotation ends, so it has to be decided before
     * the animation starts.
     */
    boolean showRateLayout;

    static {
        EXTRA_TOTAL_SIZE_CLEANED = "TOTAL_SIZE_CLEANED";
        EXTRA_TOTAL_PROCESS_KILLED = "TOTAL_PROCESS_KILLED";
        EXTRA_NO_RUNNING_APP = "NO_RUNNING_APP";
        EXTRA_NO_JUNK_FILES = "NO_JUNK_FILES";
        EXTRA_NO_PROCESS = "NO_PROCESS";
    }

    public DoneAdsActivity() {
        this.TAG = "DoneAdsActivity";
        this.showRateLayout = false;
    }

    private void startRotateAnimation(final float fromDegrees, final float toDegrees) {
        // Both centre values are half of 70 dp converted to pixels. The 1000 ms linear animation
        // turns the rocket from fromDegrees to toDegrees.
        float width = Utils.convertDpToPixel(70.0f, getApplicationContext()) / 2.0f;
        float height = Utils.convertDpToPixel(70.0f, getApplicationContext()) / 2.0f;
        Rotate3dAnimation rotate3dAnimation = new Rotate3dAnimation(fromDegrees, toDegrees, width, height, 0.0f, true);
        rotate3dAnimation.setDuration(1000);
        // With fillAfter, the rocket keeps its final angle after the animation instead of snapping
        // back.
        rotate3dAnimation.setFillAfter(true);
        rotate3dAnimation.setInterpolator(new LinearInterpolator());
        rotate3dAnimation.setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // The rate layout appears only after the flip, while the ad frame's show animation
                // plays on every end.
                if (DoneAdsActivity.this.showRateLayout) {
                    DoneAdsActivity.this.findViewById(R.id.layout_rate).setVisibility(View.VISIBLE);
                }
                DoneAdsActivity.this.findViewById(R.id.frame_ads_center).startAnimation(AnimationUtils.loadAnimation(DoneAdsActivity.this.getApplication(), R.anim.ads_show));
            }
        });
        this.imgRocket.startAnimation(rotate3dAnimation);
    }

    public int getLayoutId() {
        return R.layout.activity_done_ads;
    }

    public void initDraw() {
        final SharedPreferences prefs = getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
        // The first true flag among noRunningApp, noJunkFiles and noProcess wins. All three use
        // layout_no_running_app and img_rocket_boosted and differ only in the label: the first
        // keeps the layout's text, and the others set "Junk Cleaned" or "Cooled".
        boolean noRunningApp = getIntent().getBooleanExtra(EXTRA_NO_RUNNING_APP, false);
        boolean noJunkFiles = getIntent().getBooleanExtra(EXTRA_NO_JUNK_FILES, false);
        boolean noProcess = getIntent().getBooleanExtra(EXTRA_NO_PROCESS, false);
        long long_extra;
        if (noRunningApp) {
            findViewById(R.id.layout_size_released).setVisibility(View.GONE);
            findViewById(R.id.layout_no_running_app).setVisibility(View.VISIBLE);
            this.imgRocket = findViewById(R.id.img_rocket_boosted);
        } else if (noJunkFiles) {
            findViewById(R.id.layout_size_released).setVisibility(View.GONE);
            findViewById(R.id.layout_no_running_app).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txt_boosted)).setText("Junk Cleaned");
            this.imgRocket = findViewById(R.id.img_rocket_boosted);
        } else if (noProcess) {
            findViewById(R.id.layout_size_released).setVisibility(View.GONE);
            findViewById(R.id.layout_no_running_app).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txt_boosted)).setText("Cooled");
            this.imgRocket = findViewById(R.id.img_rocket_boosted);
        } else {
            // With no flag set, a positive process count takes priority over the cleaned size. For
            // example, 1 shows "1" with process_unit, and 5 shows "5" with processes_unit.
            long_extra = getIntent().getLongExtra(EXTRA_TOTAL_PROCESS_KILLED, 0);
            if (long_extra > 0) {
                ((TextView) findViewById(R.id.txt_size_total)).setText("" + long_extra);
                if (long_extra == 1) {
                    ((TextView) findViewById(R.id.txt_unit_clean_total)).setText(getString(R.string.process_unit));
                } else {
                    ((TextView) findViewById(R.id.txt_unit_clean_total)).setText(getString(R.string.processes_unit));
                }
                this.imgRocket = findViewById(R.id.img_rocket);
            } else {
                // A process count of 0 or less falls through to the cleaned byte total, formatted
                // by FileUtils. A total of 0 is still displayed but skips the rate bookkeeping.
                long_extra = getIntent().getLongExtra(EXTRA_TOTAL_SIZE_CLEANED, 0);
                ((TextView) findViewById(R.id.txt_size_total)).setText(FileUtils.roundFileSize(long_extra));
                ((TextView) findViewById(R.id.txt_unit_clean_total)).setText(FileUtils.computeFileSizeUnit(long_extra));
                this.imgRocket = findViewById(R.id.img_rocket);
                // Bookkeeping runs only when bytes were cleaned and the state is not 3, the value
                // the rate button stores. long_extra is reused here to hold the clean count.
                if (long_extra > 0 && prefs.getInt(PrefKeys.KEY_RATE_STATE, 0) != 3) {
                    long_extra = prefs.getInt(PrefKeys.KEY_CLEAN_COUNT, 0);
                    // The count stops growing at 7. For example, a stored 6 becomes 7, and a
                    // stored 7 stays 7.
                    if (long_extra < 7) {
                        long_extra += 1;
                        prefs.edit().putInt(PrefKeys.KEY_CLEAN_COUNT, (int) long_extra).commit();
                    }
                    if (prefs.getInt(PrefKeys.KEY_RATE_STATE, 0) == 0) {
                        prefs.edit().putInt(PrefKeys.KEY_RATE_STATE, 1).commit();
                    }
                    // A state of 0 is moved to 1 on the first counted clean. A count reaching 3 or
                    // 6 sets the state back to 1, even if it had held another value other than 3.
                    if (long_extra == 3 || long_extra == 6) {
                        prefs.edit().putInt(PrefKeys.KEY_RATE_STATE, 1).commit();
                    }
                }
            }
        }
        final RelativeLayout relativeLayout = findViewById(R.id.admob_view_container);
        // Tapping the rate button stores state 3. That stops all later counting and hides the rate
        // layout on later result screens.
        findViewById(R.id.btn_rate_app).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                AppActions.rateUs(DoneAdsActivity.this);
                prefs.edit().putInt(PrefKeys.KEY_RATE_STATE, 3).commit();
            }
        });
        // Any state other than 3 shows the rate layout after the flip, including 0 on paths that
        // never touched the preferences.
        if (prefs.getInt(PrefKeys.KEY_RATE_STATE, 0) != 3) {
            this.showRateLayout = true;
        }
        // This animation drives the rate layout and ad reveal that follow it.
        startRotateAnimation(-90.0f, 0.0f);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initDraw runs first, so the layout views exist before the game button listener is
        // attached.
        initDraw();
        findViewById(R.id.btn2048).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                AppActions.startGame(DoneAdsActivity.this);
            }
        });
        sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", ""));
    }
}
