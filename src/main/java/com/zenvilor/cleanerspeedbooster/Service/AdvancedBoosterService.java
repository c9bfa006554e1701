/*
 * Runs a boost pass behind a full-screen overlay. A client binds through LocalBinder and calls
 * startAdvancedBoost with a list of apps and an activity. The service then opens each app's system
 * details screen in turn, and each BROADCAST_ACCESSIBILITY broadcast moves it to the next app and
 * updates the overlay's progress. A timeout runnable, re-armed at every step, stops the service if
 * no broadcast arrives in time. The close button, back broadcast, home interrupt and timeout set
 * the static active flag to false, so onDestroy skips recording the boost time and completing the
 * ad; otherwise the ad callbacks lead on to DoneAdsActivity.
 */
package com.zenvilor.cleanerspeedbooster.Service;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Activity.DoneAdsActivity;
import com.zenvilor.cleanerspeedbooster.Object.AppCleanItem;
import com.zenvilor.cleanerspeedbooster.cpu.AdHelper;
import com.zenvilor.cleanerspeedbooster.cpu.FileUtils;
import com.zenvilor.cleanerspeedbooster.cpu.Utils;
import com.zenvilor.cleanerspeedbooster.model.HomeKeyWatcher;
import com.zenvilor.cleanerspeedbooster.preferences.PrefKeys;

import java.util.ArrayList;
import java.util.List;

public class AdvancedBoosterService extends Service implements AdHelper.AdListener {

    /**
     * Static and shared with other classes; false marks an interrupted run, and onDestroy reads it
     * to decide whether to save the boost time and call adManager.completed.
     */
    public static boolean active = true;
    /**
     * Guards against adding the overlay to the window manager twice; onCreate and resetState clear
     * it.
     */
    public static boolean viewAdded;
    public static boolean boosting;
    /**
     * Milliseconds onDestroy waits before removing the overlay; interrupt paths raise it to 1400
     * or 1500, while start and reset put it back to 400.
     */
    public static int removeDelay = 400;
    public static WindowManager windowManager;
    /**
     * Set by startAdvancedBoost; finished by the close, back, interrupt and timeout paths, and
     * used to launch the done screen.
     */
    public static Activity activity;
    public static String TAG = "AdvancedBoosterService";
    AdHelper adManager;
    /**
     * Longest wait, in milliseconds, for the next accessibility broadcast before timeoutRunnable
     * stops the service.
     */
    private int timeoutMillis = 10000;
    private View boostingView;
    private WindowManager.LayoutParams layoutParams;
    private LayoutInflater inflater;
    private TextView countText, percentText;
    private ProgressBar progressBar;
    /**
     * Six icon slots filled in setupViews; startAdvancedBoost shows the icons of at most the first
     * six apps.
     */
    private ArrayList<ImageView> appIcons = new ArrayList<>();
    /**
     * totalCount is the size of the app list; currentIndex is the position of the app whose
     * details screen was opened last.
     */
    private int totalCount, currentIndex;
    private List<AppCleanItem> appList;
    private HomeKeyWatcher homeKeyWatcher;
    private Handler handler;
    private IBinder binder = new LocalBinder();

    /**
     * Class binder. Used to operate with local service
     */
    public class LocalBinder extends Binder {
        public AdvancedBoosterService getService() {
            // Return this instance so clients can call public methods
            return AdvancedBoosterService.this;
        }
    }

    /**
     * Called from onCreate, onBind and onStartCommand, but only the first call creates the helper;
     * it uses the static activity as context when one is set, otherwise the service.
     */
    private void initAdManager() {
        if (adManager == null) {
            adManager = new AdHelper((activity != null) ? activity : this, this);
        }
    }

    /**
     * Needs boostingView to be inflated first, so onCreate calls it after inflating; it also wires
     * the close button and starts the spinner.
     */
    private void setupViews() {
        ImageView close = boostingView.findViewById(R.id.img_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "X pressed");
                sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", "CLOSE_SETTING"));
                // With active false, onDestroy skips the ad completion, and the longer removeDelay
                // keeps the overlay up for 1500 ms.
                active = false;
                removeDelay = 1500;
                try {
                    activity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stops the service 400 ms later and drops the pending timeout so it cannot fire
                // after the stop.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AdvancedBoosterService.this.stopSelf();
                        handler.removeCallbacks(timeoutRunnable);
                    }
                }, 400);

            }
        });
        countText = boostingView.findViewById(R.id.txt_boosting_count);
        percentText = boostingView.findViewById(R.id.txt_percent_boosting);
        progressBar = boostingView.findViewById(R.id.progress_boosting);
        appIcons.add((ImageView) boostingView.findViewById(R.id.img_app_1));
        appIcons.add((ImageView) boostingView.findViewById(R.id.img_app_2));
        appIcons.add((ImageView) boostingView.findViewById(R.id.img_app_3));
        appIcons.add((ImageView) boostingView.findViewById(R.id.img_app_4));
        appIcons.add((ImageView) boostingView.findViewById(R.id.img_app_5));
        appIcons.add((ImageView) boostingView.findViewById(R.id.img_app_6));
        // Spins the circle one full turn every 1200 ms around its own centre, at a constant speed,
        // with no end.
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1200);
        animation.setRepeatCount(Animation.INFINITE);
        ImageView circleBoosting = boostingView.findViewById(R.id.img_circle_boosting);
        circleBoosting.startAnimation(animation);

    }

    /**
     * Puts every flag and counter back to its starting value; appList becomes empty rather than
     * null, so the receivers can call size() before any boost has started.
     */
    private void resetState() {
        boosting = false;
        active = true;
        viewAdded = false;
        appList = new ArrayList<>();
        currentIndex = 0;
        totalCount = 0;
        removeDelay = 400;
        timeoutMillis = 10000;
    }

    /**
     * On the app details action call back
     */
    private BroadcastReceiver accessibilityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The index moves forward before the check, so each broadcast means the previous app
            // is done. With 3 apps: the first broadcast opens index 1 at 33% and shows 2/3, the
            // second opens index 2 at 66% and shows 3/3, and the third reaches index 3 and takes
            // the else branch.
            currentIndex++;
            if (appList.size() > currentIndex && appList.size() != 0 ) {
                Log.d(TAG, "Perform action detail " + currentIndex + " " + appList.get(currentIndex).getPackageName());
                startActivity(Utils.AppDetailsIntent(appList.get(currentIndex).getPackageName()));
                // The float quotient is truncated by the int cast, so 2 of 3 gives 66, not 67.
                int percent = (int) (((float) currentIndex / (float) totalCount) * 100);
                if ((currentIndex + 1) > totalCount) {
                    countText.setText("Boosting " + totalCount + "/" + totalCount + "...");
                } else {
                    countText.setText("Boosting " + (currentIndex + 1) + "/" + totalCount + "...");
                }
                percentText.setText("" + percent);
                Utils.setProgressSmooth(percent, progressBar, 800);
                // Re-arming the timeout on every step gives each app's screen its own full
                // timeoutMillis window.
                handler.removeCallbacks(timeoutRunnable);
                handler.postDelayed(timeoutRunnable, timeoutMillis);
            } else {
                Log.d(TAG, "applications running is empty");
                countText.setText("Boosting " + totalCount + "/" + totalCount + "...");
                percentText.setText("100");
                Utils.setProgressSmooth(100, progressBar, 800);
                sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", "CLOSE_SETTING"));
                boosting = false;
                handler.removeCallbacks(timeoutRunnable);
            }
        }
    };

    /**
     * Call back on the back broadcast
     */
    private BroadcastReceiver backTapReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Back tap recognize");
            removeDelay = 1400;
            active = false;

            sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", "CLOSE_SETTING"));

            if (appList.size() != 0) {
                if(currentIndex >= appList.size()) {
                    startActivity(Utils.AppDetailsIntent(appList.get(appList.size() - 1).getPackageName()));
                } else {
                    startActivity(Utils.AppDetailsIntent(appList.get(currentIndex).getPackageName()));
                }
            }

            activity.finish();

            AdvancedBoosterService.this.stopSelf();
            handler.removeCallbacks(timeoutRunnable);
        }
    };

    /**
     * Fires when no accessibility broadcast arrives within timeoutMillis; it sends an empty STATE,
     * finishes the activity if there is one, and stops the service as an interrupted run.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "stop service in call back time out");
            try {
                Answers.getInstance().logCustom(new CustomEvent("Boost & Clean Advanced").putCustomAttribute("Boost Device", "Stop service call back time out"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            active = false;

            sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", ""));

            if (activity != null) {
                activity.finish();
            }
            AdvancedBoosterService.this.stopSelf();
        }
    };

    /**
     * Show done activity
     */
    private void showDoneAds() {
        Intent openAds = new Intent(getApplicationContext(), DoneAdsActivity.class);
        adManager.totalSizeCleaned += 1;
        openAds.putExtra(DoneAdsActivity.EXTRA_TOTAL_SIZE_CLEANED, adManager.totalSizeCleaned);
        activity.startActivity(openAds);
        activity.finish();
    }

    /*------------------------------ Ad listener */
    @Override
    public void ADIsClosed() {
        // The done screen opens only after completed() has been called in onDestroy, not when an
        // ad closes mid-run.
        if (adManager.isCompleted) {
            showDoneAds();
        }
    }

    @Override
    public void ADLoaded() {
        // An ad that loads before the run completes is not shown here; it is shown only once the
        // helper reports completion.
        if (adManager.isCompleted) {
            adManager.showAd();
        }
    }

    /**
     * Register a receiver that only accepts broadcasts sent from within this app
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // On API 33 and higher, the receiver is registered as not exported. Older
        // versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Does the same add-once step that startAdvancedBoost performs inline.
     */
    public void addViewInWindowManager() {
        if (viewAdded == false) {
            windowManager.addView(boostingView, layoutParams);
            viewAdded = true;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        initAdManager();
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initAdManager();
        Log.d(TAG, "register service advanced boost");
        // register receiver of broadcast from accessibility service
        registerAppReceiver(accessibilityReceiver, new IntentFilter("BROADCAST_ACCESSIBILITY"));
        // Both receivers live from onCreate until onDestroy unregisters them, and they accept only
        // broadcasts sent from within this app.
        registerAppReceiver(backTapReceiver, new IntentFilter("BROADCAST_BACK"));

        // These are static, so they are reset here in case a previous instance left them set.
        viewAdded = false;
        boosting = false;
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From Android O on, an app's overlay may only use the application overlay type.
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else {

            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }
        // With MATCH_PARENT in both directions, the overlay covers the screen and is anchored at
        // the top.
        layoutParams.gravity = Gravity.TOP;
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with no parent; its size and type come from layoutParams when it is
        // added to the window manager.
        boostingView = inflater.inflate(R.layout.service_boosting_advanced, null);

        // resetState must run before setupViews and startAdvancedBoost, because the receivers and
        // the start code read appList and the counters.
        resetState();
        setupViews();
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        // Removes the timeout first so it cannot call stopSelf or finish the activity after
        // destruction.
        handler.removeCallbacks(timeoutRunnable);
        unregisterReceiver(accessibilityReceiver);
        unregisterReceiver(backTapReceiver);
        if (homeKeyWatcher != null) {
            homeKeyWatcher.stopWatch();
        }
        try {
            if (boostingView != null) {
                if (active) {
                    if (appList != null && appList.size() > 0) {
                        SharedPreferences prefs = getApplicationContext().getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
                        // commit writes synchronously, so the time is saved before the service is
                        // gone; it is saved only for a run that was not interrupted and had at
                        // least one app.
                        prefs.edit().putLong(PrefKeys.LAST_BOOST_TIME, System.currentTimeMillis()).commit();
                    }
                    // With no ad to wait for, the done screen opens at once; otherwise it follows
                    // the ad, which shows now or once it has loaded, so activity is kept for it.
                    adManager.completed();
                }

                boosting = false;
                // The overlay stays up for removeDelay ms after destruction; the exception is
                // swallowed for the case where the view was never added.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "remove view in service");
                        try {
                            windowManager.removeView(boostingView);
                        } catch (Exception e) {
                        }
                    }
                }, removeDelay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initAdManager();
        return Service.START_STICKY;
    }

    /**
     * onCreate must have run first, because this method uses the views, handler and window manager
     * set up there; the activity is stored statically for the other exit paths.
     */
    public void startAdvancedBoost(final List<AppCleanItem> packages, final Activity _activity) {
        activity = _activity;
        boosting = true;
        active = true;
        removeDelay = 400;
        try {
            Answers.getInstance().logCustom(new CustomEvent("Boost & Clean Advanced").putCustomAttribute("Boost Device", "Start boost"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A home press sends BROADCAST_BACK_TAP and a long press sends BROADCAST_MULTI_BACK_TAP;
        // neither is the BROADCAST_BACK action this service registers for.
        homeKeyWatcher = new HomeKeyWatcher(this);
        homeKeyWatcher.setOnHomePressedListener(new HomeKeyWatcher.HomePressListener() {
            @Override
            public void onHomePressed() {
                Log.d(TAG, "Home pressed");
                sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", ""));
                sendBroadcast(new Intent().setAction("BROADCAST_BACK_TAP"));
            }

            @Override
            public void onHomeLongPressed() {
                Log.d(TAG, "Long home pressed");
                removeDelay = 1400;
                sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", ""));
                sendBroadcast(new Intent().setAction("BROADCAST_MULTI_BACK_TAP"));
            }

            @Override
            public void onInterruptPressed() {
                // An interrupt ends the run like the close button does, but it finishes the
                // activity passed to this call and stops at once.
                active = false;
                _activity.finish();
                handler.removeCallbacks(timeoutRunnable);
                stopSelf();
            }
        });
        homeKeyWatcher.startWatch();
        Log.d(TAG, "send intent to start accessibility service");
        // Starts the accessibility service and sets the shared state to FORCE_STOP before the
        // first details screen opens.
        startService(new Intent(AdvancedBoosterService.this, MyAccessibilityService.class));
        sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", "FORCE_STOP"));
        appList = packages;
        // The total adds onto any value already in adManager, so it grows across runs that reuse
        // the same helper.
        for (AppCleanItem item : appList) {
            adManager.totalSizeCleaned += item.getCleanSize();
        }
        totalCount = appList.size();
        currentIndex = 0;
        // Stops after index 5 so it never goes past the six icon slots; with 8 apps only indexes 0
        // to 5 are filled.
        for (int i = 0; i < totalCount; i++) {
            appIcons.get(i).setVisibility(View.VISIBLE);
            appIcons.get(i).setImageDrawable(FileUtils.getIconFromPackage(appList.get(i).getPackageName(), this));
            if (i == 5) {
                break;
            }
        }
        // The count starts at 1 of N; with an empty list it reads 1/0 just before the service
        // stops.
        countText.setText("Boosting " + (currentIndex + 1) + "/" + totalCount + "...");
        percentText.setText("0");
        Utils.setProgressSmooth(0, progressBar, 800);
        if (AdvancedBoosterService.viewAdded == false) {
            AdvancedBoosterService.windowManager.addView(boostingView, layoutParams);
            AdvancedBoosterService.viewAdded = true;
        }

        // An empty list stops the service with active still true, so onDestroy still completes the
        // ad but does not save the boost time.
        if (packages.size() == 0) {
            sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", ""));
            stopSelf();
        } else {
            Log.d(TAG, "Perform action detail " + currentIndex + " " + packages.get(currentIndex).getPackageName());
            startActivity(Utils.AppDetailsIntent(packages.get(currentIndex).getPackageName()));
            // Arms the first timeout; the accessibility receiver re-arms it at each later step.
            handler.postDelayed(timeoutRunnable, timeoutMillis);
        }
    }

}
