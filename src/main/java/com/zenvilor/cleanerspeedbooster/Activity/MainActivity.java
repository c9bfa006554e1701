/*
 * The main screen: it restores or sets up the user's stored preferences, hosts the MainFragment
 * inside a navigation drawer, and routes drawer item selections to setting toggles, other screens
 * and app actions. On first launch loadSetting writes default preferences and starts the
 * background services. On later launches it restarts the services that the stored flags say should
 * run and reapplies the stored language. toggleSetting both flips a stored boolean and starts or
 * stops the matching service, so the stored flag and the running service change together. onResume
 * and onStop send the same state broadcast.
 */
package com.zenvilor.cleanerspeedbooster.Activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Base.BaseFontActivity;
import com.zenvilor.cleanerspeedbooster.ExpressApplication;
import com.zenvilor.cleanerspeedbooster.Fragment.MainFragment;
import com.zenvilor.cleanerspeedbooster.Fragment.NavigationFragment;
import com.zenvilor.cleanerspeedbooster.Service.ReminderService;
import com.zenvilor.cleanerspeedbooster.Service.ShowNotificationService;
import com.zenvilor.cleanerspeedbooster.cpu.Utils;
import com.zenvilor.cleanerspeedbooster.dialog.LanguagePickerDialog;
import com.zenvilor.cleanerspeedbooster.preferences.PrefKeys;
import com.zenvilor.cleanerspeedbooster.ui.AppActions;

import java.util.Locale;

public class MainActivity extends BaseFontActivity implements NavigationFragment.NavigationDrawerCallbacks {
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    /**
     * Set by the first back press and cleared 2000 ms later by a posted Runnable, so only a second
     * press inside that window reaches super.onBackPressed().
     */
    private boolean backPressedOnce = false;
    private SharedPreferences preferences;

    /**
     * Holds the MainFragment that is added or shown in R.id.container during onCreate.
     */
    private MainFragment fragment;


    private void hideFragment(FragmentTransaction transaction) {
        if (fragment != null) {
            transaction.hide(fragment);
        }
    }

    /**
     * Flips the stored boolean for key and starts or stops its service to match, then writes the
     * new value with commit(), which is synchronous. Example: BOOSTED_NOTIFICATION_ACTIVATED
     * stored as true stops ShowNotificationService and stores false. Stored false starts the
     * service and stores true. If the key is absent, the service is started and true is stored.
     * Any key other than the two handled here is simply stored as false.
     */
    private void toggleSetting(String key) {
        SharedPreferences.Editor editor = preferences.edit();
        boolean on = true;
        if (key.equals(PrefKeys.BOOSTED_NOTIFICATION_ACTIVATED)) {
            if (preferences.contains(key)) {
                on = false;
                if (preferences.getBoolean(key, false)) {
                    Intent i = new Intent(this.getApplicationContext(), ShowNotificationService.class);
                    stopService(i);
                } else {
                    Intent i = new Intent(this.getApplicationContext(), ShowNotificationService.class);
                    startService(i);
                    on = true;
                }
            } else {
                Intent i = new Intent(getApplicationContext(), ShowNotificationService.class);
                startService(i);
            }
        } else if (key.equals(PrefKeys.AUTO_BOOSTED_ACTIVATED)) {
            // An absent AUTO_BOOSTED_ACTIVATED counts as on, so the first toggle turns it off.
            // Turning it off also cancels both reminder notifications before ReminderService is
            // stopped.
            if (preferences.getBoolean(key, true)) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(PrefKeys.BOOSTER_REMIND_NOTIFICATION_ID);
                notificationManager.cancel(PrefKeys.CLEAN_REMIND_NOTIFICATION_ID);

                Intent i = new Intent(this.getApplicationContext(), ReminderService.class);
                stopService(i);
                on = false;
            } else {
                Intent i = new Intent(getApplicationContext(), ReminderService.class);
                startService(i);
            }
        } else {
            on = false;
        }
        editor.putBoolean(key, on);
        editor.commit();
    }

    /**
     * Applies the language stored as a numeric index into LanguagePickerDialog.LANGUAGES on every
     * call, without comparing it with the current locale. A non-numeric string makes
     * Integer.parseInt throw NumberFormatException. An index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public void changeLanguageIfNeed(String language) {

        String currentLanguage = Locale.getDefault().getDisplayLanguage();
        try {
            // Reports the device's default display language as an analytics event; a failure here
            // is only printed and does not stop the locale change.
            Answers.getInstance().logCustom(new CustomEvent("Device Language")
                    .putCustomAttribute("Default Language", currentLanguage));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String logtag = "main";
        Log.d(logtag, "current language " + getResources().getConfiguration().locale.toString());
        String newLanguage = language;

        Log.d(logtag, "change language to " + language);
        newLanguage = LanguagePickerDialog.LANGUAGES[Integer.parseInt(language)].getLangCode();

        Locale locale = new Locale(newLanguage);
        // Copies the current configuration so that only the locale is replaced before it is
        // written back into this activity's Resources.
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    @Override
    public void finish() {
        super.finish();
    }

    public void initDrawer() {
        if (toolbar != null) {
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.ic_menu));
        }

        // The anonymous subclass adds nothing; syncState() below sets the toggle's indicator from
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.opendrawer, R.string.closedrawer) {
        };

        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
    }

    /**
     * Uses the absence of BOOSTED_NOTIFICATION_ACTIVATED to detect first use. In that case
     * toggleSetting stores it as true and starts ShowNotificationService, then the remaining
     * defaults are written with apply(). The first-use branch does not call changeLanguageIfNeed,
     * so index "0" is only stored, not applied, until the next launch.
     */
    public void loadSetting() {
        // first time use application
        if (!preferences.contains(PrefKeys.BOOSTED_NOTIFICATION_ACTIVATED)) {

            toggleSetting(PrefKeys.BOOSTED_NOTIFICATION_ACTIVATED);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(PrefKeys.CURRENT_LANGUAGE, "0");
            editor.putBoolean(PrefKeys.AUTO_BOOSTED_ACTIVATED, true);
            editor.putInt(PrefKeys.MEMORY_BOOST_LEVEL, 0);
            editor.putLong(PrefKeys.LAST_AUTO_BOOSTER, 0);
            editor.putBoolean(PrefKeys.APPEAR_ON_SCREEN, false);
            // start reminder service

            Intent i = new Intent(getApplicationContext(), ReminderService.class);
            startService(i);
            editor.putInt(PrefKeys.RANKING_RATE, 0);
            editor.apply();

        } else {

            // This branch only starts services; a flag that is off leaves an already running
            // service as it is.
            if (preferences.getBoolean(PrefKeys.BOOSTED_NOTIFICATION_ACTIVATED, false)) {
                Intent i = new Intent(this.getApplicationContext(), ShowNotificationService.class);
                startService(i);
            }

            String language = preferences.getString(PrefKeys.CURRENT_LANGUAGE, "0");
            changeLanguageIfNeed(language);

            // The reminder service is started only when it is not already running, so repeated
            // launches do not issue another startService call.
            if (preferences.getBoolean(PrefKeys.AUTO_BOOSTED_ACTIVATED, true)) {
                if (!Utils.isServiceRunning(getApplicationContext(), ReminderService.class)) {
                    Intent i = new Intent(getApplicationContext(), ReminderService.class);
                    startService(i);
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Second press within the 2000 ms window: leave through the default back handling.
        if (backPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.backPressedOnce = true;
        Toast.makeText(this, getString(R.string.toast_back_again_to_exit), Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("Main", "Calling on create, load setting");

        preferences = getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);

        // Runs before the layout is inflated, so the stored language applies to all of it and the
        // service setup does not depend on the layout.
        loadSetting();
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawerLayout);
        toolbar = findViewById(R.id.toolbar);


        initDrawer();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A fresh instance adds a new MainFragment; one restored from saved state shows the
        // MainFragment the fragment manager restored.
        hideFragment(transaction);
        fragment = (MainFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment == null) {
            fragment = new MainFragment();
            Log.d("Main", "add fragment main");

            transaction.add(R.id.container, fragment);
        } else {
            transaction.show(fragment);
        }
        transaction.commit();

        // Devices up to API 21 (Lollipop) use an alarm, and later ones a scheduled job; onCreate
        // re-runs this on every activity creation.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            Utils.setStartAlarm(this);
        } else {
            Utils.scheduleJobStart(this);
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        String key;
        switch (position) {
            case 1:
                key = PrefKeys.BOOSTED_NOTIFICATION_ACTIVATED;
                toggleSetting(key);
                break;
            case 2:
                Intent intent = new Intent(this, WhiteListActivity.class);
                startActivity(intent);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case 3:
                AppActions.showLanguageDialog(this);
                break;
            case 4:
                key = PrefKeys.AUTO_BOOSTED_ACTIVATED;
                toggleSetting(key);
                break;
            case 5:
                intent = new Intent(this, DuplicateFileActivity.class);
                startActivity(intent);

                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case 6:
                intent = new Intent(this, PhoneInfoActivity.class);
                startActivity(intent);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case 7:
                AppActions.feedback(this);
                break;
            case 8:
                AppActions.rateUs(this);
                break;
            case 9:
                AppActions.privacyPolicy(this);
                break;
            case 10:
                AppActions.startGame(this);
                break;
            case 11:
                ((ExpressApplication) getApplication()).buyPremiumNoAds(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends an implicit broadcast with action BROADCAST_CHANGE_STATE and an empty STATE extra;
        // onStop sends the same one before stopping.
        sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", ""));

    }

    @Override
    protected void onStop() {
        Log.d("Main","Change state of accessibility service to null");
        sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE",""));
        super.onStop();
    }
}
