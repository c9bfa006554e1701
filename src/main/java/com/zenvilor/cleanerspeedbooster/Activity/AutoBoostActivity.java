/*
 * Screen with no layout of its own that only starts AutoBoostService and closes at once.
 */
package com.zenvilor.cleanerspeedbooster.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zenvilor.cleanerspeedbooster.Service.AutoBoostService;

public class AutoBoostActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, AutoBoostService.class));
        finish();
    }
}
