/*
 * Splash screen that decides, from the user's ad-consent status, how to build the ad request and
 * then loads an ad. onCreate asks ConsentInformation for the status. The answer either loads an ad
 * straight away or shows a consent form, whose close or error callback sets the request and then
 * loads. The AdHelper calls back ADLoaded, which shows the ad and stores the outcome in the static
 * ExpressApplication.sessionReady. Every path that loads first checks that flag, so nothing is
 * loaded while it is true. ADIsClosed opens MainActivity.
 */
package com.zenvilor.cleanerspeedbooster.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Base.BaseFontActivity;
import com.zenvilor.cleanerspeedbooster.ExpressApplication;
import com.zenvilor.cleanerspeedbooster.cpu.AdHelper;

import java.net.MalformedURLException;
import java.net.URL;

public class SplashScreenActivity extends BaseFontActivity implements AdHelper.AdListener {
    AdHelper adHelper;
    ConsentForm consentForm;

    private void loadConsentForm() {
        // Stays null if the URL cannot be parsed, and is passed to the builder as it is.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://app.example/privacy_policy.html");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The form offers personalized, non-personalized and ad-free choices, and is shown as soon
        // as it finishes loading.
        consentForm = new ConsentForm.Builder(SplashScreenActivity.this, privacyUrl)
            .withListener(new ConsentFormListener() {
                @Override
                public void onConsentFormLoaded() {
                    // Consent form loaded successfully.
                    consentForm.show();

                }

                @Override
                public void onConsentFormOpened() {
                    // Consent form was displayed.
                }

                @Override
                public void onConsentFormClosed(
                    ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                    // The request built here is the one the ads load with.
                    requestAdWithConsent(consentStatus);
                    if (!ExpressApplication.sessionReady)
                        loadAd();
                }

                @Override
                public void onConsentFormError(String errorDescription) {
                    // Consent form error: with no answer, the ad loads non-personalized so the
                    // splash can move on.
                    requestAdWithConsent(ConsentStatus.NON_PERSONALIZED);
                    if (!ExpressApplication.sessionReady)
                        loadAd();
                }

            })
            .withPersonalizedAdsOption()
            .withNonPersonalizedAdsOption()
            .withAdFreeOption()
            .build();

        consentForm.load();
    }

    /**
     * Stores the request in the static AdHelper.adRequest instead of returning it, so callers set
     * it before calling loadAd.
     */
    private void requestAdWithConsent(ConsentStatus consentStatus) {
        Bundle extras = new Bundle();
        // "npa" is "1" for non-personalized ads and "0" otherwise.
        extras.putString("npa", consentStatus == ConsentStatus.NON_PERSONALIZED ? "1" : "0");
        AdHelper.adRequest = new AdRequest.Builder()
            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
            .build();
    }

    /**
     * The first call creates the helper with this activity as listener and makes closing the ad
     * lead to MainActivity. Later calls reuse the helper through reloadAd instead of creating a
     * second one.
     */
    private void loadAd() {
        if (adHelper == null) {
            adHelper = new AdHelper(this, this);
            adHelper.openMainOnClose = true;
        } else adHelper.reloadAd();
    }

    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-XXXXXXXXXXXXXXXX"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                ConsentInformation consentInformation = ConsentInformation
                    .getInstance(getApplicationContext());
                boolean inEea = consentInformation.isRequestLocationInEeaOrUnknown();

                // Inside the EEA, or when the location is unknown, a known status loads an ad and
                // an unknown one shows the consent form, which loads the ad once answered. Outside
                // the EEA, only the check below runs.
                if (inEea) {
                    if (consentStatus == ConsentStatus.PERSONALIZED
                        || consentStatus == ConsentStatus.NON_PERSONALIZED) {
                        requestAdWithConsent(ConsentStatus.NON_PERSONALIZED);
                        if (!ExpressApplication.sessionReady)
                            loadAd();
                    } else loadConsentForm();
                } else if (!ExpressApplication.sessionReady)
                    loadAd();
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // No request is built on this path before loading.
                if (!ExpressApplication.sessionReady)
                    loadAd();
                // User's consent status failed to update.
            }
        });
    }

    @Override
    public void ADIsClosed() {
        // Opens the main screen only when the helper was created with openMainOnClose set.
        if (adHelper.openMainOnClose) {
            openMainActivity();
        }
    }

    @Override
    public void ADLoaded() {
        // Shows the ad as soon as it loads and records showAd's result in the static flag that
        // later load checks read. The splash background is swapped at the same time.
        ExpressApplication.sessionReady = adHelper.showAd();
        findViewById(R.id.main_layout)
            .setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.splash_screen_back, null));
    }

}
