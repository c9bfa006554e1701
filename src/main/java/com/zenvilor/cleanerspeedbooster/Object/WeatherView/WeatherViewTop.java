package com.zenvilor.cleanerspeedbooster.Object.WeatherView;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

/**
 * The same weather as WeatherView, entering from the top edge instead of the side.
 */
public class WeatherViewTop extends WeatherView {

    public WeatherViewTop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected PointF entryPoint(int width, int height, float directionX) {
        // The direction is ignored here: every particle starts at a random x on the top edge.
        return new PointF(random.nextFloat() * width, 0);
    }
}
