package com.coloros.weather.weatherservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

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

    void setWidget(int s) {
        pm.setComponentEnabledSetting(new ComponentName(app, ExternalWeatherWidgetService.class), s, 0);
    }

    void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    void runService() {
        Robolectric.buildIntentService(EnvirStateInitService.class, new Intent(app, EnvirStateInitService.class))
                .create().handleIntent();
    }

    @Test
    public void bootEnablesTheWidgetServiceOnce_serviceKeepsItInStep() {
        boot();
        assertEquals(ON, state(ExternalWeatherWidgetService.class));
        assertEquals(OFF, state(EnvirStateInitReceiver.class));

        setWidget(OFF);
        runService();
        assertEquals(ON, state(ExternalWeatherWidgetService.class));
        runService();
        assertEquals(ON, state(ExternalWeatherWidgetService.class));
    }

    @Test
    public void aSystemWeatherServiceKeepsTheWidgetServiceOff() {
        PackageInfo remote = new PackageInfo();
        remote.packageName = "com.coloros.weather.service";
        remote.applicationInfo = new ApplicationInfo();
        remote.applicationInfo.packageName = remote.packageName;
        remote.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(pm).installPackage(remote);
        ReflectionHelpers.setStaticField(RouterDelegate.class, "instance", null);
        try {
            boot();
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, state(ExternalWeatherWidgetService.class));
            assertEquals(OFF, state(EnvirStateInitReceiver.class));
            setWidget(ON);
            runService();
            assertEquals(OFF, state(ExternalWeatherWidgetService.class));
        } finally {
            shadowOf(pm).deletePackage(remote.packageName);
            ReflectionHelpers.setStaticField(RouterDelegate.class, "instance", null);
            RouterDelegate.getInstance(app);
        }
    }
}
