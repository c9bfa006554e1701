/*
 * Shows a modal spinner while work runs: onCreate sizes the window to three quarters of the
 * screen, starts an endless rotation on the scanning image, and passes cancellation on to the
 * activity's back handling. The caller ends the wait with stopRotateWaiting, which stops the spin
 * and swaps in a done icon without dismissing.
 */
package com.zenvilor.cleanerspeedbooster.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.zenvilor.cleaner.speed.booster.R;

public class WaitingDialog extends Dialog {

    public ImageView scanImage;
    private Activity activity;
    private Context context;

    public WaitingDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    /**
     * Spins the image about its own centre (pivots at half its width and height), one full turn
     * every 450 ms at constant speed, repeating until cleared; it needs the layout already set,
     * since it looks the view up.
     */
    private void startRotating() {
        scanImage = findViewById(R.id.img_scanning_state);
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(450);
        anim.setRepeatCount(Animation.INFINITE);
        scanImage.startAnimation(anim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_waiting);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int height = metrics.heightPixels;
        final int width = metrics.widthPixels;
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        params.width = 3 * (width / 4);
        getWindow().setAttributes(params);

        startRotating();
        // A Back press cancels the dialog and is forwarded to the activity, so leaving the wait
        // also leaves the screen; outside touches are ignored below.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                WaitingDialog.this.activity.onBackPressed();
            }
        });
        setCanceledOnTouchOutside(false);

    }

    /**
     * Valid only after onCreate has set the layout; the dialog stays open after this call.
     */
    public void stopRotateWaiting() {
        findViewById(R.id.img_scanning_state).clearAnimation();
        ((ImageView) findViewById(R.id.img_scanning_state)).setImageResource(R.drawable.ic_scan_done);

    }
}
