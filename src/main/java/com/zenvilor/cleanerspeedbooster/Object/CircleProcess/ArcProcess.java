/*
 * Draws a progress ring as two strokes on one open arc. A translucent track covers the full sweep,
 * and a round-capped fill covers the progress share of that sweep. setProgress clamps the value
 * and asks for a redraw, and onDraw fits the arc inside the padding on every draw.
 */
package com.zenvilor.cleanerspeedbooster.Object.CircleProcess;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The main screen's ring: an open arc under the gauge whose filled part follows the progress,
 * 0 to 100, over the same sweep as the needle.
 */
public class ArcProcess extends View {
    /**
     * Canvas angles run clockwise from 3 o'clock, so 270 is straight up. Starting 126.5 degrees
     * before it and sweeping 253 ends at 396.5, which is 36.5, leaving the gap centred at the
     * bottom.
     */
    private static final float START_ANGLE = 270f - 126.5f;
    private static final float SWEEP_ANGLE = 253f;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public ArcProcess(Context context) {
        this(context, null);
    }

    public ArcProcess(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both paints use the same 8 dp stroke, so the fill lies exactly over the track.
        float strokeWidth = CircleProcessUtils.dp2px(getResources(), 8);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(Color.parseColor("#33FFFFFF"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#FF9800"));
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bounds are inset by half the stroke, so the stroke stays inside the padding instead
        // of being cut off at the view's edge.
        float inset = backgroundPaint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(bounds, START_ANGLE, SWEEP_ANGLE, false, backgroundPaint);
        // The fill starts where the track starts. Progress 40 fills 253 * 40 / 100 = 101.2 of the
        // 253 degrees.
        canvas.drawArc(bounds, START_ANGLE, SWEEP_ANGLE * progress / 100f, false, progressPaint);
    }
}
