package com.zenvilor.cleanerspeedbooster.Object.WeatherView;

import com.zenvilor.cleaner.speed.booster.R;

/**
 * The kinds of weather a WeatherView shows, each with the image of one particle.
 */
public enum WeatherType {
    RAIN(R.drawable.ic_rain_drop);

    /**
     * This is a drawable resource id, decoded into a bitmap by WeatherView.setWeather.
     */
    final int particleImage;

    WeatherType(int particleImage) {
        this.particleImage = particleImage;
    }
}
