package com.zenvilor.cleanerspeedbooster.cpu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zenvilor.cleanerspeedbooster.ExpressApplication;

/**
 * One interstitial for a screen or service. It loads at once unless the user is premium, and tells
 * its listener when the ad has loaded and when it has closed; with no ad at all the listener hears
 * ADIsClosed, so the caller moves on.
 */
public class AdHelper {
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    public interface AdListener {
        void ADIsClosed();

        void ADLoaded();
    }

    public enum AdState {
        /**
         * Only loaded lets showAd show. NoAd covers both before any load and after a show or a
         * failed load.
         */
        Loading, loaded, NoAd
    }

    /**
     * The request every ad loads with; the splash sets it from the user's consent.
     */
    public static AdRequest adRequest = new AdRequest.Builder().build();

    public boolean openMainOnClose = false;
    /**
     * Set by completed(): the caller's work is done and the ad, or its absence, may end it.
     */
    public boolean isCompleted = false;
    public long cleanedSize = -1;
    public long counter = -1;
    public long totalSizeCleaned = 0;

    private final AdListener listener;
    private InterstitialAd interstitialAd;
    private AdState state = AdState.NoAd;

    public AdHelper(Context context, final AdListener listener) {
        this.listener = listener;
        // For premium users interstitialAd stays null and state stays NoAd, so reloadAd and showAd
        // never touch it.
        if (ExpressApplication.isPremium) {
            // Told after the constructor returns, so the caller already holds this helper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.ADIsClosed();
                }
            });
            return;
        }
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(AD_UNIT_ID);
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                state = AdState.loaded;
                listener.ADLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The listener hears ADIsClosed on failure even before completed() is called.
                state = AdState.NoAd;
                listener.ADIsClosed();
            }

            @Override
            public void onAdClosed() {
                // showAd has already set state to NoAd, so reloadAd can load another ad after this
                // one closes.
                listener.ADIsClosed();
            }
        });
        load();
    }

    private void load() {
        state = AdState.Loading;
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Loads a new ad only when none is loaded or loading.
     */
    public void reloadAd() {
        if (interstitialAd != null && state == AdState.NoAd) {
            load();
        }
    }

    /**
     * Shows the loaded ad and says whether it did.
     */
    public boolean showAd() {
        // Both checks must agree: this helper's state and the SDK's own isLoaded.
        if (state == AdState.loaded && interstitialAd.isLoaded()) {
            // Cleared before showing, so a second completed or showAd call cannot show the same ad
            // twice.
            state = AdState.NoAd;
            interstitialAd.show();
            return true;
        }
        return false;
    }

    /**
     * Marks the caller's work done: a loaded ad shows now, an ad still loading shows when the
     * listener hears ADLoaded, and with no ad the listener hears ADIsClosed at once.
     */
    public void completed() {
        isCompleted = true;
        if (state == AdState.loaded) {
            showAd();
        } else if (state == AdState.NoAd) {
            listener.ADIsClosed();
        }
    }
}
