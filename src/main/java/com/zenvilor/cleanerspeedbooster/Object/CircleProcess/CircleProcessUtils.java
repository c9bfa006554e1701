/*
 * Converts density-independent and scaled sizes to pixels, and maps a 0–100 percent onto an angle
 * range and back.
 */
package com.zenvilor.cleanerspeedbooster.Object.CircleProcess;

import android.content.res.Resources;

public class CircleProcessUtils {

    public static float dp2px(Resources resources, float dp) {
        final float scale = resources.getDisplayMetrics().density;
        return  (dp * scale + 0.5f);
    }

    public static float sp2px(Resources resources, float sp){
        final float scale = resources.getDisplayMetrics().scaledDensity;
        return sp * scale;
    }

    /**
     * The formula is value/100·253 − 125.8, so 0 gives −125.8, 50 gives 0.7 and 100 gives 127.2.
     * toPercentFromDegrees reverses it.
     */
    public static float toDegreePercent(int value) {
        return (((float) value) / 100.0f) * ((float) 126.5d) * 2.0f - ((float) 125.8d);
    }

    public static float toPercentFromDegrees(float value) {
        return ((value + ((float) 125.8d)) * 100.0f) / ((float) 253.0d);
    }
}
