/*
 * Shows a rate prompt sized to three quarters of the screen width. Rate Us calls AppActions.rateUs
 * with the activity, records rate state 3 in shared preferences, then dismisses; Close only
 * dismisses.
 */
package com.zenvilor.cleanerspeedbooster.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.preferences.PrefKeys;
import com.zenvilor.cleanerspeedbooster.ui.AppActions;

/**
 * RateDialog asks the user to rate this app.
 * It contains 2 buttons: Rate Us and Close.
 */
public class RateDialog extends Dialog {

    public Activity activity;
    public Context context;

    /**
     * Keeps the activity for its window metrics and for rateUs; context holds the application
     * context.
     */
    public RateDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int height = metrics.heightPixels;
        final int width = metrics.widthPixels;
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        // Integer quarter of the screen width times three, e.g. a 720-pixel width gives 180 * 3 =
        // 540.
        params.width = 3 * (width / 4);
        getWindow().setAttributes(params);

        // Opened once here and captured by the Rate Us listener below.
        final SharedPreferences prefs = activity.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);

        findViewById(R.id.btn_rate_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppActions.rateUs(activity);
                // KEY_RATE_STATE 3 is written only after Rate Us; closing leaves the stored state
                // unchanged, so the caller can show the dialog again.
                prefs.edit().putInt(PrefKeys.KEY_RATE_STATE, 3).commit();
                RateDialog.this.dismiss();
            }
        });

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateDialog.this.dismiss();
            }
        });
        // With cancelling off, Back does not close the dialog, so only the two buttons end it.
        setCancelable(false);

    }
}
