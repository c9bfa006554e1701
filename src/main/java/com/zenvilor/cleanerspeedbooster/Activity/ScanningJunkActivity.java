/*
 * Runs a two-stage junk scan and shows its progress. onCreate binds the cache-scanning service,
 * and the cache callbacks move the bar from 0 to 88. When the cache scan completes, the
 * APK-scanning service is bound, and its callbacks continue the bar up to 100. When the APK scan
 * completes, the filtered cache, APK and empty-folder groups go as extras to
 * ChooseScanningJunkActivity and this screen finishes. Progress callbacks share junkSize and
 * progress and post view updates to a Handler. The cacheScanned and apkScanned flags record which
 * stage has finished, and onDestroy and the stop dialog branch on them.
 */
package com.zenvilor.cleanerspeedbooster.Activity;

import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Base.BaseFontActivity;
import com.zenvilor.cleanerspeedbooster.Object.AppCleanItem;
import com.zenvilor.cleanerspeedbooster.Object.CleanKindGroup;
import com.zenvilor.cleanerspeedbooster.Service.CleanerApkService;
import com.zenvilor.cleanerspeedbooster.Service.CleanerCacheService;
import com.zenvilor.cleanerspeedbooster.Service.CleanerMemoryService;
import com.zenvilor.cleanerspeedbooster.cpu.AppListFilter;
import com.zenvilor.cleanerspeedbooster.cpu.FileUtils;
import com.zenvilor.cleanerspeedbooster.cpu.Utils;

import java.util.ArrayList;
import java.util.List;

public class ScanningJunkActivity extends BaseFontActivity implements CleanerApkService.ApkScanListener, CleanerCacheService.CacheScanListener {
    /**
     * Carries the scan results. The cache group is added when the cache scan completes; the
     * empty-folder and APK groups are added when the APK scan completes, just before it is
     * started.
     */
    private Intent nextIntent;
    private ProgressBar progressBar;

    /**
     * Size shown while scanning. The cache stage overwrites it with each reported size, and the
     * APK stage adds each reported size on top of that.
     */
    private long junkSize;
    private SharedPreferences preferences;

    /**
     * Percentage for the bar, in 0–88 during the cache stage and 88–100 during the APK stage.
     * Posted runnables read the field when they run, so they show the latest value rather than the
     * one at posting time.
     */
    private int progress = 0;
    /**
     * Created along with the activity, so posted runnables run on the activity's thread and can
     * touch views.
     */
    private Handler handler = new Handler();

    private TextView percentText;
    private CleanerCacheService cacheService;
    private CleanerApkService apkService;

    private RotateAnimation rotateAnimation;

    /**
     * Set when the cache stage completes, which is also when apkConnection gets bound; onDestroy
     * uses it to decide whether to unbind apkConnection.
     */
    private boolean cacheScanned = false;

    private boolean apkScanned = false;

    private boolean scanRunning = false;

    /**
     * These groups start out empty. Each completion callback replaces them with new instances, and
     * only those replacements are put into nextIntent.
     */
    public ArrayList<AppCleanItem> cacheItems = new ArrayList();
    public ArrayList<AppCleanItem> emptyFolderItems = new ArrayList();
    public ArrayList<AppCleanItem> filteredApkItems = new ArrayList();
    public CleanKindGroup cacheResult = new CleanKindGroup(0, true, this.cacheItems, 0);
    public CleanKindGroup emptyFoldersResult = new CleanKindGroup(0, true, this.emptyFolderItems, 2);
    public CleanKindGroup apkFilesResult = new CleanKindGroup(0, true, this.filteredApkItems, 3);

    /**
     * All icons share one RotateAnimation instance, so they spin in step.
     */
    private void startRotation(int resId) {
        findViewById(resId).startAnimation(rotateAnimation);
    }

    /**
     * Clearing the animation first stops the spin before the icon changes to the done image; the
     * view must be an ImageView.
     */
    private void showScanDone(int resId) {
        findViewById(resId).clearAnimation();
        ((ImageView) findViewById(resId)).setImageResource(R.drawable.ic_scan_done);
    }

    /**
     * Looks views up by id, so it must run after setContentView; onCreate calls it last.
     */
    public void initDraw() {
        progressBar = findViewById(R.id.progressBarScanning);
        percentText = findViewById(R.id.percentScanning);
        // Relative to the view itself, so each icon spins about its own centre, one turn
        // every 450 ms, until showScanDone clears it.
        rotateAnimation = new RotateAnimation(0.0f,
            360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(450);
        rotateAnimation.setRepeatCount(Animation.INFINITE);

        // The cache icon is finished by onScanCacheCompleted; the other two are finished together
        // by onScanApkCompleted.
        startRotation(R.id.imgAdvertState);
        startRotation(R.id.imgObsoleteState);
        startRotation(R.id.imgCacheState);
    }

    @Override
    public void onBackPressed() {
        // Instead of leaving at once, asks for confirmation; leaving happens only through
        // StopScanListener.
        Utils.showConfirmDialog(this, this.getString(R.string.stop_scanning), new StopScanListener());
    }

    /**
     * Detaches this activity from the stage still running, so its callbacks stop arriving, then
     * finishes. Before the cache scan is done it detaches the cache service; after that, until the
     * APK scan is done, it detaches the APK service. When both are done it only finishes.
     */
    class StopScanListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface di, int i) {
            // A service field is still null if its connection has not come up yet; the resulting
            // NullPointerException is caught, so finish still runs.
            try {
                if (!cacheScanned) {
                    cacheService.setOnActionScanListener(null);
                    cacheService = null;
                }
                else {
                    if (!apkScanned) {
                        apkService.setOnScanActionListener(null);
                        apkService = null;
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanning_junk);
        // Created here so onScanCacheCompleted can add its extra before the APK stage adds the
        // rest.
        nextIntent = new Intent(this, ChooseScanningJunkActivity.class);
        Toolbar myToolbar = findViewById(R.id.toolbar_scanning);
        setSupportActionBar(myToolbar);
        myToolbar.setNavigationIcon(this.getResources().getDrawable(R.mipmap.ic_back));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplication());

        // Bound through the application context, so onDestroy unbinds through it as well. The scan
        // itself starts in cacheConnection.onServiceConnected.
        getApplication().bindService(new Intent(this, CleanerCacheService.class),
            cacheConnection, Context.BIND_AUTO_CREATE);
        initDraw();
    }

    @Override
    public void onDestroy() {
        // cacheConnection is bound from onCreate on; apkConnection from the end of the cache scan.
        getApplication().unbindService(cacheConnection);
        if (cacheScanned) {
            getApplication().unbindService(apkConnection);
        }

        // Stops the memory and APK services as well as unbinding them.
        stopService(new Intent(this, CleanerMemoryService.class));
        stopService(new Intent(this, CleanerApkService.class));

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's back arrow goes through the same confirmation dialog.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override

    protected void onResume() {
        super.onResume();
    }

    /**
     * Registers this activity as the listener, and starts a scan only if none is already running.
     * After rebinding to a service that is mid-scan, its callbacks resume here without the scan
     * restarting.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CleanerCacheService.CacheBinder binder = (CleanerCacheService.CacheBinder) service;
            cacheService = binder.getService();
            cacheService.setOnActionScanListener(ScanningJunkActivity.this);
            if (!cacheService.isScanning()) {
                cacheService.scanCache();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheService.setOnActionScanListener(null);
            cacheService = null;
        }
    };

    /**
     * Bound only from onScanCacheCompleted, so the APK scan always follows the cache scan.
     */
    private ServiceConnection apkConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CleanerApkService.ApkBinder binder = (CleanerApkService.ApkBinder) service;
            apkService = binder.getService();
            apkService.setOnScanActionListener(ScanningJunkActivity.this);
            if (!apkService.isScanning()) {
                apkService.scanApk();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            apkService.setOnScanActionListener(null);
            apkService = null;
        }
    };

    /**
     * Finishes the second stage and hands all results to the next screen.
     */
    @Override
    public void onScanApkCompleted(Context context, List<AppCleanItem> items,
        ArrayList<AppCleanItem> emptyFolders) {

        int i;
        showScanDone(R.id.imgObsoleteState);
        showScanDone(R.id.imgAdvertState);

        // Sums every reported item, so the APK group's size also counts items the filter below may
        // drop.
        long fileSize = 0;

        for (AppCleanItem item : items) {
            fileSize += item.getCleanSize();
        }

        apkScanned = true;

        AppListFilter filter = new AppListFilter(this.getBaseContext(),
            items, AppListFilter.SortType.SIZE, "");

        filteredApkItems = (ArrayList<AppCleanItem>) filter.getFilteredItems();

        // Replaces the placeholder groups. The empty-folder group always carries size 0.
        apkFilesResult = new CleanKindGroup(fileSize, true, filteredApkItems, 3);
        emptyFolderItems = emptyFolders;
        emptyFoldersResult = new CleanKindGroup(0, true, emptyFolderItems, 2);

        // The group stays clean-all only if every filtered item is clean. For example, [clean, not
        // clean] clears the flag at index 1 and stops; an empty list keeps it true.
        for (i = 0; i < filteredApkItems.size(); i++) {
            if (!filteredApkItems.get(i).isClean()) {
                apkFilesResult.setCleanAll(false);
                break;
            }
        }
        // The cache group was added earlier, so the next screen gets all three groups. finish
        // removes this screen from the back stack.
        nextIntent.putExtra("clean_empty_folders", emptyFoldersResult);
        nextIntent.putExtra("clean_apk_files", apkFilesResult);
        startActivity(nextIntent);
        finish();
    }

    @Override
    public void onScanApkProgressUpdated(Context context, String currentScan,
        String txtcount, final String size, final String description) {

        junkSize += Long.parseLong(size);
        // Example: item 3 of 10 gives percent = 30, so progress = 88 + 3 = 91.
        // The float cast keeps the division from truncating to 0.
        double percent = ((float) Integer.parseInt(currentScan) / Integer.parseInt(txtcount)) * 100;
        progress = 88 + (int) (percent * 0.12);
        // The runnable reads junkSize and progress when it runs, not their values at posting time.
        handler.post(new Runnable() {

            @Override
            public void run() {
                setProgressScanning(progress);

                final TextView txt = findViewById(R.id.sizeScanning);
                // The size is split into a rounded number and a separate unit label.
                txt.setText(FileUtils.roundFileSize(junkSize));

                final TextView unit = findViewById(R.id.txt_unit_scanning);
                unit.setText(FileUtils.computeFileSizeUnit(junkSize));

                final TextView itemText = findViewById(R.id.itemScanning);
                itemText.setText(getString(R.string.scanning_item_progress) + description);
            }

        });

    }

    @Override
    public void onScanApkStarted(Context context) {
    }

    @Override
    public void onScanCacheCompleted(Context context, List<AppCleanItem> items) {
        showScanDone(R.id.imgCacheState);

        // The cache group's size is the last size reported during the cache scan, not a sum over
        // the items.
        long fileSize = junkSize;

        // Binding the APK service here is what starts the second stage. cacheScanned is set right
        // after, so onDestroy then unbinds apkConnection too.
        getApplication().bindService(new Intent(this, CleanerApkService.class),
            apkConnection, Context.BIND_AUTO_CREATE);
        cacheScanned = true;
        AppListFilter filter = new AppListFilter(this.getBaseContext(),
            items, AppListFilter.SortType.SIZE, "");
        cacheItems = (ArrayList<AppCleanItem>) filter.getFilteredItems();
        cacheResult = new CleanKindGroup(fileSize, true, cacheItems, 0);
        nextIntent.putExtra("clean_app_cache", cacheResult);
    }

    @Override
    public void onScanCacheProgressUpdated(Context context, String currentScan,
        String txtCount, final String size, final String description) {

        Log.d("ScanningJunkActivity", "onScanCacheProgressUpdated: currentCache: " + size);
        // Assigned rather than added, so each reported size is taken as the running cache total.
        junkSize = Long.parseLong(size);
        // Parsing the count as a float keeps the division fractional.
        double percent = (Integer.parseInt(currentScan) / Float.parseFloat(txtCount)) * 100;
        // Example: 5 of 20 gives percent = 25, progress = 22. A full cache scan tops out at 88,
        // where the APK stage picks up.
        progress = (int) (percent * 0.88);

        handler.post(new Runnable() {

            @Override
            public void run() {

                setProgressScanning(progress);

                final TextView txt = findViewById(R.id.sizeScanning);
                // Uses this callback's own size string rather than the shared junkSize field.
                txt.setText(FileUtils.roundFileSize(Long.parseLong(size)));

                final TextView unit = findViewById(R.id.txt_unit_scanning);
                unit.setText(FileUtils.computeFileSizeUnit(Long.parseLong(size)));

                final TextView itemText = findViewById(R.id.itemScanning);
                itemText.setText(getString(R.string.scanning_item_progress) + description);
            }

        });

    }

    @Override
    public void onScanCacheStarted(Context context) {
        // Starts the bar from 0 for a new cache scan.
        progress = 0;
    }

    /**
     * On HONEYCOMB and later, animates the bar from its current value to n over 800 ms, slowing
     * toward the end; older versions jump straight there. The percent label changes immediately in
     * both cases.
     */
    public void setProgressScanning(int n) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(this.progressBar, "progress", n);
            objectAnimator.setDuration(800);
            objectAnimator.setInterpolator(new DecelerateInterpolator());
            objectAnimator.start();
        } else {
            this.progressBar.setProgress(n);
        }
        percentText.setText("" + n + "%");
    }

}
