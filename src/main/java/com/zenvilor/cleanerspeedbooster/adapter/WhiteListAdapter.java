/*
 * Lists AppInfo entries, each with an icon, a name and a delete button. The delete button posts a
 * PackageHolder event carrying the package name on the default EventBus. The adapter never changes
 * its own list. For a row to disappear, the list must be changed and the adapter notified
 * elsewhere.
 */
package com.zenvilor.cleanerspeedbooster.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Object.AppInfo;
import com.zenvilor.cleanerspeedbooster.model.PackageHolder;
import com.zenvilor.cleanerspeedbooster.cpu.FileUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class WhiteListAdapter extends RecyclerView.Adapter<WhiteListAdapter.WhiteListViewHolder> {

    private List<AppInfo> apps;
    private Activity activity;

    public WhiteListAdapter(List<AppInfo> appList, Activity activity) {
        this.apps = appList;
        // The activity is used only as the context for loading an app icon by package name when an
        // entry has none.
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(WhiteListViewHolder holder, int position) {
        holder.bind(apps.get(position), activity);
    }

    @Override
    public WhiteListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WhiteListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_app_white_list, parent, false));
    }

    public class WhiteListViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon, deleteButton;
        private TextView appName;

        public WhiteListViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iconApp);
            appName = itemView.findViewById(R.id.appName);
            deleteButton = itemView.findViewById(R.id.img_del_white_list);
        }

        public void bind(final AppInfo appInfo, Activity activity) {
            // An icon stored on the entry is used directly. Otherwise the icon is looked up by
            // package name, and this lookup repeats each time the row is bound.
            if (appInfo.getIcon() == null) {
                icon.setImageDrawable(FileUtils.getIconFromPackage(appInfo.getPackageName(), activity));
            } else {
                icon.setImageDrawable(appInfo.getIcon());
            }

            appName.setText(appInfo.getAppName());
            // Each bind replaces the previous listener, so the posted package name always belongs
            // to the entry the row currently shows.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new PackageHolder(appInfo.getPackageName()));
                }
            });
        }
    }

}
