/*
 * Static entry points for menu actions: each takes the current Activity and either starts an
 * intent (feedback mail chooser, privacy policy screen, store listing, game screen) or shows a
 * dialog built on that Activity. The methods keep no state of their own; only rateUs touches
 * shared preferences.
 */
package com.zenvilor.cleanerspeedbooster.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenvilor.cleanerspeedbooster.Activity.Game2048Activity;
import com.zenvilor.cleanerspeedbooster.Activity.PrivacyPolicyActivity;
import com.zenvilor.cleanerspeedbooster.dialog.LanguagePickerDialog;
import com.zenvilor.cleanerspeedbooster.dialog.RateDialog;
import com.zenvilor.cleanerspeedbooster.preferences.PrefKeys;

public class AppActions {
    public static void feedback(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:feedback@developer.example")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_SUBJECT, "[Cleaner & Booster]");
        activity.startActivity(Intent.createChooser(intent, "Send feedback"));
    }

    public static void privacyPolicy(Activity activity) {
        activity.startActivity(new Intent(activity, PrivacyPolicyActivity.class));
    }

    public static void rateUs(Activity activity) {
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store page off the back stack, and MULTIPLE_TASK with NEW_DOCUMENT
        // open it as a separate task.
        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            // The rate state is written synchronously with commit before launching, so it is
            // stored as 3 even when the market link fails and the web page opens instead.
            activity.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE)
                    .edit().putInt(PrefKeys.KEY_RATE_STATE, 3)
                    .commit();
            activity.startActivity(myAppLinkToMarket);
        } catch (android.content.ActivityNotFoundException anfe) {
            // Reached when no app handles the market scheme; the same package listing is then
            // opened as a web page through ACTION_VIEW.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + activity.getPackageName())));
        }
    }

    public static void showLanguageDialog(Activity activity) {
        new LanguagePickerDialog(activity).show();
    }

    public static void showRateDialog(Activity activity) {
        new RateDialog(activity).show();
    }

    public static void startGame(Activity activity) {
        activity.startActivity(new Intent(activity, Game2048Activity.class));
    }
}
