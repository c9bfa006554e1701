// Stand-in for MagicProgressBar of liulishuo's MagicProgressWidget library, which is not served
// here: a plain horizontal bar whose fill animates to the share given to setSmoothPercent.
package com.liulishuo.magicprogresswidget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class MagicProgressBar extends View {
    private static final long ANIMATION_MILLIS = 600;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float percent;
    private ValueAnimator animator;

    public MagicProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill and background colours are fixed here and attrs reach only View, so layout
        // attributes set no colours, unlike the library, whose fill and background colours can be
        // given in layout XML.
        backgroundPaint.setColor(Color.parseColor("#E0E0E0"));
        fillPaint.setColor(Color.parseColor("#1E88E5"));
    }

    /**
     * Animates the fill from its current share to percent, 0 to 1; values outside are clamped and
     * a value that is not a number counts as 0.
     */
    public void setSmoothPercent(float percent) {
        float target = Float.isNaN(percent) ? 0f : Math.max(0f, Math.min(1f, percent));
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(this.percent, target);
        animator.setDuration(ANIMATION_MILLIS);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                MagicProgressBar.this.percent = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = height / 2f;
        rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        if (percent > 0f) {
            rect.right = getPaddingLeft() + Math.max(height, width * percent);
            canvas.drawRoundRect(rect, radius, radius, fillPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
