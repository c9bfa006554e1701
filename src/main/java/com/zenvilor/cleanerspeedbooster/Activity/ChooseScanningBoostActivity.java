/*
 * Scans running apps through a bound memory service, lists them as one expandable group in a
 * RecyclerView, lets the user tick, untick or whitelist entries through EventBus events, and then
 * stops the chosen apps either through an accessibility-driven advanced service or the normal
 * clean service. onCreate either jumps to the done screen while the boost cooldown lasts or binds
 * the scan connection. The scan callbacks add up the suggested size, and on completion the list is
 * sorted, given icons and drawn. The clean button runs startBoost, which picks the ticked apps and
 * a cleaning path. The clean callbacks remove rows and move the progress bar, then hand the
 * cleaned size to the ad helper, whose close callback opens the done screen. scannedApps,
 * scanResult and boostItems hold the same data and are re-linked after every change.
 */
package com.zenvilor.cleanerspeedbooster.Activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Base.BaseChooseScanningActivity;
import com.zenvilor.cleanerspeedbooster.Object.AppCleanItem;
import com.zenvilor.cleanerspeedbooster.Object.AppInfo;
import com.zenvilor.cleanerspeedbooster.Object.CleanKindGroup;
import com.zenvilor.cleanerspeedbooster.Service.AdvancedBoosterService;
import com.zenvilor.cleanerspeedbooster.Service.CleanerMemoryService;
import com.zenvilor.cleanerspeedbooster.adapter.AdsExpandableAdapter;
import com.zenvilor.cleanerspeedbooster.database.WhiteListDatabase;
import com.zenvilor.cleanerspeedbooster.cpu.AdHelper;
import com.zenvilor.cleanerspeedbooster.cpu.AppListFilter;
import com.zenvilor.cleanerspeedbooster.cpu.FileUtils;
import com.zenvilor.cleanerspeedbooster.cpu.Utils;
import com.zenvilor.cleanerspeedbooster.dialog.AccessibilityGuideDialog;
import com.zenvilor.cleanerspeedbooster.model.CheckedScanItem;
import com.zenvilor.cleanerspeedbooster.model.PackagePosition;
import com.zenvilor.cleanerspeedbooster.model.ScanItem;
import com.zenvilor.cleanerspeedbooster.preferences.PrefKeys;
import com.zenvilor.cleanerspeedbooster.ui.ScanUiHelper;
import com.zenvilor.cleanerspeedbooster.model.ClickState;
import android.support.v7.widget.DefaultItemAnimator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives scan and clean progress as the memory service's listener and ad events as the ad
 * helper's listener. The adapter only ever holds one group, so every notify call below uses parent
 * index 0.
 */
public class ChooseScanningBoostActivity extends BaseChooseScanningActivity implements CleanerMemoryService.ScanListener,
        CleanerMemoryService.CleanListener, AdHelper.AdListener {

    public static String TAG = "ChooseScanBoostActivity";

    private WhiteListDatabase whiteListManager;

    /**
     * Working list behind the single group. It is replaced on scan completion by the filtered list
     * and again by the list that comes back with icons, so scanResult must be re-pointed with
     * setAppScans after each replacement.
     */
    private ArrayList<AppCleanItem> scannedApps;
    private CleanKindGroup scanResult;
    private AdsExpandableAdapter adapter;
    /**
     * One-element list wrapping scanResult. It is rebuilt with Arrays.asList after each change and
     * passed to the adapter in initDraw, so it is null until the scan completes.
     */
    private List<CleanKindGroup> boostItems;
    private boolean canBind = true;
    /**
     * True from onScanMemoryStarted until onScanMemoryCompleted; onBackPressed reads it.
     */
    private boolean isScanBound = false;
    /**
     * Set when either clean path starts and cleared on clean completion or when the advanced
     * service disconnects.
     */
    private boolean isCleanBound = false;
    /**
     * Set only in boostNormal, the one place cleanConnection is bound, so onDestroy unbinds
     * cleanConnection only when this is true.
     */
    private boolean useCleanConnection = false;
    /**
     * Sum of the ticked rows' sizes, recomputed by changeTextSizeChoosingTotal and handed to the
     * ad helper as the cleaned size.
     */
    private long totalCleanSize;
    /**
     * Starts at zero for each activity instance and grows with every positive size reported during
     * the scan.
     */
    private long totalSuggestedSize;
    private CleanerMemoryService memoryService;
    private AdvancedBoosterService advancedBoosterService;
    private RecyclerView recyclerView;
    private SharedPreferences prefs = null;
    /**
     * Built fresh by each startBoost call from the ticked rows; its size is the denominator of the
     * cleaning progress.
     */
    private ArrayList<AppCleanItem> appsToClean;
    private int adPosition = 0;
    private boolean isAdAdded = false;
    private boolean iconsReady = false;
    /**
     * Created on the first onResume and reloaded on later ones, so it is still null during
     * onCreate.
     */
    AdHelper adManager;

    public ChooseScanningBoostActivity() {
        scannedApps = new ArrayList<>();
        // Builds the group around the still-empty list so scanResult exists before any scan or
        // event callback.
        scanResult = new CleanKindGroup(0L, true, scannedApps, 4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Calling on create");
        super.onCreate(savedInstanceState);
        // Analytics errors are caught and printed so a logging failure cannot stop the screen from
        // opening.
        try{
            Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Boost Device")
                    .putCustomAttribute("Boost Phone", Integer.valueOf(2)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        prefs = getApplicationContext().getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
        // A missing timestamp defaults to 0, which makes the elapsed time huge, so a first launch
        // always scans.
        long lastBoostTime = prefs.getLong(PrefKeys.LAST_BOOST_TIME, 0L);
        long millisSpend = System.currentTimeMillis() - lastBoostTime;
        // Example: after a boost at time T, reopening at T plus the cooldown minus 1 ms skips the
        // scan, while reopening at exactly T plus the cooldown scans again.
        if (millisSpend < PrefKeys.BOOST_COOLDOWN_MILLIS) {
            Log.d(TAG, "Just boost in 5 minutes");
            canBind = false;
            // adManager is still null here because it is only created in onResume, so the done
            // screen gets the no-running-app flag.
            openDoneScreen();
        } else {
            // Binds through the application context, which is why onDestroy also unbinds through
            // getApplication. The scan itself starts once the connection reports in.
            getApplication().bindService(new Intent(this, CleanerMemoryService.class), scanConnection, Context.BIND_AUTO_CREATE);

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_scanning_boost;
    }

    @Subscribe
    public void onAppScanAdsCloseEvent(ClickState adsMessage) {
        // Only a close click removes the inserted row at adPosition; afterwards the position and
        // flag are reset so startBoost no longer skips an index.
        if(adsMessage.isClickedClose()) {
            scannedApps.remove(adPosition);
            scanResult.setAppScans(scannedApps);
            boostItems = Arrays.asList(scanResult);
            adapter.notifyChildItemRemoved(0, adPosition);
            adapter.notifyDataSetChanged();
            adPosition = 0;
            isAdAdded = false;
        }
    }

    @Subscribe
    public void onAppScanCheckboxEvent(ScanItem checkboxMessage) {
        // The event's position is one more than the list index, so event position 3 maps to
        // scannedApps index 2.
        int position = checkboxMessage.getPosition() - 1;
        if (checkboxMessage.isCheck()) {
            ScanUiHelper.checkItem(scannedApps, position, scanResult);

        } else {
            ScanUiHelper.uncheckItemBoost(scannedApps, position, scanResult, getApplicationContext());
        }
        // Redraws the changed row and the group row, so the group's aggregate display follows the
        // single change.
        adapter.notifyChildItemChanged(0, position);
        adapter.notifyParentItemChanged(0);
        boostItems = Arrays.asList(scanResult);
        changeTextSizeChoosingTotal();
    }

    @Subscribe
    public void onAddWhiteListEvent(PackagePosition packagePosition) {
        String packageName = packagePosition.getPackageName();
        // A package already on the whitelist is ignored, so a repeated event changes nothing.
        if (!whiteListManager.isIn(packageName)) {
            Log.d(TAG, packageName + " add to white list, position: " + packagePosition.getPosition());
            AppInfo app = new AppInfo(packageName);
            whiteListManager.insertApp(app);
            int position = packagePosition.getPosition() - 1;
            // Unticks the row while the index still points at this app; removing it first would
            // shift the next app into that index.
            ScanUiHelper.uncheckItemBoost(scannedApps, position, scanResult, getApplicationContext());
            scannedApps.remove(position);
            scanResult.setAppScans(scannedApps);
            boostItems = Arrays.asList(scanResult);
            adapter.notifyChildItemRemoved(0, position);
            adapter.notifyParentItemChanged(0);
            // The whitelisted app leaves the list, so both the suggested total and the chosen
            // total are redrawn.
            ScanUiHelper.changeTextSizeSuggestedBoost(this, boostItems);
            changeTextSizeChoosingTotal();
        }
    }

    /**
     * Unlike the other handlers this one is delivered on the main thread, which the loop of
     * adapter notifications below relies on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppScanKindCheckboxEvent(CheckedScanItem scanItem) {
        if (scanItem.isChecked()) {
            ScanUiHelper.checkList(scannedApps, scanResult);
        } else {
            ScanUiHelper.unCheckList(scannedApps, scanResult);
        }
        // Notifies each row one by one because checkList and unCheckList may change every row's
        // tick state.
        for (int i = 0 ; i < scanResult.getAppScans().size() ; i++) {
            adapter.notifyChildItemChanged(0, i);
        }
        adapter.notifyParentItemChanged(0);
        boostItems = Arrays.asList(scanResult);
        changeTextSizeChoosingTotal();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop pairs the two calls, so UI events are only
        // handled while the screen is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    // connect service to get running apps
    private ServiceConnection scanConnection = new ServiceConnection() {


        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is the service's local binder, so the cast gives direct access to the
            // service object in this process.
            CleanerMemoryService.LocalBinder binder = (CleanerMemoryService.LocalBinder) iBinder;
            memoryService = binder.getService();
            // The listener is attached before the scan starts so that onScanMemoryStarted is not
            // missed. If a scan is already running it is not restarted, and its remaining
            // callbacks arrive here.
            memoryService.setOnActionScanListener(ChooseScanningBoostActivity.this);
            if (!memoryService.isScanning()) {
                memoryService.scanRunProcess();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            try {
                // memoryService may already be null, for example after onBackPressed cleared it,
                // so the null pointer exception is caught.
                memoryService.setOnActionScanListener(null);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            memoryService = null;
        }
    };

    // connect service to clean apps normally
    private ServiceConnection cleanConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Same service class as the scan connection, but it listens for cleaning. The apps to
            // clean arrive through the start intent sent in boostNormal.
            CleanerMemoryService.LocalBinder binder = (CleanerMemoryService.LocalBinder) iBinder;
            memoryService = binder.getService();
            memoryService.setOnActionCleanListener(ChooseScanningBoostActivity.this);
            if (!memoryService.isCleaning()) {
                memoryService.cleanAllProcess();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            try {
                memoryService.setOnActionCleanListener(null);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            memoryService = null;
        }
    };

    // connect service to clean apps advanced
    private ServiceConnection advancedConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

            // Only stores the service. Cleaning through it starts later from startBoost or
            // accessibilityReceiver, and until this runs those calls hit the null pointer
            // fallback.
            AdvancedBoosterService.LocalBinder binder = (AdvancedBoosterService.LocalBinder) iBinder;
            Log.d(TAG, "bind service listener");
            advancedBoosterService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            advancedBoosterService = null;
            isCleanBound = false;
        }
    };

    @Override
    public void onScanMemoryStarted(Context context) {
        isScanBound = true;
        // Spins the scan icon about its centre, one turn every 450 ms, with no end until
        // onScanMemoryCompleted clears the animation.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(450);
        rotate.setRepeatCount(Animation.INFINITE);
        findViewById(R.id.img_state_scanning).startAnimation(rotate);
    }

    @Override
    public void onScanMemoryUpdated(Context context, String itemNumber, String itemCount, String size, String appName) {
        // suggested size
        if(Long.parseLong(size) > 0) {
            // Reported sizes arrive as strings; zero or negative ones are skipped. Example:
            // "2048", "0" and "512" give a total of 2560.
            totalSuggestedSize += Long.parseLong(size);
        }
        // The label update is posted through a Handler created on the calling thread's looper
        // instead of being set inline.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ((TextView) findViewById(R.id.sizeSuggestedScanning)).setText(
                        FileUtils.roundFileSize(totalSuggestedSize));
                ((TextView) findViewById(R.id.unitSuggestedScanning)).setText(
                        FileUtils.computeFileSizeUnit(totalSuggestedSize));
            }
        });
    }

    @Override
    public void onScanMemoryCompleted(Context context, List<AppCleanItem> list) {
        isScanBound = false;
        // The order matters: the list is sorted by size first, then getIconToDisplay builds
        // scanResult and boostItems, and only then does initDraw hand boostItems to a new adapter.
        AppListFilter appListFilter = new AppListFilter(getBaseContext(),
                list, AppListFilter.SortType.SIZE, "");
        // The cast requires getFilteredItems to return an ArrayList; any other List type would
        // throw here.
        scannedApps = (ArrayList<AppCleanItem>) appListFilter.getFilteredItems();
        getIconToDisplay();
        initDraw();
        // Stops and hides the spinner and reveals the list that initDraw just filled.
        findViewById(R.id.img_state_scanning).clearAnimation();
        ((ImageView) findViewById(R.id.img_state_scanning)).setVisibility(View.GONE);
        ((RecyclerView) findViewById(R.id.recyclerView)).setVisibility(View.VISIBLE);
    }

    public void initDraw() {
        // The whitelist database is opened here, once the scan has finished.
        whiteListManager = new WhiteListDatabase(this);

        recyclerView = findViewById(R.id.recyclerView);
        adapter = new AdsExpandableAdapter(this, boostItems);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.VERTICAL, false));
        findViewById(R.id.frame_btn_clean).setVisibility(View.VISIBLE);
        // ScanUiHelper wires the clean button's behaviour to the list's scrolling.
        ScanUiHelper.setCleanBtnBehaviorWhenScroll(recyclerView, this);
        ScanUiHelper.changeTextSizeSuggestedBoost(this, boostItems);
        changeTextSizeChoosingTotal();
        Button btnActionClean = findViewById(R.id.btnClean);
        btnActionClean.setOnClickListener(boostClickListener);
        // Goes straight to the done screen when nothing is left to boost, meaning zero rows, or a
        // single row that is the inserted ad.
        if(scannedApps.size() == 0 || (scannedApps.size() == 1 && isAdAdded)) {
            canBind = false;
            openDoneScreen();
        }
    }

    /**
     * Registered when the user taps Enable in the accessibility sheet. It always adds the
     * service's window view, but starts the advanced boost only when the broadcast carries
     * SHOULD_BOOST as true, which defaults to false. A service that has not connected yet surfaces
     * as a caught null pointer exception.
     */
    private BroadcastReceiver accessibilityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                canBind = false;
                isCleanBound = true;
                advancedBoosterService.addViewInWindowManager();
                boolean shouldBoost = intent.getBooleanExtra("SHOULD_BOOST", false);
                if(shouldBoost) {
                    advancedBoosterService.startAdvancedBoost(appsToClean, ChooseScanningBoostActivity.this);
                }
            } catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCleanMemoryStarted(Context context) {

    }

    @Override
    public void onCleanMemoryUpdated(Context context, String packageName, String count) {
        // The count is clamped to the number of apps being cleaned. Example: with 5 apps, count
        // "2" gives 0.4, which is 40 percent, and count "7" is clamped to 5, which is 100 percent.
        int countProgress = Integer.parseInt(count);
        countProgress = countProgress > appsToClean.size() ? appsToClean.size() : countProgress;
        float progress = countProgress / (float) appsToClean.size();
        int percent = (int) (progress * 100);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ScanUiHelper.setProgressCleaning(percent, (ProgressBar) findViewById(R.id.progressBar_boosting),
                        (TextView) findViewById(R.id.percent_boosting));
                // Removes only the first row whose package matches the cleaned one, then stops
                // searching.
                for (int i = 0; i < scanResult.getAppScans().size(); i++) {
                    if (scanResult.getAppScans().get(i).getPackageName().equals(packageName)) {
                        scanResult.getAppScans().remove(i);
                        boostItems = Arrays.asList(scanResult);
                        adapter.notifyChildItemRemoved(0, i);
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onCleanMemoryCompleted(Context context, final long cleanMemory) {
        // The boost time is saved first so that the cooldown in onCreate applies to the next
        // launch.
        writeTimeBoostToSharedPreference();
        isCleanBound = false;
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ScanUiHelper.setProgressCleaning(100, (ProgressBar) findViewById(R.id.progressBar_boosting),
                        (TextView) findViewById(R.id.percent_boosting));
                // Drops every ticked row that is still listed, stepping back one index after each
                // removal so no row is skipped.
                for (int i = 0; i < scanResult.getAppScans().size(); i++) {
                    if (scanResult.getAppScans().get(i).isClean()) {
                        scanResult.getAppScans().remove(i);
                        adapter.notifyChildItemRemoved(0, i);
                        // the next item moved into this index
                        i--;
                    }
                }
                boostItems = Arrays.asList(scanResult);
            }
        });
        // One second after posting, the ad helper receives the cleaned total and is marked
        // complete, which lets ADLoaded show the ad and ADIsClosed open the done screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adManager.cleanedSize = totalCleanSize;
                adManager.completed();
            }
        }, 1000);
    }

    public void getIconToDisplay() {
        iconsReady = true;
        if(!iconsReady && prefs.getInt(PrefKeys.CLICK_ADS_COUNT, 0) < PrefKeys.MAX_CLICK_ADS) {
            Log.d(TAG, prefs.getInt(PrefKeys.CLICK_ADS_COUNT, 0) + " time click ads");
            isAdAdded = true;
            if(scannedApps.size() <= 8) {
                adPosition = scannedApps.size() / 2;
            }
            if(scannedApps.size() < 3) {
                adPosition = scannedApps.size();
            }
            if(scannedApps.size() > 8) {
                adPosition = 4;
            }
            AppCleanItem appCleanItem = new AppCleanItem("ads_app");
            appCleanItem.setAppScanKind(5);
            scannedApps.add(adPosition, appCleanItem);
            Log.d(TAG, "add position app ads " + adPosition);
        }
        // The group is pointed at the current list before its flags and size are computed from it.
        scanResult.setAppScans(scannedApps);
        // cleanAll turns false as soon as one row is unticked; with three rows and one unticked it
        // becomes false. It is never set back to true here, so the constructor's true stands only
        // when every row is ticked.
        for (AppCleanItem appCleanItem : scannedApps) {
            if (!appCleanItem.isClean()) {
                scanResult.setCleanAll(false);
                break;
            }
        }
        scanResult.setCleanKindSize(totalSuggestedSize);
        // setIconToApps returns the list with icons, which replaces scannedApps, so the group is
        // re-pointed and the adapter's list is rebuilt.
        scannedApps = ScanUiHelper.setIconToApps(getApplicationContext(), scanResult);
        scanResult.setAppScans(scannedApps);
        boostItems = Arrays.asList(scanResult);
    }

    public void changeTextSizeChoosingTotal() {
        // Sums the sizes of the ticked rows and shows the total both in the size label and after
        // the boost button's text.
        totalCleanSize = ScanUiHelper.computeListSizeClean(scanResult.getAppScans());
        ((TextView) findViewById(R.id.sizeChooseScanning)).setText(
                FileUtils.convertFileSize(totalCleanSize));
        ((TextView) findViewById(R.id.txtClean)).setText(getResources().getString(R.string.btn_boost) +
                FileUtils.convertFileSize(totalCleanSize));

    }

    public void startBoost() {
        // Copies only the package, group index and size of each ticked row. When an ad row was
        // inserted, its index is skipped so it never reaches the service.
        appsToClean = new ArrayList<>();
        for (int i = 0; i < scannedApps.size(); i++) {
            AppCleanItem appCleanItem = scannedApps.get(i);
            Log.d(TAG, "app boost: " + appCleanItem.getAppName());
            Log.d(TAG, "is added ads " + isAdAdded);
            if(!isAdAdded) {
                if(appCleanItem.isClean()) {
                    appsToClean.add(new AppCleanItem(appCleanItem.getPackageName(), appCleanItem.groupIndex, appCleanItem.getCleanSize()));
                }
            } else {
                if(i != adPosition) {
                    if(appCleanItem.isClean()) {
                        appsToClean.add(new AppCleanItem(appCleanItem.getPackageName(), appCleanItem.groupIndex, appCleanItem.getCleanSize()));
                    }
                }
            }
        }
        // Below API 18 the only path is the normal clean. From API 23 a missing overlay permission
        // opens its settings screen and returns without cleaning, so the user has to tap again.
        // Otherwise a disabled accessibility service brings up the prompt sheet. An enabled one
        // uses the advanced boost when canFindStringBoostInSetting agrees, and the normal clean
        // when it does not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(getApplicationContext())) {
                    startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri
                            .parse("package:" + getPackageName())));
                } else {
                    if (Utils.isAccessibilitySettingsOn(getApplicationContext()) == false) {
                        View view = getLayoutInflater().inflate(R.layout.dialog_accessibility, null);
                        final Dialog bsd = new BottomSheetDialog(ChooseScanningBoostActivity.this);
                        bsd.setContentView(view);
                        TextView btnNotNow = bsd.findViewById(R.id.btn_not_now);
                        TextView btnEnable = bsd.findViewById(R.id.btn_enable);
                        btnEnable.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                bsd.dismiss();
                                // The receiver is registered before the settings screen opens so
                                // that the enable broadcast is not missed. onDestroy unregisters
                                // it inside a try because Not now never registers it.
                                registerReceiver(accessibilityReceiver, new IntentFilter("BROADCAST_ALLOW_ACCESSIBILITY"));
                                startActivity(new Intent(
                                        Settings.ACTION_ACCESSIBILITY_SETTINGS));
                                AccessibilityGuideDialog accessibilityGuideDialog = new AccessibilityGuideDialog(ChooseScanningBoostActivity.this);
                                accessibilityGuideDialog.show();
                            }
                        });
                        btnNotNow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                bsd.dismiss();
                                boostNormal();
                            }
                        });
                        // The sheet's container is the inflated view's parent, and a large peek
                        // height shows the whole sheet instead of part of it.
                        BottomSheetBehavior.from((View) view.getParent()).setPeekHeight(2000);
                        bsd.show();
                    } else {
                        if (Utils.canFindStringBoostInSetting(getApplicationContext())) {
                            canBind = false;
                            isCleanBound = true;
                            try {
                                // If the advanced service has not connected yet, the null pointer
                                // exception is caught and the normal clean runs instead.
                                advancedBoosterService.startAdvancedBoost(appsToClean, this);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                boostNormal();
                            }
                        } else {
                            boostNormal();
                        }
                    }
                }
            } else {
                // API 18 to 22 follows the same accessibility flow without the overlay permission
                // check.
                if (Utils.isAccessibilitySettingsOn(getApplicationContext()) == false) {
                    View view = getLayoutInflater().inflate(R.layout.dialog_accessibility, null);
                    final Dialog bsd = new BottomSheetDialog(this);
                    bsd.setContentView(view);
                    TextView btnNotNow = bsd.findViewById(R.id.btn_not_now);
                    TextView btnEnable = bsd.findViewById(R.id.btn_enable);
                    btnEnable.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bsd.dismiss();
                            registerReceiver(accessibilityReceiver, new IntentFilter("BROADCAST_ALLOW_ACCESSIBILITY"));
                            startActivity(new Intent(
                                    Settings.ACTION_ACCESSIBILITY_SETTINGS));
                            AccessibilityGuideDialog accessibilityGuideDialog = new AccessibilityGuideDialog(ChooseScanningBoostActivity.this);
                            accessibilityGuideDialog.show();
                        }
                    });
                    btnNotNow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bsd.dismiss();
                            boostNormal();
                        }
                    });
                    BottomSheetBehavior.from((View) view.getParent()).setPeekHeight(2000);
                    bsd.show();
                } else {
                    if (Utils.canFindStringBoostInSetting(getApplicationContext())) {
                        canBind = false;
                        isCleanBound = true;
                        try {
                            advancedBoosterService.startAdvancedBoost(appsToClean, this);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            boostNormal();
                        }
                    } else {
                        boostNormal();
                    }
                }
            }

        } else {
            boostNormal();
        }
    }

    View.OnClickListener boostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startBoost();
        }
    };

    public void boostNormal() {
        canBind = false;
        useCleanConnection = true;
        isCleanBound = true;
        // An item animator with 250 ms removals is set so that rows cleaned one by one animate out
        // of the list.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.getItemAnimator().setRemoveDuration(250);
        Intent intent = new Intent(getApplicationContext(), CleanerMemoryService.class);
        intent.putExtra("clean_app_memory", appsToClean);
        // check xem clean tat ca hay khong
        boolean isCleanAll = appsToClean.size() == scannedApps.size();
        intent.putExtra("clean_all_app", isCleanAll);
        // Starting the service before binding keeps it running apart from the binding. The
        // binding's connection then triggers cleanAllProcess.
        getApplicationContext().startService(intent);
        getApplication().bindService(intent, cleanConnection, Context.BIND_AUTO_CREATE);
        // show progress cleaning
        Animation animShow = AnimationUtils.loadAnimation(getApplication(), R.anim.btn_clean_show);
        Animation animHide = AnimationUtils.loadAnimation(getApplication(), R.anim.btn_clean_hide);
        animHide.setDuration(250);
        animShow.setDuration(250);
        // The button frame is hidden and the progress frame shown only when the hide animation
        // ends, so the two never appear at once. Both animations last 250 ms.
        animHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.frame_btn_clean).setVisibility(View.GONE);
                findViewById(R.id.frame_progressbar_cleaning).setVisibility(View.VISIBLE);
                findViewById(R.id.frame_progressbar_cleaning).startAnimation(animShow);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        findViewById(R.id.frame_btn_clean).startAnimation(animHide);
    }

    public void writeTimeBoostToSharedPreference() {
        // commit writes synchronously, so the timestamp is stored before the done screen opens.
        prefs.edit().putLong(PrefKeys.LAST_BOOST_TIME, System.currentTimeMillis()).commit();

    }

    @Override
    protected void onResume() {
        Log.d(TAG, "calling on resume");
        super.onResume();
        // Creates the ad helper on the first resume and reloads the ad on later ones.
        loadAd();
        getApplication().startService(new Intent(this, AdvancedBoosterService.class));
        // Flag 0 means the bind does not create the service; it relies on the startService call
        // just above.
        getApplication().bindService(new Intent(this, AdvancedBoosterService.class), advancedConnection, 0);
        // When the screen resumes while an advanced boost is running, BROADCAST_BACK is sent out.
        if(AdvancedBoosterService.boosting) {
            Log.d(TAG, "Back button pressed");
            sendBroadcast(new Intent().setAction("BROADCAST_BACK"));
        }
    }

    @Override
    public void onDestroy() {
        canBind = false;
        try {
            // Unregistering a receiver that was never registered throws, and the exception is
            // swallowed.
            unregisterReceiver(accessibilityReceiver);
        } catch (Exception e) {

        }
        // A running advanced boost keeps its service alive; otherwise the service is marked
        // inactive and stopped.
        if (!AdvancedBoosterService.boosting) {
            Log.d(TAG, "calling on destroy, stop service");
            AdvancedBoosterService.active = false;
            stopService(new Intent(this, AdvancedBoosterService.class));
        }
        // isScanBound and isCleanBound tell work in progress, not bindings. The scan connection is
        // bound unless the screen opened within the cooldown, the advanced one once it resumed;
        // unbinding one that is not bound throws.
        try {
            getApplication().unbindService(scanConnection);
        } catch (Exception e) {
        }
        try {
            getApplication().unbindService(advancedConnection);
        } catch (Exception e) {
        }
        // Unbinding here has no try, so it depends on useCleanConnection being set only after
        // cleanConnection was bound.
        if (useCleanConnection) {
            getApplication().unbindService(cleanConnection);
        }
        // always stop service when we don't need this
        stopService(new Intent(this, CleanerMemoryService.class));
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same rule as onDestroy: the advanced service is stopped only when it is not boosting.
        if (!AdvancedBoosterService.boosting) {
            Log.d(TAG, "back press, stop service");
            AdvancedBoosterService.active = false;
            stopService(new Intent(this, AdvancedBoosterService.class));
        }
        // The non-short-circuit or evaluates both flags. A scan or clean in progress detaches the
        // scan listener, drops the service reference and finishes the screen.
        if (isScanBound | isCleanBound) {
            try {
                memoryService.setOnActionScanListener(null);
                memoryService = null;
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadAd() {
        if (adManager == null) {
            adManager = new AdHelper(this, ChooseScanningBoostActivity.this);
        } else {
            adManager.reloadAd();
        }
    }

    @Override
    public void ADIsClosed() {
        // A close before cleaning has completed does nothing; only a close after completion leads
        // to the done screen.
        if (adManager.isCompleted) {
            openDoneScreen();
        }
    }

    @Override
    public void ADLoaded() {
        // A loaded ad is shown only once cleaning has completed.
        if (adManager.isCompleted) {
            adManager.showAd();
        }
    }

    private void openDoneScreen() {
        Intent intent = new Intent(getApplicationContext(), DoneAdsActivity.class);
        // With no ad helper, which is the cooldown path from onCreate, or with a negative cleaned
        // size, the done screen gets the no-running-app flag instead of a size.
        if (adManager != null && adManager.cleanedSize >= 0) {
            intent.putExtra(DoneAdsActivity.EXTRA_TOTAL_SIZE_CLEANED, adManager.cleanedSize);
        } else {
            intent.putExtra(DoneAdsActivity.EXTRA_NO_RUNNING_APP, true);
        }
        startActivity(intent);
        // Finishing means back from the done screen does not return here.
        finish();
    }

}
