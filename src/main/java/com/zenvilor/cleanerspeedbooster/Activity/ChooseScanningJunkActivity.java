/*
 * Shows the cache, empty-folder and APK groups passed in the intent as one expandable list and
 * keeps their check marks in step with the checkbox events the adapter posts on EventBus. Clean
 * deletes the checked APK files and folders directly, then hands the checked caches to one of two
 * bound services, or finishes at once when there are none. Each path ends in
 * onCleanCacheCompleted, which unbinds, adds the reported size to the running total and passes it
 * to the AdHelper a second later. The done screen opens once the ad is closed after the helper
 * reports completion, or straight from onCreate when nothing was found.
 */
package com.zenvilor.cleanerspeedbooster.Activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Base.BaseChooseScanningActivity;
import com.zenvilor.cleanerspeedbooster.Object.AppCleanItem;
import com.zenvilor.cleanerspeedbooster.Object.CleanKindGroup;
import com.zenvilor.cleanerspeedbooster.Service.AdvancedCacheService;
import com.zenvilor.cleanerspeedbooster.Service.CleanerCacheService;
import com.zenvilor.cleanerspeedbooster.adapter.AppExpandableAdapter;
import com.zenvilor.cleanerspeedbooster.cpu.AdHelper;
import com.zenvilor.cleanerspeedbooster.cpu.FileUtils;
import com.zenvilor.cleanerspeedbooster.cpu.Utils;
import com.zenvilor.cleanerspeedbooster.model.CheckedScanItem;
import com.zenvilor.cleanerspeedbooster.model.ScanItem;
import com.zenvilor.cleanerspeedbooster.model.ScanItemPosition;
import com.zenvilor.cleanerspeedbooster.ui.ScanUiHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists what ScanningJunkActivity found: app caches (kind 0), the empty folders folded into one
 * row (kind 2) and APK files (kind 3). Clean deletes the checked ones and opens DoneAdsActivity.
 */
public class ChooseScanningJunkActivity extends BaseChooseScanningActivity implements
        CleanerCacheService.CacheCleanListener, AdHelper.AdListener {

    /**
     * cacheGroup and apkGroup come from the intent. emptyFolderGroup is built in initDraw around
     * the single folder row.
     */
    private CleanKindGroup cacheGroup;
    private CleanKindGroup emptyFolderGroup;
    private CleanKindGroup apkGroup;
    private ArrayList<AppCleanItem> cacheItems;
    private ArrayList<AppCleanItem> emptyFolders;
    /**
     * The folder list folded into one row by setIconToEmptyFolder. startClean reads the check on
     * its first element as the check for every folder.
     */
    private ArrayList<AppCleanItem> emptyFolderRow;
    private ArrayList<AppCleanItem> apkItems;
    private List<CleanKindGroup> junkGroups;
    /**
     * Built by startClean before a service is bound, and read in both onServiceConnected
     * callbacks. It must be filled before bindService is called.
     */
    private ArrayList<AppCleanItem> cachesToClean;
    private AppExpandableAdapter adapter;
    /**
     * Bytes freed: the sizes of APKs that were deleted plus the cache size the service reports.
     * Deleted empty folders add nothing.
     */
    private long totalCleanSize;
    /**
     * Set just before each bindService and cleared on the first unbind. Both onCleanCacheCompleted
     * and onDestroy unbind, so this keeps unbindService to one call per bind.
     */
    private boolean isCleanBound = false;
    /**
     * Chooses which ServiceConnection unbindCleanService passes, because the one passed must be
     * the one that was bound.
     */
    private boolean useAdvancedConnection = false;
    private CleanerCacheService cacheService;
    /**
     * Null until the first onResume, so code that can run earlier, such as openDoneScreen called
     * from onCreate, must handle null.
     */
    AdHelper adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three extras must be present, because each group's item list is read at once without
        // a null check.
        cacheGroup = (CleanKindGroup) getIntent().getSerializableExtra("clean_app_cache");
        CleanKindGroup folderGroup = (CleanKindGroup) getIntent().getSerializableExtra("clean_empty_folders");
        apkGroup = (CleanKindGroup) getIntent().getSerializableExtra("clean_apk_files");
        cacheItems = cacheGroup.getAppScans();
        emptyFolders = folderGroup.getAppScans();
        apkItems = apkGroup.getAppScans();
        // Nothing was found, so the list is never built. adManager is still null here because
        // onResume has not run, so openDoneScreen sends the no-junk flag.
        if (cacheItems.isEmpty() && emptyFolders.isEmpty() && apkItems.isEmpty()) {
            openDoneScreen();
            return;
        }
        initDraw();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_scanning_junk;
    }

    public void initDraw() {
        emptyFolderRow = ScanUiHelper.setIconToEmptyFolder(this, emptyFolders);
        emptyFolderGroup = new CleanKindGroup(0, true, emptyFolderRow, 2);
        // apkItems is replaced by the list that setIconToApps returns. startClean walks this list,
        // not the one taken from the intent.
        apkItems = ScanUiHelper.setIconToApps(getApplicationContext(), apkGroup);
        // The order of this list sets the parent positions 0, 1 and 2. The event handlers find a
        // group's position with indexOf, so the adapter's parent order must match it.
        junkGroups = Arrays.asList(cacheGroup, emptyFolderGroup, apkGroup);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        adapter = new AppExpandableAdapter(this, junkGroups);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.VERTICAL, false));
        ScanUiHelper.setCleanBtnBehaviorWhenScroll(recyclerView, this);
        ScanUiHelper.changeTextSizeSuggestedClean(this, junkGroups);
        changeTextSizeChoosingTotal();
        findViewById(R.id.btnClean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startClean();
            }
        });
    }

    /**
     * Maps an event's kind to its group. Kind 0 gives the caches and kind 2 the folder row; every
     * other value, 3 included, falls through to the APK group.
     */
    private CleanKindGroup groupOfKind(int kind) {
        if (kind == 0) {
            return cacheGroup;
        } else if (kind == 2) {
            return emptyFolderGroup;
        }
        return apkGroup;
    }

    @Subscribe
    public void onJunkCheckboxEvent(ScanItem checkboxMessage) {
        CleanKindGroup group = groupOfKind(checkboxMessage.getAppScanKind());
        int position = checkboxMessage.getPosition();
        if (checkboxMessage.isCheck()) {
            ScanUiHelper.checkItem(group.getAppScans(), position, group);
        } else {
            ScanUiHelper.unCheckItem(group.getAppScans(), position, group, getApplicationContext());
        }
        int parentPosition = junkGroups.indexOf(group);
        adapter.notifyChildItemChanged(parentPosition, position);
        adapter.notifyParentItemChanged(parentPosition);
        changeTextSizeChoosingTotal();
    }

    @Subscribe
    public void onJunkKindCheckboxEvent(CheckedScanItem scanItem) {
        CleanKindGroup group = groupOfKind(scanItem.getAppScanKind());
        if (scanItem.isChecked()) {
            ScanUiHelper.checkList(group.getAppScans(), group);
        } else {
            ScanUiHelper.unCheckList(group.getAppScans(), group);
        }
        int parentPosition = junkGroups.indexOf(group);
        for (int i = 0; i < group.getAppScans().size(); i++) {
            adapter.notifyChildItemChanged(parentPosition, i);
        }
        adapter.notifyParentItemChanged(parentPosition);
        changeTextSizeChoosingTotal();
    }

    @Subscribe
    public void onJunkItemClickEvent(ScanItemPosition itemPosition) {
        // Tapping the folded folder row opens a dialog listing the folders themselves.
        if (itemPosition.getAppScanKind() == 2) {
            ScanUiHelper.showEmptyFoldersDialog(this, emptyFolders);
        }
    }

    public void changeTextSizeChoosingTotal() {
        ScanUiHelper.changeTextSizeChoosingTotal(this, emptyFolderGroup, cacheGroup, apkGroup);
    }

    /**
     * Deletes the checked APK files and, if their row is checked, the empty folders here; the
     * checked caches are cleared by AdvancedCacheService when the accessibility service can press
     * Clear cache in settings, else by CleanerCacheService.
     */
    public void startClean() {
        // Swaps the Clean button for the progress frame so the button cannot be tapped again
        // during the clean.
        findViewById(R.id.frame_btn_clean).setVisibility(View.GONE);
        findViewById(R.id.frame_progressbar_cleaning).setVisibility(View.VISIBLE);
        totalCleanSize = 0;
        for (AppCleanItem item : apkItems) {
            // For these items getPackageName holds the file path. A size counts only when isClean
            // is set and deleteFile reports success.
            if (item.isClean() && FileUtils.deleteFile(new File(item.getPackageName()), this)) {
                totalCleanSize += item.getCleanSize();
            }
        }
        // The single folder row's check stands for all folders. Their sizes are not added to
        // totalCleanSize.
        if (emptyFolderRow.get(0).isClean()) {
            for (AppCleanItem folder : emptyFolders) {
                FileUtils.deleteFile(new File(folder.getPackageName()), this);
            }
        }
        cachesToClean = new ArrayList<>();
        for (AppCleanItem item : cacheItems) {
            if (item.isClean()) {
                cachesToClean.add(item);
            }
        }
        // With no caches checked, the completion callback is called directly with 0, so the same
        // ending runs as after a service clean.
        if (cachesToClean.isEmpty()) {
            onCleanCacheCompleted(this, 0);
        } else if (Utils.isAccessibilitySettingsOn(getApplicationContext())
                && Utils.canFindStringCacheInSetting(getApplicationContext())) {
            isCleanBound = true;
            useAdvancedConnection = true;
            Intent it = new Intent(getApplicationContext(), AdvancedCacheService.class);
            // The advanced service is started as well as bound, while CleanerCacheService is only
            // bound.
            getApplication().startService(it);
            getApplication().bindService(it, advancedConnection, Context.BIND_AUTO_CREATE);
        } else {
            isCleanBound = true;
            getApplication().bindService(new Intent(getApplicationContext(), CleanerCacheService.class),
                    cleanConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Registers this activity as the clean listener, then starts the clean. The isCleaning check
     * stops a new clean from being started while the service is already cleaning.
     */
    private ServiceConnection cleanConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            cacheService = ((CleanerCacheService.CacheBinder) iBinder).getService();
            cacheService.setOnActionCleanListener(ChooseScanningJunkActivity.this);
            if (!cacheService.isCleaning()) {
                cacheService.cleanCache(cachesToClean);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            cacheService = null;
        }
    };

    /**
     * Passes the checked caches and this activity as the listener straight to the advanced clean.
     * No binder reference is kept.
     */
    private ServiceConnection advancedConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            ((AdvancedCacheService.LocalBinder) iBinder).getService()
                    .startAdvancedClean(cachesToClean, ChooseScanningJunkActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    private void unbindCleanService() {
        if (cacheService != null) {
            // Clears the listener so the service no longer calls back into this activity after it
            // has unbound.
            cacheService.setOnActionCleanListener(null);
        }
        if (isCleanBound) {
            isCleanBound = false;
            getApplication().unbindService(useAdvancedConnection ? advancedConnection : cleanConnection);
        }
    }

    @Override
    public void onCleanCacheCompleted(Context context, long cleanedSize) {
        // Unbinds before anything else, so the later unbind in onDestroy does nothing.
        unbindCleanService();
        totalCleanSize += cleanedSize;
        ScanUiHelper.setProgressCleaning(100, (ProgressBar) findViewById(R.id.progressBar_cleaning),
                (TextView) findViewById(R.id.percent_cleaning));
        // Waits a second with the bar at 100% before handing the total to the ad helper. Handler()
        // here posts to the main looper this callback runs on.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adManager.cleanedSize = totalCleanSize;
                adManager.completed();
            }
        }, 1000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribers receive events only between onStart and onStop. Checkbox events posted while
        // the screen is stopped are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The helper is created on the first resume only. Each later resume asks it to reload its
        // ad.
        if (adManager == null) {
            adManager = new AdHelper(this, this);
        } else {
            adManager.reloadAd();
        }
    }

    @Override
    public void onDestroy() {
        // Covers leaving the screen before the clean reports back. The isCleanBound flag stops a
        // second unbind.
        unbindCleanService();
        super.onDestroy();
    }

    @Override
    public void ADIsClosed() {
        // The done screen opens only when the ad is closed after the clean has finished. A close
        // before that leaves the user on this screen.
        if (adManager.isCompleted) {
            openDoneScreen();
        }
    }

    @Override
    public void ADLoaded() {
        // An ad that finishes loading after the clean is shown at once. One that loads earlier
        // waits until the clean completes.
        if (adManager.isCompleted) {
            adManager.showAd();
        }
    }

    private void openDoneScreen() {
        Intent i = new Intent(getApplicationContext(), DoneAdsActivity.class);
        // A size of zero or more is passed on as the total. A null helper, as on the empty-scan
        // path, or a negative size sends the no-junk flag instead.
        if (adManager != null && adManager.cleanedSize >= 0) {
            i.putExtra(DoneAdsActivity.EXTRA_TOTAL_SIZE_CLEANED, adManager.cleanedSize);
        } else {
            i.putExtra(DoneAdsActivity.EXTRA_NO_JUNK_FILES, true);
        }
        startActivity(i);
        // Finishing removes this screen, so Back from the done screen does not return to a list
        // that has already been cleaned.
        finish();
    }
}
