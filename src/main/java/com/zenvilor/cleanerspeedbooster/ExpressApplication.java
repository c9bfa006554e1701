/*
 * Application setup shared by every screen. It loads the cached premium flag, then starts the ad,
 * metrics, crash reporting and billing libraries. It marks premium from the billing client's
 * cached purchases and queries the premium product's details, which buyPremiumNoAds needs before
 * it can open the purchase flow. Purchase results come back to onPurchasesUpdated, which persists
 * the flag through savePremiumFlag.
 */
package com.zenvilor.cleanerspeedbooster;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import io.fabric.sdk.android.Fabric;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.util.ArrayList;
import java.util.List;

public class ExpressApplication extends Application implements PurchasesUpdatedListener {
    /**
     * Static so other code can read it without this instance. In the shown code it is only loaded
     * from preferences or set to true, never cleared.
     */
    public static boolean isPremium = false;
    public static boolean sessionReady = false;
    /**
     * Serves as both the product id and the preference key for the premium flag.
     */
    static private String premiumSku = "premium_disable_ads";
    /**
     * Stays null until the details query returns the premium product; until then buyPremiumNoAds
     * does nothing.
     */
    SkuDetails premiumSkuDetails;
    SharedPreferences prefs;
    private BillingClient billingClient;

    static String getPremiumSku() {
        return premiumSku;
    }

    /**
     * Updates the static flag and commits it synchronously to the same preferences file that
     * onCreate reads.
     */
    private void savePremiumFlag(boolean value) {
        isPremium = value;
        this.prefs = this.getSharedPreferences("ExpressAndroidPrefs",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean(premiumSku, isPremium);
        editor.commit();
    }

    /**
     * Connects and, only on response 0 (OK), queries the one in-app product, keeping the entry
     * whose id matches. A disconnect is ignored and nothing retries.
     */
    private void loadSkuDetails() {
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {

            }

            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == 0) {
                    List<String> skuList = new ArrayList<>();
                    skuList.add(getPremiumSku());
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

                    billingClient.querySkuDetailsAsync(
                            params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                                    if (responseCode == 0 && skuDetailsList != null)
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            String sku = skuDetails.getSku();
                                            if (getPremiumSku().equals(sku)) {
                                                premiumSkuDetails = skuDetails;
                                            }
                                        }
                                }
                            });
                }
            }
        });
    }

    /**
     * Does nothing while details are missing or the user is already premium. The outcome arrives
     * at onPurchasesUpdated, because this object is the client's listener.
     */
    public void buyPremiumNoAds(Activity activity) {
        if (premiumSkuDetails != null && !isPremium) {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(premiumSkuDetails)
                    .build();
            billingClient.launchBillingFlow(activity, flowParams);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.prefs = this.getSharedPreferences("ExpressAndroidPrefs",
                Context.MODE_PRIVATE);
        // The stored flag applies at once, before billing reports anything.
        isPremium = prefs.getBoolean(premiumSku, false);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // Creating a library configuration.
        final YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY")
                .build();
// Initializing the AppMetrica SDK.
        YandexMetrica.activate(getApplicationContext(), config);
// Automatic tracking of user activity.
        YandexMetrica.enableActivityAutoTracking(this);

        Fabric.with(this, new Crashlytics());

        billingClient = BillingClient.newBuilder(this).setListener(this).build();
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        // A null purchase list is skipped, leaving the stored flag as it was.
        if (purchasesResult.getPurchasesList() != null) {
            for (Purchase purchase : purchasesResult.getPurchasesList()) {
                if (premiumSku.equals(purchase.getSku())) {
                    savePremiumFlag(true);
                }
            }
        }
        loadSkuDetails();
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Only response 0 (OK) with a list counts; a cancel or an error leaves the flag unchanged.
        if (responseCode == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getSku().equals(premiumSku)) {
                    savePremiumFlag(true);
                }
            }
        }
    }
}
