/*
 * Fills one child row of the ads list, which shows either an advert or an app found by the scan.
 * App rows show an icon, a name, advice, a size and a checkbox. They post EventBus events carrying
 * the adapter-supplied position when the checkbox, the white-list area or the row is clicked.
 * Advert rows post a close event, or count an install click in shared preferences before opening a
 * market page. Holders are recycled between both kinds, so each bind sets the visibility of both
 * layouts and replaces the listeners.
 */
package com.zenvilor.cleanerspeedbooster.adapter.viewholder;

import static com.zenvilor.cleanerspeedbooster.preferences.PrefKeys.CLICK_ADS_COUNT;
import static com.zenvilor.cleanerspeedbooster.preferences.PrefKeys.PREFS_NAME;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Object.AppCleanItem;
import com.zenvilor.cleanerspeedbooster.model.ClickState;
import com.zenvilor.cleanerspeedbooster.model.PackagePosition;
import com.zenvilor.cleanerspeedbooster.model.ScanItem;
import com.zenvilor.cleanerspeedbooster.model.ScanItemPosition;
import com.zenvilor.cleanerspeedbooster.cpu.FileUtils;

import org.greenrobot.eventbus.EventBus;

public class AppChildViewHolder extends ChildViewHolder {

    public Context context;
    public ImageView icon;
    public TextView name;
    public TextView advice;
    public TextView size;
    public CheckBox checkBox;
    /**
     * itemView is kept so the row click listener can be attached and the advert buttons found on
     * each bind. layoutItem and layoutAds are the two alternative bodies of the row, and exactly
     * one is visible after a bind.
     */
    private View itemView, layoutItem, layoutAds;
    private LinearLayout layoutWhiteList;

    public AppChildViewHolder(View itemView, Context context) {
        super(itemView);
        this.itemView = itemView;
        this.context = context;
        icon = itemView.findViewById(R.id.iconApp);
        name = itemView.findViewById(R.id.appName);
        advice = itemView.findViewById(R.id.txtAdvire);
        size = itemView.findViewById(R.id.sizeDataClean);
        checkBox = itemView.findViewById(R.id.checkBoxApp);
        layoutItem = itemView.findViewById(R.id.layout_list_item);
        layoutAds = itemView.findViewById(R.id.layout_list_item_ads);
        layoutWhiteList = itemView.findViewById(R.id.layout_add_to_white_list);
    }

    public void bind(final AppCleanItem item, final int position) {
        // Scan kind 5 rows show an advert instead of an app
        if (item.getAppScanKind() == 5) {
            layoutItem.setVisibility(View.GONE);
            layoutAds.setVisibility(View.VISIBLE);
            // A holder bound to an app row before keeps that row's listener otherwise.
            itemView.setOnClickListener(null);
            // The advert buttons are looked up on every bind rather than in the constructor, and
            // each bind gives them fresh listeners.
            ImageButton btn_ads_close = itemView.findViewById(R.id.txt_ads_close);
            btn_ads_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close button only posts ClickState(true); the row does not hide itself
                    // here.
                    EventBus.getDefault().post(new ClickState(true));
                }
            });

            Button btn_ads_install = itemView.findViewById(R.id.btn_ads_install);
            btn_ads_install.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                    int clickCount = prefs.getInt(CLICK_ADS_COUNT, 0);
                    Log.d("Ads Holder", "time click ads app " + clickCount);
                    // The count is read, logged, then stored plus one, and commit writes it
                    // synchronously on the click thread. Example: a stored 4 logs 4 and saves 5,
                    // and a missing key counts as 0 and saves 1.
                    prefs.edit().putInt(CLICK_ADS_COUNT, ++clickCount).commit();
                    // A market: URI needs an app that handles it. If none is installed,
                    // startActivity throws ActivityNotFoundException and nothing opens.
                    Intent adsIntent = new Intent(Intent.ACTION_VIEW);
                    adsIntent.setData(Uri.parse("market://details?id=com.rocket.antivirus"));
                    try {
                        context.startActivity(adsIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            layoutAds.setVisibility(View.GONE);
            layoutItem.setVisibility(View.VISIBLE);

            if (item.getIcon() == null) {
                icon.setImageDrawable(FileUtils.getIconFromPackage(item.getPackageName(), context));
            } else {
                icon.setImageDrawable(item.getIcon());
            }
            name.setText(item.getAppName());
            String advice = item.getAdvice();
            // getAdvice must not return null, because a switch on a null String throws
            // NullPointerException. Only "Keep" and "Optional" map to localized strings; any other
            // value is shown as given, in the clean colour.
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
            // The box reflects isClean at bind time. A click does not write back to the item here;
            // it only requests a change by event.
            checkBox.setChecked(item.isClean());

            // Scan kinds 2 and 3 cannot be added to the white list
            if (item.getAppScanKind() == 2 || item.getAppScanKind() == 3) {
                layoutWhiteList.setVisibility(View.GONE);
            } else {
                layoutWhiteList.setVisibility(View.VISIBLE);
            }

            // A GONE view receives no clicks, so rows of kinds 2 and 3 never post PackagePosition
            // even though the listener is set.
            layoutWhiteList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new PackagePosition(item.getPackageName(), position));
                }
            });


            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event asks for the inverse of the item's current isClean value instead
                    // of reading the checkbox, so the item's own state decides the request.
                    // Example: an item with isClean true posts ScanItem(false, position, kind).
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
                    // position is the value captured at bind, so the event refers to the row as it
                    // was last bound.
                    EventBus.getDefault().post(new ScanItemPosition(position, item.getAppScanKind()));
                }
            });
        }
    }
}
