package com.zenvilor.cleanerspeedbooster.Base;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base of every screen: wraps its context with Calligraphy, so the default font that the main
 * screen sets applies to the views it inflates.
 */
public class BaseFontActivity extends AppCompatActivity {
    /**
     * Calligraphy has to wrap the context before any view is inflated, so this happens in
     * attachBaseContext rather than in onCreate.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
