package com.zenvilor.cleanerspeedbooster.Base;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.zenvilor.cleaner.speed.booster.R;

/**
 * Base for screens with a plain toolbar: sets the layout from getLayoutId, its toolbar as action
 * bar with a back arrow, and getToolbarText as title.
 */
public abstract class BaseToolbarActivity extends BaseFontActivity {

    public abstract int getLayoutId();

    /**
     * Screens that do not override this get no title.
     */
    public String getToolbarText() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Every layout from getLayoutId must hold a view with the id toolbar, or the next line
        // throws a NullPointerException.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getToolbarText());
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.ic_back));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back arrow in the toolbar arrives as android.R.id.home and acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
