/*
 * Lists the apps stored in WhiteListDatabase and removes entries when asked. initList loads the
 * rows and fills in each app's name and icon from its package. That same list object goes to
 * WhiteListAdapter, so removing from apps and notifying the adapter keeps the screen in step.
 * Removal requests arrive as PackageHolder events on EventBus, handled on the main thread only
 * between onStart and onStop. refreshText keeps the count label matched to the list size.
 */
package com.zenvilor.cleanerspeedbooster.Activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.TextView;

import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Base.BaseToolbarActivity;
import com.zenvilor.cleanerspeedbooster.Object.AppInfo;
import com.zenvilor.cleanerspeedbooster.adapter.WhiteListAdapter;
import com.zenvilor.cleanerspeedbooster.cpu.FileUtils;
import com.zenvilor.cleanerspeedbooster.database.WhiteListDatabase;
import com.zenvilor.cleanerspeedbooster.model.PackageHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WhiteListActivity extends BaseToolbarActivity {
    private WhiteListAdapter whiteListAdapter;
    private List<AppInfo> apps;
    private String logTag = "WhiteListActivity";

    private RecyclerView appList;
    private WhiteListDatabase whiteListDatabase;
    private TextView countText;

    /**
     * initList must run first, because refreshText and the adapter both read apps.
     */
    private void initViews() {
        initList();
        countText = findViewById(R.id.txt_app_count);
        refreshText();
        appList = findViewById(R.id.recyclerView);
        whiteListAdapter = new WhiteListAdapter(apps, this);
        appList.setLayoutManager(new LinearLayoutManager(getApplicationContext(),
            LinearLayoutManager.VERTICAL, false));
        appList.setAdapter(whiteListAdapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_white_list;
    }

    /**
     * Fills in each app's name and icon at load time from its package name.
     */
    public void initList() {
        whiteListDatabase = new WhiteListDatabase(this);
        apps = whiteListDatabase.getAllWhiteListApps();
        Log.d(logTag, "get all apps: " + apps.size());
        for (AppInfo appInfo : apps) {
            Log.d(logTag, appInfo.getId() + " " + appInfo.getPackageName());
            appInfo.setAppName(FileUtils.getAppNameFromPackage(
                getApplicationContext(), appInfo.getPackageName()));
            appInfo.setIcon(FileUtils.getIconFromPackage(
                appInfo.getPackageName(), getApplicationContext()));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteFromWhiteListEvent(final PackageHolder packageHolder) {
        // Deletes the database row only if the package is stored there.
        if (whiteListDatabase.isIn(packageHolder.getPackageName())) {
            whiteListDatabase.deleteApp(new AppInfo(packageHolder.getPackageName()));
        }
        int delPos;
        // Scans by package name and removes only the first match, leaving delPos at its index.
        for (delPos = 0; delPos < apps.size(); delPos++) {
            if (apps.get(delPos).getPackageName().equals(packageHolder.getPackageName())) {
                apps.remove(delPos);
                break;
            }
        }
        // Notifies the adapter of that single position, so the rest of the list shifts without a
        // full rebind.
        whiteListAdapter.notifyItemRemoved(delPos);
        refreshText();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Counts above 1 use the plural string; 0 and 1 use the singular. For example, 2 shows "2 "
     * with apps_ignored and 1 shows "1 " with app_ignored.
     */
    public void refreshText() {
        int count = apps.size();
        countText.setText(count + " ");
        if (count > 1) {
            ((TextView) findViewById(R.id.txt_app_count_description)).setText(R.string.apps_ignored);
        } else ((TextView) findViewById(R.id.txt_app_count_description)).setText(R.string.app_ignored);
    }
}
