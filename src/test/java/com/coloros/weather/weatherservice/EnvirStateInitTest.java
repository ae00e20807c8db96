/*
 * Checks how the boot receiver and EnvirStateInitService set the enabled state of
 * ExternalWeatherWidgetService, with and without a system weather service installed.
 * bootAndRunService sends BOOT_COMPLETED, expects the receiver to switch itself off, and returns
 * the widget service state boot left. It then forces that state to widgetBefore and runs the
 * service once, which must leave the opposite state.
 */
package com.coloros.weather.weatherservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.coloros.weather.SystemApp;
import com.coloros.weather.external.ExternalWeatherWidgetService;
import com.coloros.weather.weatherservice.router.RouterDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The widget service is switched on exactly when no system weather service is installed. */
@RunWith(RobolectricTestRunner.class)
public class EnvirStateInitTest {
    static final int ON = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    static final int OFF = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    Application app = RuntimeEnvironment.getApplication();
    PackageManager pm = app.getPackageManager();

    int state(Class<?> c) {
        return pm.getComponentEnabledSetting(new ComponentName(app, c));
    }

    int bootAndRunService(int widgetBefore) {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OFF, state(EnvirStateInitReceiver.class));
        int afterBoot = state(ExternalWeatherWidgetService.class);
        // Forcing a known state first shows the service changes it, not merely leaves it.
        pm.setComponentEnabledSetting(new ComponentName(app, ExternalWeatherWidgetService.class), widgetBefore, 0);
        Robolectric.buildIntentService(EnvirStateInitService.class, new Intent(app, EnvirStateInitService.class))
                .create().handleIntent();
        assertEquals(widgetBefore == ON ? OFF : ON, state(ExternalWeatherWidgetService.class));
        return afterBoot;
    }

    @Test
    public void bootAndServiceEnableTheWidgetServiceWithoutASystemWeatherService() {
        assertEquals(ON, bootAndRunService(OFF));
    }

    @Test
    public void aSystemWeatherServiceKeepsTheWidgetServiceOff() {
        // RouterDelegate's static instance is cleared so it is created again with the system
        // service present, and cleared afterwards so other tests do not get this one.
        SystemApp.installOther(app, "com.coloros.weather.service", true);
        ReflectionHelpers.setStaticField(RouterDelegate.class, "instance", null);
        try {
            // With the system service present, boot leaves the widget service at its default
            // state, and the run turns a forced ON to OFF.
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, bootAndRunService(ON));
        } finally {
            ReflectionHelpers.setStaticField(RouterDelegate.class, "instance", null);
        }
    }
}
