/*
 * Fills one app row of the plain scan list with an icon, the app name, advice text in a matching
 * colour, a formatted size and a clean checkbox. It has three click targets, each posting an
 * EventBus event with the position given at bind. AppExpandableAdapter passes the child's index
 * within its group as that position. There is no advert variant, so every bind fills the same
 * views and replaces all three listeners.
 */
package com.zenvilor.cleanerspeedbooster.adapter.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Object.AppCleanItem;
import com.zenvilor.cleanerspeedbooster.model.PackagePosition;
import com.zenvilor.cleanerspeedbooster.model.ScanItem;
import com.zenvilor.cleanerspeedbooster.model.ScanItemPosition;
import com.zenvilor.cleanerspeedbooster.cpu.FileUtils;

import org.greenrobot.eventbus.EventBus;

public class PlainAppChildViewHolder extends ChildViewHolder {

    public Context context;
    public ImageView icon;
    public TextView name;
    public TextView advice;
    public TextView size;
    public CheckBox checkBox;
    private View itemView;
    private LinearLayout layoutWhiteList;

    public PlainAppChildViewHolder(View itemView, Context context) {
        super(itemView);
        this.itemView = itemView;
        this.context = context;
        icon = itemView.findViewById(R.id.iconApp);
        name = itemView.findViewById(R.id.appName);
        advice = itemView.findViewById(R.id.txtAdvire);
        size = itemView.findViewById(R.id.sizeDataClean);
        checkBox = itemView.findViewById(R.id.checkBoxApp);
        layoutWhiteList = itemView.findViewById(R.id.layout_add_to_white_list);
    }

    public void bind(final AppCleanItem item, final int position) {
        // The entry's own icon takes priority. Without one, the icon is loaded by package name
        // through FileUtils on every bind.
        if (item.getIcon() == null) {
            icon.setImageDrawable(FileUtils.getIconFromPackage(item.getPackageName(), context));
        } else {
            icon.setImageDrawable(item.getIcon());
        }
        name.setText(item.getAppName());
        String advice = item.getAdvice();
        // A null advice throws NullPointerException here, because a switch on a null String
        // throws. Any text other than "Keep" or "Optional" is shown unchanged in the clean colour.
        switch (advice) {
            case "Keep":
                this.advice.setText(context.getString(R.string.advice_keep));
                this.advice.setTextColor(context.getResources().getColor(R.color.green));
                break;
            case "Optional":
                this.advice.setText(context.getString(R.string.advice_optional));
                this.advice.setTextColor(Color.BLUE);
                break;
            default:
                this.advice.setText(item.getAdvice());
                this.advice.setTextColor(context.getResources().getColor(R.color.advice_clean_color));
        }
        size.setText(FileUtils.convertFileSize(item.getCleanSize()));
        // The box shows isClean as it was at bind time. Clicks do not change the item here; they
        // only request a change by event.
        checkBox.setChecked(item.isClean());

        // Scan kinds 2 and 3 cannot be added to the white list
        if (item.getAppScanKind() == 2 || item.getAppScanKind() == 3) {
            layoutWhiteList.setVisibility(View.GONE);
        } else {
            layoutWhiteList.setVisibility(View.VISIBLE);
        }
        layoutWhiteList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new PackagePosition(item.getPackageName(), position));
            }
        });


        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The requested state is the inverse of item.isClean(). For example, an item
                // marked clean posts ScanItem(false, position, kind) to ask for it to be unmarked.
                if ((item.isClean())) {
                    EventBus.getDefault().post(new ScanItem(false, position, item.getAppScanKind()));
                } else {
                    EventBus.getDefault().post(new ScanItem(true, position, item.getAppScanKind()));
                }
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row click sends the same bound position and scan kind, without any check
                // state.
                EventBus.getDefault().post(new ScanItemPosition(position, item.getAppScanKind()));
            }
        });
    }
}
