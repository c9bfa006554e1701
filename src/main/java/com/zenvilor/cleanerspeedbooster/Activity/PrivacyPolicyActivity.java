/*
 * Shows a privacy policy page bundled in the app's assets inside a WebView under the shared
 * toolbar, with JavaScript and built-in zoom controls turned on.
 */
package com.zenvilor.cleanerspeedbooster.Activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Base.BaseToolbarActivity;

public class PrivacyPolicyActivity extends BaseToolbarActivity {
    WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_privacy_policy;
    }

    @Override
    public String getToolbarText() {
        return getString(R.string.privacy_policy);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = findViewById(R.id.policy_web);

        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new PolicyWebViewClient());
        webView.loadUrl("file:///android_asset/PrivacyPolicy.html");
    }

    /**
     * Installing a WebViewClient keeps link navigation inside this WebView. Because the override
     * defers to the default, which returns false, every URL loads in place.
     */
    private class PolicyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            return (super.shouldOverrideUrlLoading(view, url));
        }
    }
}
