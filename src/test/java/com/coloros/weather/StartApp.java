package com.coloros.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.coloros.weather.helper.WeatherDataManager;
import com.coloros.weather.helper.WeatherServiceBridge;
import com.coloros.weather.helper.WeatherUpdateMonitor;
import com.coloros.weather.stub.WeatherServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app in its host, Robolectric: {@code mvn -B test -Dtest=StartApp}. With the weather
 * server stand-in running, it resolves the launcher intent from the manifest, brings that activity
 * to resumed in the app's own Application and provider, prints the texts the screen shows and
 * writes the screen to target/StartApp.png. The host's part is also to answer the app's
 * bindService and startService calls with the services the manifest registers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is stopped in finally, so a failed launch or screenshot does not leave it
        // running for later tests.
        WeatherServerStub server = new WeatherServerStub();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The activity comes from the manifest's launcher entry, not from a class named in
            // this test.
            Activity activity = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            for (String text : texts(activity.getWindow().getDecorView())) {
                System.out.println(text);
            }
            File png = new File("target/StartApp.png");
            screenshot(activity, png);
            System.out.println("Screen: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** A new process: the app's singletons, which outlive a test's Application here, start empty. */
    public static void freshProcess() {
        // These names must match the singletons' static fields exactly, "Instance" included; a
        // renamed field makes the reflection call throw.
        ReflectionHelpers.setStaticField(WeatherDataManager.class, "Instance", null);
        ReflectionHelpers.setStaticField(WeatherUpdateMonitor.class, "instance", null);
        ReflectionHelpers.setStaticField(WeatherServiceBridge.class, "instance", null);
    }

    /** Resolves the intent's activity from the manifest and brings it to resumed. */
    static Activity launch(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registered before setup(), so a bindService issued anywhere from onCreate to onResume
        // already finds this service.
        hostBoundService(new Intent("com.oppo.weather.action.update_weather").setPackage(app.getPackageName()));
        android.content.pm.ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        // Makes the intent explicit, so the activity's getIntent() carries the resolved class as a
        // real launch would.
        intent.setClassName(info.packageName, info.name);
        Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent)
                .setup().get();
        // Runs what setup() posted and the services it started before the screen is read.
        idle();
        return activity;
    }

    /** Answers bindService with this intent by the service the manifest registers for it. */
    public static void hostBoundService(Intent intent) throws Exception {
        ServiceInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0).serviceInfo;
        // The service is created but never started; only its onBind binder is handed out.
        Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent)
                .create().get();
        // Every later bindService that matches this intent gets this same binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(info.packageName, info.name), service.onBind(intent));
    }

    /** Runs the main looper and the services the app has started, until both are quiet. */
    static void idle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService takes the intent off the queue, so one with no manifest entry is
        // dropped rather than retried. The loop ends only when no started intent is left.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            android.content.pm.ResolveInfo resolved = app.getPackageManager().resolveService(started, 0);
            if (resolved != null) {
                // Each started intent gets a new service instance, always with flags 0 and start
                // id 1.
                Robolectric.buildService(Class.forName(resolved.serviceInfo.name).asSubclass(Service.class), started)
                        .create().startCommand(0, 1);
                // A service's command may post work or start further services, so the looper is
                // run again before the next intent.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** The texts of the text views shown on the screen, in drawing order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A TextView with no text adds nothing. isShown() also checks the ancestors, so text
        // inside a hidden group is skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup && view.isShown()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static void screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor must already be laid out, because createBitmap rejects a width or height of
        // zero. Real pixels depend on the NATIVE graphics mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
