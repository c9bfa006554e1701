// Stand-in for AppMetrica (see YandexMetricaConfig): it logs what it is given and sends nothing.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class YandexMetrica {
    public static void activate(Context context, YandexMetricaConfig config) {
        Log.d("YandexMetrica", "activate " + config.apiKey);
    }

    public static void enableActivityAutoTracking(Application application) {
        Log.d("YandexMetrica", "activity auto tracking on");
    }
}
