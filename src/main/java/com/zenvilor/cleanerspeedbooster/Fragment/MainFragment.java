/*
 * Drives the home screen's memory gauge, its RAM and storage figures, and the buttons that open
 * the junk scan, boost and CPU cooler screens. onCreateView inflates the layout, sizes the gauge
 * from cached or freshly measured dimensions, and creates the home-screen shortcut once. onStart
 * then reads RAM and storage, works out a boost percentage from the memory held by running
 * third-party services, and schedules a needle sweep. onResume snaps the needle back to its start
 * angle and empties the ring. The needle angle and the boost value live in fields shared by these
 * steps, so each visit replays the sweep.
 */
package com.zenvilor.cleanerspeedbooster.Fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Activity.CPUCoolerActivity;
import com.zenvilor.cleanerspeedbooster.Activity.ChooseScanningBoostActivity;
import com.zenvilor.cleanerspeedbooster.Activity.ScanningJunkActivity;
import com.zenvilor.cleanerspeedbooster.Object.AppCleanItem;
import com.zenvilor.cleanerspeedbooster.Object.CircleProcess.ArcProcess;
import com.zenvilor.cleanerspeedbooster.Object.CircleProcess.CircleProcessUtils;
import com.zenvilor.cleanerspeedbooster.preferences.PrefKeys;
import com.zenvilor.cleanerspeedbooster.ui.AppActions;
import com.zenvilor.cleanerspeedbooster.cpu.FileUtils;
import com.zenvilor.cleanerspeedbooster.cpu.StorageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MainFragment extends Fragment {
    /**
     * Ring view whose progress follows the needle's angle during the sweep.
     */
    private ArcProcess circleProcess;
    private Timer animationTimer;
    private SharedPreferences prefs;
    private View processLayout;
    private View rootView;
    private AdView adView;
    private ImageView meterHand;
    private String TAG = "MainFragment";
    /**
     * Gauge target in percent; 70 is used only until calculateCurrentBoost replaces it in onStart.
     */
    private int currentBoost = 70;
    /**
     * Last angle the sweep reached. It starts at Float.MAX_VALUE so the first onResume reset has a
     * start value, and its zero duration makes that start invisible.
     */
    private float currentDegree = Float.MAX_VALUE;

    public MainFragment() {
    }

    /**
     * call to calculate the layout of the process view
     */
    private void calculateProcessLayoutSize() {
        Log.d(TAG, "Calling calculate process layout");
        // Measured sizes are only valid after a layout pass, so the work waits for the global
        // layout callback.
        processLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the measurement, the preference write and the
                // resizing happen once per call.
                processLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int layoutWidth = processLayout.getMeasuredWidth();
                int layoutHeight = processLayout.getMeasuredHeight();
                // Saving the size lets initDraw on later views resize at once without waiting for
                // layout.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(PrefKeys.layoutWidthKey, layoutWidth);
                editor.putInt(PrefKeys.layoutHeightKey, layoutHeight);
                editor.apply();
                fixSizeOfProcessLayout(layoutWidth, layoutHeight);
            }
        });
    }

    public void addShortCut() {
        //Adding shortcut for ChooseScanningBoostActivity
        //on Home screen
        Intent shortcutIntent = new Intent(getContext(), ChooseScanningBoostActivity.class);
        // Uses the legacy launcher install broadcast; the shortcut opens the boost chooser
        // directly.
        Intent addIntent = new Intent();
        // The "duplicate" extra set to false on the broadcast asks the launcher for no second icon.
        addIntent.putExtra("duplicate", false);
        addIntent
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Boost+");
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(getContext(),
                        R.mipmap.ic_one_tap_boost));
        addIntent
                .setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getContext().sendBroadcast(addIntent);
    }

    /**
     * Estimates how much RAM is free relative to free plus memory used by running non-system
     * services, as a percentage. Example: 1,000 MB free and 500 MB counted gives (int)(1000 / 1500
     * × 100) = 66.
     */
    public void calculateCurrentBoost(long freeRam) {
        // check if we just boost
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
        long lastBoostTime = sharedPreferences.getLong(PrefKeys.LAST_BOOST_TIME, 0);
        // BOOST_COOLDOWN_MILLIS is five minutes. A boost recorded within that window shows the
        // gauge at 100 and skips the memory scan.
        if (System.currentTimeMillis() - lastBoostTime < PrefKeys.BOOST_COOLDOWN_MILLIS) {
            Log.d("Main", "Just boost in 5 minutes");
            currentBoost = 100;
            return;
        }
        long sumUsedRam = 0;
        // get service info
        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager.getRunningServices(Integer.MAX_VALUE);
        List<AppCleanItem> listProcess = new ArrayList<>();
        AppCleanItem processClean;
        long memUsed;
        // System apps and updated system apps are skipped. If the package lookup throws
        // NameNotFoundException, the service is still counted.
        for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfos) {
            try {
                if ((getContext().getPackageManager().getApplicationInfo(serviceInfo.service.getPackageName(), 0).flags & ApplicationInfo.FLAG_SYSTEM)
                        == ApplicationInfo.FLAG_SYSTEM) {
                    continue;
                }
                if ((getContext().getPackageManager().getApplicationInfo(serviceInfo.service.getPackageName(), 0).flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)
                        != 0) {
                    continue;
                }
            } catch (PackageManager.NameNotFoundException ignore) {

            }
            // The app's own process is never counted.
            if (serviceInfo.process.equals(getContext().getPackageName())) continue;
            processClean = new AppCleanItem(serviceInfo.service.getPackageName(), serviceInfo.pid);
            // getTotalPss reports kilobytes, so multiplying by 1024 keeps the sum in bytes like
            // freeRam.
            memUsed = activityManager.getProcessMemoryInfo(new int[]{serviceInfo.pid})[0].getTotalPss() * 1024;

            // A second service whose item equals one already listed and has the same groupIndex is
            // not counted again. The first item stays in the list and the duplicate is not added.
            if (!listProcess.contains(processClean)) {
                listProcess.add(processClean);
            } else {
                AppCleanItem existingProcess = listProcess.get(listProcess.indexOf(processClean));
                if (processClean.groupIndex == existingProcess.groupIndex) continue;
            }
            sumUsedRam += memUsed;
        }
        currentBoost = (int) (freeRam / (float) (freeRam + sumUsedRam) * 100);
        Log.d(TAG, "calculate current boost finish");
    }

    /**
     * Init shortcut boost plus icon
     */
    public void createShortcut() {
        // The flag is committed synchronously before the broadcast, so later views skip the
        // shortcut even if the launcher ignores it.
        if (!prefs.getBoolean(PrefKeys.shortcutCreatedKey, false)) {
            prefs.edit().putBoolean(PrefKeys.shortcutCreatedKey, true).commit();
            addShortCut();
        }
    }

    /**
     * Every size derives from the layout width. Example: width 1000 and height 800 give a 550
     * circle, a 440 background, and a 374 × 37 needle. The needle's bottom margin is 400 − 74.4,
     * cast to 325.
     */
    public void fixSizeOfProcessLayout(int width, int height) {
        Log.d(TAG, "calling on fix size process layout: width " + width + " height " + height);

        int circleSize = (int) (width * 0.55);
        ViewGroup.LayoutParams processLayoutParams = rootView.findViewById(R.id.circle_process).getLayoutParams();
        processLayoutParams.height = circleSize;
        processLayoutParams.width = circleSize;
        rootView.findViewById(R.id.circle_process).setLayoutParams(processLayoutParams);

        ViewGroup.LayoutParams proLayoutBackGround = rootView.findViewById(R.id.imageBackgroundProcess).getLayoutParams();
        double processBackGroundSize = circleSize * 0.8;
        proLayoutBackGround.width = proLayoutBackGround.height = (int) processBackGroundSize;
        rootView.findViewById(R.id.imageBackgroundProcess).setLayoutParams(proLayoutBackGround);

        RelativeLayout.LayoutParams meteLayoutParams = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.meter_hand).getLayoutParams();
        double meterHeight = circleSize * 0.68;
        meteLayoutParams.height = (int) meterHeight;
        meteLayoutParams.width = (int) (meterHeight * 0.10);
        int margins = (int) (height / 2 - meterHeight * 0.19895704057999997);
        meteLayoutParams.setMargins(0, 0, 0, margins);
        rootView.findViewById(R.id.meter_hand).setLayoutParams(meteLayoutParams);

        // Integer division: 550 / 11 shifts the gauge down 50 px.
        processLayout.setTranslationY(circleSize / 11);
        rootView.findViewById(R.id.ll_circle_txt).setTranslationY((float) -((circleSize * 0.12)));
        // With a 440 background, the speed label moves 440 / 2 × 0.53 ≈ 116.6 px down.
        rootView.findViewById(R.id.txt_speed_booster).setTranslationY((float) (processBackGroundSize / 2 * 0.53));
        Log.d(TAG, "Done fix size process layout");
    }

    /**
     * Refresh process size from SharedPreferences
     * calll another function to calculate layout with sharedPreferences
     * if sharedPreferece do not contain valid width and height --> call calulate process layouut size
     */
    public void initDraw() {
        SharedPreferences prefs;
        // processLayout must be assigned before either branch, because calculateProcessLayoutSize
        // and fixSizeOfProcessLayout both use it.
        processLayout = rootView.findViewById(R.id.layout_process_hand);
        prefs = this.prefs;
        if (prefs.contains(PrefKeys.layoutWidthKey)) {
            int width = prefs.getInt(PrefKeys.layoutWidthKey, 0);
            int height = prefs.getInt(PrefKeys.layoutHeightKey, 0);
            // A stored zero in either dimension means the earlier measurement was unusable, so the
            // size is measured again.
            if (width != 0 && height != 0) {
                fixSizeOfProcessLayout(width, height);
            } else {
                calculateProcessLayoutSize();
            }
        } else {
            calculateProcessLayoutSize();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "calling on create view");
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        circleProcess = rootView.findViewById(R.id.circle_process);
        meterHand = rootView.findViewById(R.id.meter_hand);
        // Sets the app-wide default font for Calligraphy each time the view is created.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/UTM Avo.ttf")
                .setFontAttrId(R.attr.fontPath).build());
        // prefs must be set before initDraw and createShortcut, which both read it.
        prefs = getContext().getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
        rootView.findViewById(R.id.layout_clean_junk_files).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ScanningJunkActivity.class));
            }
        });
        rootView.findViewById(R.id.layout_booster_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ChooseScanningBoostActivity.class));
            }
        });
        rootView.findViewById(R.id.layout_cpu_cooler).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CPUCoolerActivity.class));
            }
        });

        initDraw();
        createShortcut();
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
        // Stops the sweep timer if its task has not yet fired.
        animationTimer.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // The ring and the needle are reset on resume so the next sweep starts from empty.
        circleProcess.setProgress(0);
        // With zero duration and fill-after, the needle jumps straight to −126.5°, the angle the
        // sweep starts from. The pivot sits at half the view's width and about 80% of its height,
        // matching the sweep. Because onResume runs right after onStart, this reset lands before
        // the sweep, which is delayed by 50 ms.
        RotateAnimation rotateAnimation = new RotateAnimation(currentDegree, -126.5f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.801043f);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setFillEnabled(true);
        rotateAnimation.setDuration(0);
        meterHand.startAnimation(rotateAnimation);
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshStats();
    }

    private void refreshStats() {
        // Rate state 1 shows the dialog once and then moves the state to 2, so it is not shown
        // again.
        if (prefs.getInt(PrefKeys.KEY_RATE_STATE, 0) == 1) {
            AppActions.showRateDialog(getActivity());
            prefs.edit().putInt(PrefKeys.KEY_RATE_STATE, 2).commit();
        }
        long freeRam = FileUtils.getFreeRAM(getContext());
        long totalRam = FileUtils.getTotalRAM(getContext());
        Log.d(TAG, "Set text in main fragment");
        ((TextView) rootView.findViewById(R.id.txt_free_ram)).setText(FileUtils.convertFileSizeInReduceUnit(freeRam));
        ((TextView) rootView.findViewById(R.id.txt_total_ram)).setText(FileUtils.convertFileSizeInReduceUnit(totalRam));
        ((TextView) rootView.findViewById(R.id.percent_ram_usage)).setText(((int) ((1 - (float) freeRam / totalRam) * 100)) + "");

        long storageFree;
        long storageTotal;
        // When getSDCardTotal reports a non-zero size, SD card and system space are added
        // together; otherwise only system space is shown.
        if (StorageInfo.getSDCardTotal(getContext()) != 0) {
            storageFree = StorageInfo.getSDCardFree(getContext()) + StorageInfo.getSystemSpaceFree(getContext());
            storageTotal = StorageInfo.getSDCardTotal(getContext()) + StorageInfo.getSystemSpaceTotal(getContext());
        } else {
            storageFree = StorageInfo.getSystemSpaceFree(getContext());
            storageTotal = StorageInfo.getSystemSpaceTotal(getContext());
        }
        double storageUsage = storageTotal - storageFree;

        ((TextView) rootView.findViewById(R.id.txt_storage_free)).setText(FileUtils.convertFileSizeInReduceUnit(storageFree));
        ((TextView) rootView.findViewById(R.id.txt_storage_total)).setText(FileUtils.convertFileSizeInReduceUnit(storageTotal));
        ((TextView) rootView.findViewById(R.id.txt_percent_storage_usage)).setText(((int) (storageUsage / storageTotal * 100)) + "");
        // The boost must be computed before the sweep, since startAnimationProgress reads
        // currentBoost for its end angle.
        calculateCurrentBoost(freeRam);
        startAnimationProgress();
    }


    /**
     * A new Timer is made on each call because a cancelled Timer cannot schedule again.
     */
    public void startAnimationProgress() {
        animationTimer = null;
        animationTimer = new Timer();
        // CircleProcessUtils converts the boost percentage into the needle's end angle.
        final float max = CircleProcessUtils.toDegreePercent(currentBoost);
        final RotateAnimation rotateAnimation = new RotateAnimation(-126.5f, max, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.801043f) {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // Tracks the needle's angle linearly in interpolated time from −126.5° to max.
                // Example: max 50° at time 0.5 gives −126.5 + 0.5 × 176.5 = −38.25°.
                currentDegree = (max - -126.5f) * interpolatedTime + -126.5f;
                Log.d("currentDegreeAgemur", currentDegree + " : " + CircleProcessUtils.toPercentFromDegrees(currentDegree) + "    max: " + currentBoost);
                super.applyTransformation(interpolatedTime, t);
                int percentAnimation = Math.round(CircleProcessUtils.toPercentFromDegrees(currentDegree));
                // The angle is turned back into a percentage for the ring and capped at 100.
                circleProcess.setProgress(percentAnimation > 100 ? 100 : percentAnimation);
            }
        };
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setFillEnabled(true);
        rotateAnimation.setInterpolator(new FastOutSlowInInterpolator());
        // The eased sweep runs for three seconds and holds its final angle afterwards.
        rotateAnimation.setDuration(3000);
        try {
            // The task runs once, after 50 ms, and the UI runnable then cancels the timer.
            animationTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Timer tasks run off the main thread, so starting the animation is posted
                        // to the UI thread. An exception here, such as one when getActivity
                        // returns null, is dropped and the sweep is skipped.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                meterHand.startAnimation(rotateAnimation);
                                animationTimer.cancel();
                            }
                        });
                    } catch (Exception e) {

                    }
                }
            }, 50);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
