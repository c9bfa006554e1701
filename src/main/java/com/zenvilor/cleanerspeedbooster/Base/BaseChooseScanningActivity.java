/*
 * An activity base class that inflates the layout from getLayoutId and then sets up a collapsing
 * toolbar. The toolbar has no title and acts as the action bar, and its back icon is routed to
 * onBackPressed. A size panel shrinks as the app bar collapses. The collapsing content gets a top
 * margin equal to the theme's action bar height so it sits below the toolbar.
 */
package com.zenvilor.cleanerspeedbooster.Base;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.zenvilor.cleaner.speed.booster.R;

public class BaseChooseScanningActivity extends BaseFontActivity {

    private int layoutId;

    public int getLayoutId() {
        return layoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before setupCollapsingToolbar runs, because that method
        // looks up the toolbar, app bar and panel by id and calls methods on them directly.
        setContentView(getLayoutId());
        setupCollapsingToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's navigation icon reports this id, so tapping the back arrow behaves like
        // the system back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setupCollapsingToolbar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        final CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        final AppBarLayout appBarLayout = findViewById(R.id.appbar_layout);

        // Both the toolbar title and the collapsing layout title are switched off, so neither one
        // draws text over the header.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        collapsingToolbarLayout.setTitleEnabled(false);

        toolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.ic_back));

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Scaling only runs while the visible height stays above twice the minimum height;
                // with height 600 and minimum 112, offset -300 leaves 300 > 224 and scales, but
                // -400 leaves 200 and skips.
                if ((collapsingToolbarLayout.getHeight() + verticalOffset) > (2 * ViewCompat.getMinimumHeight(collapsingToolbarLayout))) {

                    // Shrink the size panel as the toolbar collapses, down to half its size
                    float scale = (170 + (float) verticalOffset) / 170;
                    // The offset is zero or negative; for example -85 gives scale 0.5, and
                    // anything from -85 down to -169 is clamped to 0.5. At -170 or below no change
                    // is made.
                    if (verticalOffset > -170) {
                        if (scale < 0.5f) {
                            scale = 0.5f;
                        }
                        ((RelativeLayout) findViewById(R.id.layout_size_suggested)).setScaleX(scale);
                        ((RelativeLayout) findViewById(R.id.layout_size_suggested)).setScaleY(scale);
                    }

                }
            }

        });

        TypedValue typedValue = new TypedValue();
        int actionBarHeight = 0;
        // If the theme has no actionBarSize, the margin stays 0 and the content starts at the top.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }

        // The cast requires layout_collapsing_toolbar to be a direct child of the
        // CollapsingToolbarLayout, and the top margin pushes it below the toolbar's height.
        CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) findViewById(R.id.layout_collapsing_toolbar).getLayoutParams();
        layoutParams.setMargins(0, actionBarHeight, 0, 0);
        findViewById(R.id.layout_collapsing_toolbar).setLayoutParams(layoutParams);
    }
}
