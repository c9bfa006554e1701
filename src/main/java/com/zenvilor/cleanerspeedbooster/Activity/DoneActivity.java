/*
 * Shows a completion screen whose five stacked images are sized from the measured width of the
 * done layout and then animated in a chain before the activity closes itself. onCreate calls
 * initDraw, which binds the image fields and registers a one-shot global layout listener. Once
 * layout has measured, fixSizeOfDoneLayout sizes the images and starts the chain. The chain
 * rotates img_done_5, fades in img_done_4, then fades in img_done_3, img_done_2 and img_done_1
 * with a 90 ms pause before each, and finishes 2 seconds after the last fade. A tap on the layout
 * finishes it early.
 */
package com.zenvilor.cleanerspeedbooster.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Base.BaseToolbarActivity;

import java.util.ArrayList;

public class DoneActivity extends BaseToolbarActivity {
    private ImageView imgDone1;
    private ImageView imgDone2;
    private ImageView imgDone3;
    private ImageView imgDone4;
    private ImageView imgDone5;

    /**
     * Measured sizes are zero until the first layout pass, so sizing waits for the global layout
     * callback.
     */
    public void calculateDoneLayout() {
        final View layoutDone = findViewById(R.id.layout_done);
        layoutDone.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            public void onGlobalLayout() {
                // The listener removes itself first, because the setLayoutParams calls that follow
                // cause another layout pass, which would otherwise call fixSizeOfDoneLayout again.
                layoutDone.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                DoneActivity.this.fixSizeOfDoneLayout(layoutDone.getMeasuredWidth(), layoutDone.getMeasuredHeight());
            }
        });
    }

    /**
     * Each image is made square, scaled from a base of 75% of the width, and the int casts
     * truncate. Example: a width of 1080 gives a base of 810, and images 1 to 5 become 810, 761,
     * 696, 631 and 162 pixels.
     */
    public void fixSizeOfDoneLayout(int screenWidth, int screenHeight) {
        double size;
        int baseSize = (int) (((double) screenWidth) * 0.75d);
        LayoutParams layoutParams = this.imgDone1.getLayoutParams();
        layoutParams.height = baseSize;
        layoutParams.width = baseSize;
        this.imgDone1.setLayoutParams(layoutParams);
        layoutParams = this.imgDone2.getLayoutParams();
        size = ((double) baseSize) * 0.94d;
        layoutParams.height = (int) size;
        layoutParams.width = (int) size;
        this.imgDone2.setLayoutParams(layoutParams);
        layoutParams = this.imgDone3.getLayoutParams();
        size = ((double) baseSize) * 0.86d;
        layoutParams.height = (int) size;
        layoutParams.width = (int) size;
        this.imgDone3.setLayoutParams(layoutParams);
        layoutParams = this.imgDone4.getLayoutParams();
        size = ((double) baseSize) * 0.78d;
        layoutParams.height = (int) size;
        layoutParams.width = (int) size;
        this.imgDone4.setLayoutParams(layoutParams);
        layoutParams = this.imgDone5.getLayoutParams();
        size = 0.2d * ((double) baseSize);
        layoutParams.height = (int) size;
        layoutParams.width = (int) size;
        this.imgDone5.setLayoutParams(layoutParams);
        // The animation starts only after every size is set, so the images animate at their final
        // size.
        startAnimationDone();
    }

    public int getLayoutId() {
        return R.layout.activity_done;
    }

    /**
     * The image fields must be bound before calculateDoneLayout, because its deferred callback
     * dereferences them in fixSizeOfDoneLayout.
     */
    public void initDraw() {
        this.imgDone1 = findViewById(R.id.img_done_1);
        this.imgDone2 = findViewById(R.id.img_done_2);
        this.imgDone3 = findViewById(R.id.img_done_3);
        this.imgDone4 = findViewById(R.id.img_done_4);
        this.imgDone5 = findViewById(R.id.img_done_5);
        findViewById(R.id.layout_done).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                DoneActivity.this.finish();
            }
        });
        calculateDoneLayout();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDraw();
        // Sends an intent with action BROADCAST_CHANGE_STATE and an empty STATE extra once the
        // screen is set up.
        sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", ""));
    }

    public void startAnimationDone() {
        final ImageView imageView = findViewById(R.id.img_done_5);
        // Four separate fade-in instances are loaded so that each can carry its own listener that
        // starts the next step. A single shared instance could hold only one listener.
        final ArrayList fadeInAnimations = new ArrayList();
        for (int i = 0; i < 4; i++) {
            fadeInAnimations.add(AnimationUtils.loadAnimation(getApplication(), R.anim.fade_in_done));
        }
        final Animation rotateAnimation = AnimationUtils.loadAnimation(getApplication(), R.anim.ronate_done_animation);
        ((Animation) fadeInAnimations.get(3)).setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        DoneActivity.this.finish();
                    }
                }, 2000);
            }
        });
        ((Animation) fadeInAnimations.get(2)).setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                DoneActivity.this.startDelayAnimation(DoneActivity.this.imgDone1, (Animation) fadeInAnimations.get(3));
            }
        });
        ((Animation) fadeInAnimations.get(1)).setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                DoneActivity.this.startDelayAnimation(DoneActivity.this.imgDone2, (Animation) fadeInAnimations.get(2));
            }
        });
        ((Animation) fadeInAnimations.get(0)).setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                DoneActivity.this.startDelayAnimation(DoneActivity.this.imgDone3, (Animation) fadeInAnimations.get(1));
            }
        });
        // Listeners are attached from the last step backwards, and all of them are in place before
        // the first animation runs.
        rotateAnimation.setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                DoneActivity.this.findViewById(R.id.img_done_4).startAnimation((Animation) fadeInAnimations.get(0));
            }
        });
        // Starting the rotation sets off the whole chain. Every later step starts from the
        // onAnimationEnd of the step before it.
        imageView.startAnimation(rotateAnimation);
    }

    /**
     * The new Handler is tied to the calling thread's looper, which is the main thread for these
     * animation callbacks, so the start runs back on the UI thread 90 ms later.
     */
    public void startDelayAnimation(final View view, final Animation animation) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                view.startAnimation(animation);
            }
        }, 90);
    }
}
