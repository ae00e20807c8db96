// Stand-in for the UI library's theme helper e: tells its activity (e.a.a_()) to apply its theme,
// once when registered and again whenever the night mode changes, checked on each resume and,
// while resumed, on configuration changes the activity handles itself.
package com.calvofen.support.util;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;

public class e {
    public interface a {
        void a_();
    }

    private final Activity activity;
    private a listener;
    private int appliedNightMode;
    private final ComponentCallbacks configCallbacks = new ComponentCallbacks() {
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            applyIfChanged();
        }

        @Override
        public void onLowMemory() {
        }
    };

    public e(Activity activity) {
        this.activity = activity;
    }

    public void a(a listener) {
        this.listener = listener;
        apply();
    }

    /** On resume. */
    public void a() {
        activity.registerComponentCallbacks(configCallbacks);
        applyIfChanged();
    }

    /** On pause. */
    public void b() {
        activity.unregisterComponentCallbacks(configCallbacks);
    }

    private int nightMode() {
        return activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    private void applyIfChanged() {
        if (nightMode() != appliedNightMode) {
            apply();
        }
    }

    private void apply() {
        appliedNightMode = nightMode();
        if (listener != null) {
            listener.a_();
        }
    }
}
