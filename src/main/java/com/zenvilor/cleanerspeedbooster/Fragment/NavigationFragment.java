/*
 * A navigation drawer fragment that inflates the drawer layout and binds each row and toggle to
 * one shared click listener. The listener maps the clicked view to a position from 1 to 11 and
 * passes it to the host activity through NavigationDrawerCallbacks. Calls run in this order:
 * onAttach stores the host as the callback, onViewCreated binds the views, and onResume reads
 * shared preferences to set both toggles and show the app version. The host must implement the
 * interface, and onDetach drops the reference.
 */
package com.zenvilor.cleanerspeedbooster.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.preferences.PrefKeys;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class NavigationFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach; while it is null, clicks are ignored.
     */
    private NavigationDrawerCallbacks callbacks;

    LinearLayout itemLanguage;
    ToggleButton toggleNotification;
    ToggleButton toggleCleanUpReminder;
    LinearLayout itemDuplicateFile;
    LinearLayout itemGame2048;
    LinearLayout itemPhoneInfo;
    LinearLayout itemFeedback;
    LinearLayout itemRateUs;
    LinearLayout itemPrivacyPolicy;
    LinearLayout itemWhiteList;
    LinearLayout itemNoAds;

    /**
     * Uses getView(), so it only works after onCreateView has returned a view; onViewCreated
     * guarantees that. The shared listener is a field initialised at construction, so it is
     * already non-null when assigned here.
     */
    private void bindViews() {
        itemLanguage = getView().findViewById(R.id.navigation_item_language);
        toggleCleanUpReminder = getView().findViewById(R.id.toggle_nav_clean_up_reminder);
        toggleNotification = getView().findViewById(R.id.toggle_nav_notification);
        itemDuplicateFile = getView().findViewById(R.id.navigation_item_duplicate_file);
        itemFeedback = getView().findViewById(R.id.navigation_item_feedback);
        itemGame2048 = getView().findViewById(R.id.navigation_item_game2048);
        itemNoAds = getView().findViewById(R.id.navigation_item_no_ads);
        itemPhoneInfo = getView().findViewById(R.id.navigation_item_phone_info);
        itemRateUs = getView().findViewById(R.id.navigation_item_rate_us);
        itemPrivacyPolicy = getView().findViewById(R.id.navigation_item_privacy_policy);
        itemWhiteList = getView().findViewById(R.id.navigation_item_white_list);


        // All eleven views share one listener, which tells them apart by identity.
        itemLanguage.setOnClickListener(itemClickListener);
        toggleNotification.setOnClickListener(itemClickListener);
        toggleCleanUpReminder.setOnClickListener(itemClickListener);
        itemDuplicateFile.setOnClickListener(itemClickListener);
        itemFeedback.setOnClickListener(itemClickListener);
        itemPhoneInfo.setOnClickListener(itemClickListener);
        itemRateUs.setOnClickListener(itemClickListener);
        itemPrivacyPolicy.setOnClickListener(itemClickListener);
        itemWhiteList.setOnClickListener(itemClickListener);
        itemGame2048.setOnClickListener(itemClickListener);
        itemNoAds.setOnClickListener(itemClickListener);
    }

    /**
     * The position numbers are the contract with the host's onNavigationDrawerItemSelected and do
     * not follow binding order; for example, the privacy policy row sends 9 and the reminder
     * toggle sends 4. The toggles flip their own checked state, and this fragment does not save
     * that state; initDraw only reads it.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.equals(toggleNotification)) {
                selectItem(1);
            } else if (view.equals(itemWhiteList)) {
                selectItem(2);
            } else if (view.equals(itemLanguage)) {
                selectItem(3);
            } else if (view.equals(toggleCleanUpReminder)) {
                selectItem(4);
            } else if (view.equals(itemDuplicateFile)) {
                selectItem(5);
            } else if (view.equals(itemPhoneInfo)) {
                selectItem(6);
            } else if (view.equals(itemFeedback)) {
                selectItem(7);
            } else if (view.equals(itemRateUs)) {
                selectItem(8);
            } else if (view.equals(itemPrivacyPolicy)) {
                selectItem(9);
            } else if (view.equals(itemGame2048)) {
                selectItem(10);
            } else if (view.equals(itemNoAds)) {
                selectItem(11);
            }
        }
    };

    /**
     * The null check covers clicks that arrive after onDetach has cleared the callback.
     */
    private void selectItem(int position) {
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    /**
     * Host activities implement this to receive the drawer position from 1 to 11 chosen in the
     * click listener.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // Sets Calligraphy's default font path and font attribute every time the drawer view is
        // created.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/UTM Avo.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume so the toggles match preference changes made elsewhere while
        // the drawer was hidden.
        initDraw();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
    }

    public void initDraw() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
        // The notification toggle defaults to off when unset, while the reminder toggle below
        // defaults to on, matching the default the reminder receivers use for the same key.
        if (!sharedPreferences.getBoolean(PrefKeys.BOOSTED_NOTIFICATION_ACTIVATED, false)) {
            toggleNotification.setChecked(false);
        } else toggleNotification.setChecked(true);
        if (!sharedPreferences.getBoolean(PrefKeys.AUTO_BOOSTED_ACTIVATED, true)) {
            toggleCleanUpReminder.setChecked(false);
        } else toggleCleanUpReminder.setChecked(true);

        // Reads this app's own package info to show its manifest versionName as "Version " plus
        // the name.
        PackageManager manager = getContext().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = info.versionName;
        ((TextView) (getView().findViewById(R.id.txt_version))).setText("Version " + version);
    }
}
