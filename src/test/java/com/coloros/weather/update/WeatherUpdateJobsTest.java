/*
 * Runs the update service, the scheduled update job and the bound service through the intents the
 * manifest resolves, against one WeatherServerStub shared by every test in the class. setUp marks
 * a connected Wi-Fi network and sets the default zone to UTC before each test. download checks how
 * the intent resolves, starts UpdateWeatherService and polls with await for the completion
 * broadcast, while count and firstDay read the stored rows back. Recorder captures listener
 * callbacks and city lists here and in WeatherRulesTest.
 */
package com.coloros.weather.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.PersistableBundle;
import android.provider.Settings;

import com.coloros.aidl.CityInfo;
import com.coloros.aidl.ICityActionListener;
import com.coloros.weather.app.aidl.IUpdateWeatherListener;
import com.coloros.weather.app.aidl.IWeatherAppService;
import com.coloros.weather.security.CheckException;
import com.coloros.weather.service.logic.WeatherJobScheduler;
import com.coloros.weather.service.logic.update.data.AutoUpdateWeatherService;
import com.coloros.weather.service.logic.update.data.UpdateWeatherService;
import com.coloros.weather.service.provider.contract.AttentCityContract;
import com.coloros.weather.service.provider.contract.WeatherInfoContract;
import com.coloros.weather.stub.WeatherServerStub;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** The update jobs as the manifest registers them, against the weather server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WeatherUpdateJobsTest {
    /**
     * Created once before the first test and stopped after the last, so every test talks to the
     * same stub.
     */
    static WeatherServerStub server;
    Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new WeatherServerStub();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // An active, connected Wi-Fi network, so the download code finds a network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // a warning counts on the day of the forecast file, which the server dates in China time
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    /**
     * areaId fills the city_id column of attent_city; the returned provider row id is what the
     * weather rows use as city_id.
     */
    long addCity(int areaId, String name, String code, String timeZone) {
        ContentValues v = new ContentValues();
        v.put("city_id", areaId);
        v.put("city_name", name);
        v.put("city_code", code);
        v.put("time_zone", timeZone);
        return ContentUris.parseId(app.getContentResolver().insert(AttentCityContract.attentCityUri, v));
    }

    int count(Uri uri, long cityId) {
        try (Cursor c = app.getContentResolver().query(uri, null, "city_id = ?", new String[]{"" + cityId}, null)) {
            return c.getCount();
        }
    }

    /**
     * Reads one column of the day-0 row and fails at once if the city has no such row.
     */
    String firstDay(long cityId, String column) {
        try (Cursor c = app.getContentResolver().query(WeatherInfoContract.weatherInfoUri, new String[]{column},
                "city_id = ? AND weather_index = 0", new String[]{"" + cityId}, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    /** Starts the download service with the intent as sent, and waits for its completion broadcast. */
    Intent download(Intent intent) throws InterruptedException {
        // Checks that the manifest maps the intent to UpdateWeatherService before starting it
        // directly.
        assertEquals(UpdateWeatherService.class.getName(),
                app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        Robolectric.buildService(UpdateWeatherService.class, intent).create().startCommand(0, 1);
        return await("com.oppo.weather.action.updatecomplete");
    }

    Intent await(String action) throws InterruptedException {
        // Up to 400 rounds of 50 ms, about 20 seconds; each round idles the main looper so posted
        // work and broadcasts go out, then scans every broadcast sent so far for the action.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if (action.equals(sent.getAction())) {
                    return sent;
                }
            }
            Thread.sleep(50);
        }
        // fail throws, so the return below is never reached.
        fail("no " + action);
        return null;
    }

    Intent downloadIntent(long cityId, boolean all) {
        // job_id 7 travels with the request; the scheduled test shows the completion broadcast
        // carries the job id back.
        return new Intent("com.oppo.weather.download_weatherinfo").setPackage(app.getPackageName())
                .putExtra("city_id", cityId).putExtra("update_all", all).putExtra("job_id", 7);
    }

    @Test
    public void downloadsOneCityIntoWeatherAndIntradayRows() throws Exception {
        long beijing = addCity(1, "北京", "101010100", "8");
        Intent done = download(downloadIntent(beijing, false));
        assertEquals(1L, done.getLongExtra("update_success", 0));
        assertEquals(7, count(WeatherInfoContract.weatherInfoUri, beijing));
        // The stub's China forecast gives 7 daily rows and 6 hourly rows for one city.
        assertEquals(6, count(WeatherInfoContract.intradayWeatherInfoUri, beijing));
        assertEquals("10", firstDay(beijing, "current_temp"));
        assertEquals("1", firstDay(beijing, "weather_id"));
    }

    @Test
    public void downloadsAllCitiesChinaAndOverseas() throws Exception {
        long shanghai = addCity(2, "上海", "101020100", "8");
        long london = addCity(14, "伦敦", "328328", "0");
        // With update_all set, the city id passed does not limit the download: both the China and
        // the overseas city are fetched.
        Intent done = download(downloadIntent(shanghai, true));
        assertEquals(1L, done.getLongExtra("update_success", 0));
        assertEquals(7, count(WeatherInfoContract.weatherInfoUri, shanghai));
        assertEquals("大风蓝色预警", firstDay(shanghai, "warn_weather"));
        // The overseas source keeps 9 days, and the day temperature is stored already converted to
        // Celsius.
        assertEquals(9, count(WeatherInfoContract.weatherInfoUri, london));
        assertEquals("Showers", firstDay(london, "day_weather"));
        assertEquals("10", firstDay(london, "day_temp"));
        // the current conditions, over HTTPS
        assertEquals("9", firstDay(london, "current_temp"));
    }

    @Test
    public void scheduledRefreshRunsTheDownload() throws Exception {
        long beijing = addCity(1, "北京", "101010100", "8");
        // due: a provisioned device, daytime on a 24-hour clock, no update recorded yet
        Settings.Global.putInt(app.getContentResolver(), "device_provisioned", 1);
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        int hour = (int) (System.currentTimeMillis() / 3600000 % 24);
        // Picks a zone where it is now about noon: at 15:00 UTC, 12 − 15 = −3 gives "GMT-03:00",
        // and at 00:00 UTC the offset is +12.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - hour > 12 ? 12 - hour - 24 : 12 - hour)));

        JobScheduler scheduler = (JobScheduler) app.getSystemService(Application.JOB_SCHEDULER_SERVICE);
        new WeatherJobScheduler(app).launchUpdateOnceAfterDelay();
        // launchUpdateOnceAfterDelay leaves one pending job, whose service must be
        // AutoUpdateWeatherService.
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(AutoUpdateWeatherService.class.getName(), job.getService().getClassName());

        ServiceController<AutoUpdateWeatherService> controller = Robolectric.buildService(AutoUpdateWeatherService.class).create();
        // JobParameters has no public constructor, so it is built by reflection with the pending
        // job's id and empty extras; the list of parameter types must match the constructor of the
        // platform the test runs on.
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(android.os.IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, job.getId()), ClassParameter.from(PersistableBundle.class, new PersistableBundle()),
                ClassParameter.from(android.os.Bundle.class, null), ClassParameter.from(android.content.ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(android.net.Network.class, null));
        // true means the job keeps running after onStartJob returns.
        assertTrue(controller.get().onStartJob(params));

        Intent started = null;
        // Polls up to 200 × 50 ms for the service start the job asks for; Robolectric records it
        // but does not run it, so the test runs it through download.
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(50);
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
        Intent done = download(started);
        assertEquals(job.getId(), done.getIntExtra("job_id", 0));
        assertEquals(7, count(WeatherInfoContract.weatherInfoUri, beijing));
        // The completion broadcast reaches the job only when the main looper runs, and only then
        // is the job finished.
        shadowOf(Looper.getMainLooper()).idle(); // delivers the completion broadcast to the job
        assertTrue(shadowOf(controller.get()).getIsJobFinished());
        // the next refresh is scheduled
        assertEquals(1, scheduler.getAllPendingJobs().size());
        // Finishing schedules exactly one new job, under a different id.
        assertTrue(scheduler.getAllPendingJobs().get(0).getId() != job.getId());
    }

    /**
     * Serves both as the update listener and as the city listener; calls logs updates as
     * "id/result" and warnings by name, and cities keeps only the last list delivered.
     */
    static class Recorder extends IUpdateWeatherListener.Stub implements ICityActionListener {
        final List<String> calls = new ArrayList<>();
        List<CityInfo> cities;

        public void notifyUpdateWeatherDataObserver(long cityId, boolean isAll, int result) {
            calls.add(cityId + "/" + result);
        }

        public void notifyWarnWeather(boolean isNewWarn, String cityName, String warnText, long cityId, long zone) {
            calls.add("warn " + cityName + ": " + warnText);
        }

        public void onHotCityUpdated(List<CityInfo> list) {
            cities = list;
        }

        public void onSearchOnlineCompleted(List<CityInfo> list) {
            cities = list;
        }
    }

    @Test
    public void binderTakesListenerAndKeepsCallerCheck() throws Exception {
        Intent bind = new Intent("com.oppo.weather.action.update_weather").setPackage(app.getPackageName());
        assertEquals(WeatherAppService.class.getName(), app.getPackageManager().resolveService(bind, 0).serviceInfo.name);
        ServiceController<WeatherAppService> controller = Robolectric.buildService(WeatherAppService.class, bind).create();
        // asInterface on a binder from this process returns the stub itself, so the calls run
        // directly in the test thread.
        IWeatherAppService service = IWeatherAppService.Stub.asInterface(controller.get().onBind(bind));
        Recorder recorder = new Recorder();
        service.registListener(recorder);

        long shanghai = addCity(2, "上海", "101020100", "8");
        download(downloadIntent(shanghai, false));
        // The warning is reported before the update result of 1 for Shanghai.
        assertEquals("[warn 上海: 上海市气象台发布大风蓝色预警, " + shanghai + "/1]", recorder.calls.toString());

        // an unsigned caller is refused by every call behind the check
        for (Runnable call : new Runnable[]{
                () -> call(() -> service.updateCityWeatherById(shanghai, true)),
                () -> call(() -> service.updateIfShowLocaleCity(false)),
                () -> call(() -> service.updateLocation(new Address(null))),
                () -> call(() -> service.updateHotCity("CN", "zh-CN", recorder)),
                () -> call(() -> service.searchCityOnline("上", "zh-CN", recorder))}) {
            try {
                call.run();
                fail();
            } catch (CheckException expected) {
            }
        }
        // Neither the hot-city nor the search call answered the recorder.
        assertEquals(null, recorder.cities);
    }

    interface RemoteCall {
        void run() throws Exception;
    }

    /**
     * Runtime exceptions are rethrown as they are; any checked exception fails the test as an
     * AssertionError.
     */
    static void call(RemoteCall call) {
        try {
            call.run();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
