/*
 * Base activity that closes itself when the device locale changes and ties an e instance into the
 * activity lifecycle. onCreate reads a theme integer to choose window flags, creates the e
 * instance with this activity as its e.a callback, and registers the locale receiver that
 * onDestroy unregisters. onResume and onPause forward to the instance's a() and b() and to
 * Statistics. When the instance calls back through a_(), subclasses react by overriding
 * applyTheme.
 */
package com.coloros.weather.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;

import color.support.v7.app.AppCompatActivity;

import com.calvofen.support.util.e;
import com.coloros.weather.R;
import com.coloros.weather.util.Statistics;

@SuppressLint({"Registered"})
public class BaseActivity extends AppCompatActivity implements e.a {
    // Calls finish() on LOCALE_CHANGED, which runs any subclass override of finish, such as one
    // that adds an exit animation.
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if ("android.intent.action.LOCALE_CHANGED".equals(intent.getAction())) {
                BaseActivity.this.finish();
            }
        }
    };
    private e statusBarHelper;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int iconTintBoolean = getResources().getInteger(R.integer.theme_statusbar_icon_tint_boolean);
        Window window = getWindow();
        // 0x80000000: let the window draw the system bar backgrounds
        window.addFlags(Integer.MIN_VALUE);
        // Only the resource value 1 adds the extra system UI visibility flag; any other value
        // leaves the decor view as it is.
        if (iconTintBoolean == 1) {
            window.getDecorView().setSystemUiVisibility(16);
        }
        this.statusBarHelper = new e(this);
        this.statusBarHelper.a(this);
        registerLocaleReceiver();
    }

    protected void onDestroy() {
        super.onDestroy();
        unregisterLocaleReceiver();
    }

    public void onResume() {
        super.onResume();
        this.statusBarHelper.a();
        Statistics.onResume(this);
    }

    public void onPause() {
        super.onPause();
        this.statusBarHelper.b();
        Statistics.onPause(this);
    }

    @Override
    public void a_() {
        applyTheme();
    }

    // Empty hook run from a_(); subclasses override it to restyle their views.
    protected void applyTheme() {
    }

    private void registerLocaleReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.LOCALE_CHANGED");
        registerReceiver(this.localeReceiver, intentFilter);
    }

    private void unregisterLocaleReceiver() {
        unregisterReceiver(this.localeReceiver);
    }
}
