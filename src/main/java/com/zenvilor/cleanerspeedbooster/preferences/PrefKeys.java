/*
 * Holds the name of the one SharedPreferences file and the keys stored in it, along with the
 * notification ids and timing values that callers share. Readers and writers of a setting can
 * therefore refer to one constant rather than a literal. Every member is a static final constant,
 * so the class has no state or behaviour of its own.
 */
package com.zenvilor.cleanerspeedbooster.preferences;

/**
 * Names of the stored settings and the app's fixed numbers.
 */
public class PrefKeys {
    /**
     * Name of the preferences file. The tests open it with MODE_PRIVATE to read LAST_BOOST_TIME
     * and the per-package uncheck counts.
     */
    public static final String PREFS_NAME = "cleaner_booster_prefs";

    public static final String BOOSTED_NOTIFICATION_ACTIVATED = "boosted_notification_activated";
    public static final String AUTO_BOOSTED_ACTIVATED = "auto_boosted_activated";
    public static final String CURRENT_LANGUAGE = "current_language";
    public static final String KEY_RATE_STATE = "rate_state";
    public static final String LAST_BOOST_TIME = "last_boost_time";
    public static final String CLICK_ADS_COUNT = "click_ads_count";

    public static final String MEMORY_BOOST_LEVEL = "memory_boost_level";
    public static final String LAST_AUTO_BOOSTER = "last_auto_booster";
    public static final String APPEAR_ON_SCREEN = "appear_on_screen";
    public static final String RANKING_RATE = "ranking_rate";
    public static final String KEY_CLEAN_COUNT = "clean_count";
    public static final String KEY_LAST_COOL_TIME = "last_cool_time";
    public static final String KEY_LAST_TEMPERATURE = "last_temperature";
    public static final String KEY_REMINDER_RUNNING = "reminder_running";
    public static final String KEY_KEEP_AFTER_BOOT = "keep_after_boot";
    public static final String KEY_RESET_ON_BOOT = "reset_on_boot";
    public static final String KEY_DONT_REMIND_SDCARD = "dont_remind_sdcard";
    public static final String KEY_SDCARD_PATH = "sdcard_path";
    public static final String PREF_STORAGE = "storage_tree_uri";
    public static final String shortcutCreatedKey = "shortcut_created";
    public static final String layoutWidthKey = "process_layout_width";
    public static final String layoutHeightKey = "process_layout_height";

    // Notification ids; the push notification uses 1. The reminders' ids are also their types.
    public static final int BOOSTER_STATUS_NOTIFICATION_ID = 2;
    public static final int BOOSTER_REMIND = 3;
    /**
     * Each id is an alias of its reminder type, so changing BOOSTER_REMIND or CLEAN_REMIND also
     * changes the matching notification id.
     */
    public static final int BOOSTER_REMIND_NOTIFICATION_ID = BOOSTER_REMIND;
    public static final int CLEAN_REMIND = 4;
    public static final int CLEAN_REMIND_NOTIFICATION_ID = CLEAN_REMIND;

    /**
     * 5 * 60 * 1000 = 300,000 ms, which is five minutes. The L suffix makes the result a long.
     */
    public static final long BOOST_COOLDOWN_MILLIS = 5 * 60 * 1000L;
    /**
     * Shares the boost cooldown's value, so changing that constant changes the cooling interval
     * too.
     */
    public static final long COOL_INTERVAL_MS = BOOST_COOLDOWN_MILLIS;
    public static final int MAX_CLICK_ADS = 3;
}
