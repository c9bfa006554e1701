/*
 * Builds the guide as a dialog with no title bar and a transparent window background, so only the
 * layout's own drawing shows, widened to three quarters of the activity's display width. The
 * message text is filled from a string resource with the app's name put into it.
 */
package com.zenvilor.cleanerspeedbooster.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvilor.cleaner.speed.booster.R;

/**
 * AccessibilityGuideDialog is shown over the accessibility settings that were just opened, and
 * tells the user to switch this app's service on in that list. Its one button closes it.
 */
public class AccessibilityGuideDialog extends Dialog {

    private Activity activity;

    public AccessibilityGuideDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; Android throws if a feature is
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_accessibility_guide);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int width = metrics.widthPixels;
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps gravity, flags and height as they were, so
        // only the width changes when they are set back.
        params.copyFrom(getWindow().getAttributes());
        // Dividing before multiplying rounds down: a width of 1080 gives 1080 / 4 = 270, times 3 =
        // 810 pixels, and 1081 also gives 810.
        params.width = 3 * (width / 4);
        getWindow().setAttributes(params);

        ((TextView) findViewById(R.id.txt_guide_message)).setText(activity.getString(
                R.string.accessibility_guide_message, activity.getString(R.string.app_name)));

        findViewById(R.id.btn_got_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccessibilityGuideDialog.this.dismiss();
            }
        });
    }
}
