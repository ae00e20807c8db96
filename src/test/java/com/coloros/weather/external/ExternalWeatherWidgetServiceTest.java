/*
 * Drives ExternalWeatherWidgetService through its AIDL interface as a widget in another process
 * would. bindAs maps uid 10077 to a caller package and fakes that calling uid. It then wraps the
 * service's binder in a plain Binder that forwards each transaction, so every call and answer is
 * marshalled through parcels. Cities and weather go in through the content provider, and the tests
 * read them back out of the service's answers. The listener test drives broadcasts and the
 * telephony shadow and idles the main looper so the callbacks arrive.
 */
package com.coloros.weather.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.coloros.aidl.CityInfo;
import com.coloros.aidl.IExternalWeatherLocationListener;
import com.coloros.aidl.IExternalWeatherWidgetService;
import com.coloros.aidl.IPhoneStateListener;
import com.coloros.weather.SystemApp;
import com.coloros.weather.service.util2.DateUtils2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.List;

/** Binds the widget service as a widget app does and calls its binder through a marshalling proxy. */
@RunWith(RobolectricTestRunner.class)
public class ExternalWeatherWidgetServiceTest {
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SystemApp.install(app, true);
    }

    IExternalWeatherWidgetService bindAs(boolean systemCaller) {
        SystemApp.installOther(app, "com.example.weatherwidget", systemCaller);
        shadowOf(app.getPackageManager()).setPackagesForUid(10077, "com.example.weatherwidget");
        // Binder.getCallingUid now returns 10077 during calls, so the service finds the caller
        // through the uid-to-package mapping set just above.
        ShadowBinder.setCallingUid(10077);
        final IBinder stub = Robolectric.buildService(ExternalWeatherWidgetService.class).create().get().onBind(new Intent());
        // asInterface on the stub itself would hand back the stub and skip marshalling; the
        // wrapper has no local interface attached, so asInterface returns the generated Proxy.
        return IExternalWeatherWidgetService.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        });
    }

    /**
     * kv alternates column names and values, each value stored as its String.valueOf, so it needs
     * an even length. The id returned is the second path segment of the inserted URI; for example,
     * .../attent_city/5 gives 5.
     */
    long insert(String table, Object... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) {
            v.put((String) kv[i], String.valueOf(kv[i + 1]));
        }
        return Long.parseLong(app.getContentResolver().insert(
                Uri.parse("content://com.oppo.weather.provider.data/" + table), v).getPathSegments().get(1));
    }

    /**
     * cityId doubles as sort, so a lower city id sorts first. location 1 marks the location city.
     */
    long addCity(int cityId, String name, String code, int location) {
        return insert("attent_city", "city_id", cityId, "city_name_en", name, "city_code", code, "sort", cityId,
                "location", location);
    }

    @Test
    public void everyCallAnswersFromTheProvider() throws Exception {
        // Beijing has sort 1 and Guangzhou sort 3 with the location flag, so Beijing is the first
        // and current city and Guangzhou follows it and is the location city.
        long bj = addCity(1, "Beijing", "101010100", 0);
        long gz = addCity(3, "Guangzhou", "101280101", 1);
        insert("weather_info", "city_id", gz, "date", System.currentTimeMillis(), "day_weather_id", 2,
                "night_weather_id", 2, "current_temp", 21, "day_temp", 25, "night_temp", 15, "day_weather", "Cloudy");

        IExternalWeatherWidgetService s = bindAs(true);
        assertEquals(2, s.getAttentCityCount(true));
        assertEquals(bj, s.getFirstAttentCityId());
        assertEquals(bj, s.getCurrentCityId());
        assertEquals(gz, s.getAdjacentCityId(bj, true));
        assertEquals(gz, s.getLocationCityId());
        // gz is the provider row id, while 3 is the city_id column; the service maps one to the
        // other.
        assertEquals(3, s.getCityIdByAttentCityId(gz));
        assertTrue(s.isLocationCity(3));
        assertEquals("Guangzhou", s.getCurrentAttentCityName(gz));
        // Province, country and the time zone of 8 are never inserted here, so the service
        // supplies them from city data it looks up itself.
        assertEquals("Guangdong", s.getCurrentAttentProvinceName(3));
        assertEquals("China", s.getCurrentAttentCountryName(3));
        assertEquals(8.0f, s.getTimeZoneOfAttendCity(gz), 0f);
        assertEquals("Cloudy", s.getWeatherTypeById(2));
        assertTrue(s.isTempShowAsCelsius());
        CityInfo located = s.getLocatedCity();
        assertEquals(3, located.getCityId());
        assertEquals("Guangzhou", located.getCityNameLocal());
        assertEquals("101280101", located.getCityCode());

        // The Bundle is written to a parcel and read back. Its keys carry their type: s_ entries
        // come back as strings, for example "21", and i_ entries as ints.
        Parcel p = Parcel.obtain();
        s.getOneAttentCityWeatherInfoList(gz, DateUtils2.getTimeZoneOffset()).writeToParcel(p, 0);
        p.setDataPosition(0);
        Bundle info = p.readBundle();
        assertEquals("21", info.getString("s_current_temp"));
        assertEquals(25, info.getInt("i_day_temp"));
        assertEquals(15, info.getInt("i_night_temp"));
        assertEquals("Cloudy", info.getString("s_day_weather"));
        assertEquals(2, info.getInt("i_weather_id"));
        // Beijing has no weather_info row, so its weather list is null.
        assertNull(s.getOneAttentCityWeatherInfoList(bj, DateUtils2.getTimeZoneOffset()));
    }

    void idle() {
        // Runs the broadcasts and listener callbacks queued on the main looper; without this, the
        // callbacks would not have arrived when the asserts run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listenersAndUpdateRequest() throws Exception {
        IExternalWeatherWidgetService s = bindAs(true);
        // got[0] holds the last location result, starting at -1, and got[1] counts cell-location
        // callbacks.
        final int[] got = {-1, 0};
        s.registerLocationListener(new IExternalWeatherLocationListener.Stub() {
            public int onLocationCompelete(int result) {
                got[0] = result;
                return 0;
            }
        });
        app.sendBroadcast(new Intent("com.oppo.weather.action.deal_location").putExtra("result", 0));
        idle();
        assertEquals(0, got[0]);
        // After unregistering, the broadcast with result 5 must not reach the listener, so got[0]
        // stays 0.
        s.unRegisterLocationListener();
        app.sendBroadcast(new Intent("com.oppo.weather.action.deal_location").putExtra("result", 5));
        idle();
        assertEquals(0, got[0]);

        s.listenPhoneState(new IPhoneStateListener.Stub() {
            public void onCellLocationChanged() {
                got[1]++;
            }
        }, PhoneStateListener.LISTEN_CELL_LOCATION);
        // One cell-location change on the shadow reaches the listener registered for
        // LISTEN_CELL_LOCATION, so the count becomes 1.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCellLocation(new GsmCellLocation());
        idle();
        assertEquals(1, got[1]);

        // Requests an update with location; the last broadcast sent must be the widget update with
        // location set to true.
        s.updateWeatherinfo(true);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.oppo.weatherwidget.WEATHER_UPDATE", sent.get(sent.size() - 1).getAction());
        assertTrue(sent.get(sent.size() - 1).getBooleanExtra("location", false));
    }

    @Test
    public void aCallerThatIsNoSystemAppGetsNoData() throws Exception {
        // Beijing is stored as the location city, so the zero, -1, empty and null answers below
        // show refusal rather than missing data.
        addCity(1, "Beijing", "101010100", 1);
        IExternalWeatherWidgetService s = bindAs(false);
        assertEquals(0, s.getAttentCityCount(true));
        assertEquals(-1, s.getLocationCityId());
        assertEquals("", s.getCurrentAttentCityName(1));
        assertNull(s.getLocatedCity());
        assertFalse(s.isTempShowAsCelsius());
        s.updateWeatherinfo(false);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        // each call is checked: a system widget then calling the same binder gets the data
        SystemApp.installOther(app, "com.example.systemwidget", true);
        shadowOf(app.getPackageManager()).setPackagesForUid(10078, "com.example.systemwidget");
        ShadowBinder.setCallingUid(10078);
        // The same proxy now answers 1, the Beijing row, because the calling uid changed after
        // binding.
        assertEquals(1, s.getAttentCityCount(true));
    }
}
