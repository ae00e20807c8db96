package com.coloros.weather.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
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

import com.coloros.aidl.AttentWeatherInfo;
import com.coloros.aidl.CityInfo;
import com.coloros.aidl.IExternalWeatherLocationListener;
import com.coloros.aidl.IExternalWeatherWidgetService;
import com.coloros.aidl.IPhoneStateListener;
import com.coloros.weather.service.util2.DateUtils2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/** Binds the widget service as a system widget app does and calls its binder through a proxy. */
@RunWith(RobolectricTestRunner.class)
public class ExternalWeatherWidgetServiceTest {
    static final int WIDGET_UID = 10077;
    Context context;
    ContentResolver cr;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        cr = context.getContentResolver();
    }

    /** The calling widget app, installed under its own uid; system or not. */
    void caller(boolean system) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.weatherwidget";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        pi.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(context.getPackageManager()).installPackage(pi);
        shadowOf(context.getPackageManager()).setPackagesForUid(WIDGET_UID, pi.packageName);
        ShadowBinder.setCallingUid(WIDGET_UID);
    }

    IExternalWeatherWidgetService bind() {
        ExternalWeatherWidgetService service = Robolectric.buildService(ExternalWeatherWidgetService.class).create().get();
        final IBinder stub = service.onBind(new Intent());
        // A binder without a local interface makes asInterface hand out the marshalling proxy.
        return IExternalWeatherWidgetService.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        });
    }

    long addCity(int cityId, String name, String code, int sort, int location) {
        ContentValues v = new ContentValues();
        v.put("city_id", cityId);
        v.put("city_name_en", name);
        v.put("city_code", code);
        v.put("sort", sort);
        v.put("location", location);
        v.put("time_zone", "8");
        return Long.parseLong(cr.insert(Uri.parse("content://com.oppo.weather.provider.data/attent_city"), v)
                .getPathSegments().get(1));
    }

    @Test
    public void everyCallAnswersFromTheProvider() throws Exception {
        caller(true);
        long bj = addCity(1, "Beijing", "101010100", 0, 0);
        long gz = addCity(3, "Guangzhou", "101280101", 1, 1);
        ContentValues w = new ContentValues();
        w.put("city_id", gz);
        w.put("date", System.currentTimeMillis());
        w.put("day_weather_id", 2);
        w.put("night_weather_id", 2);
        w.put("current_temp", "21");
        w.put("day_temp", "25");
        w.put("night_temp", "15");
        w.put("day_weather", "Cloudy");
        cr.insert(Uri.parse("content://com.oppo.weather.provider.data/weather_info"), w);

        IExternalWeatherWidgetService s = bind();
        assertEquals(2, s.getAttentCityCount(true));
        assertEquals(bj, s.getFirstAttentCityId());
        assertEquals(bj, s.getCurrentCityId());
        assertEquals(gz, s.getAdjacentCityId(bj, true));
        assertEquals(gz, s.getAdjacentCityId(bj, false));
        assertEquals(gz, s.getLocationCityId());
        assertEquals(3, s.getCityIdByAttentCityId(gz));
        assertTrue(s.isLocationCity(3));
        assertFalse(s.isLocationCity(1));
        assertEquals("Guangzhou", s.getCurrentAttentCityName(gz));
        assertEquals("Guangdong", s.getCurrentAttentProvinceName(3));
        assertEquals("China", s.getCurrentAttentCountryName(3));
        assertEquals(8.0f, s.getTimeZoneOfAttendCity(gz), 0f);
        assertEquals("Cloudy", s.getWeatherTypeById(2));
        assertTrue(s.isTempShowAsCelsius());

        CityInfo located = s.getLocatedCity();
        assertEquals(3, located.getCityId());
        assertEquals("Guangzhou", located.getCityNameLocal());
        assertEquals("101280101", located.getCityCode());

        Parcel p = Parcel.obtain();
        s.getOneAttentCityWeatherInfoList(gz, DateUtils2.getTimeZoneOffset()).writeToParcel(p, 0);
        p.setDataPosition(0);
        Bundle info = p.readBundle();
        assertEquals("21", info.getString("s_current_temp"));
        assertEquals(25, info.getInt("i_day_temp"));
        assertEquals(15, info.getInt("i_night_temp"));
        assertEquals("Cloudy", info.getString("s_day_weather"));
        assertEquals(2, info.getInt("i_weather_id"));
        assertNull(s.getOneAttentCityWeatherInfoList(bj, DateUtils2.getTimeZoneOffset()));
    }

    @Test
    public void listenersAndUpdateRequest() throws Exception {
        caller(true);
        IExternalWeatherWidgetService s = bind();
        final int[] got = {-1, 0};
        s.registerLocationListener(new IExternalWeatherLocationListener.Stub() {
            @Override
            public int onLocationCompelete(int result) {
                got[0] = result;
                return 0;
            }
        });
        context.sendBroadcast(new Intent("com.oppo.weather.action.deal_location").putExtra("result", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, got[0]);

        s.unRegisterLocationListener();
        context.sendBroadcast(new Intent("com.oppo.weather.action.deal_location").putExtra("result", 5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, got[0]);

        s.listenPhoneState(new IPhoneStateListener.Stub() {
            @Override
            public void onCellLocationChanged() {
                got[1]++;
            }
        }, PhoneStateListener.LISTEN_CELL_LOCATION);
        TelephonyManager tm = context.getSystemService(TelephonyManager.class);
        shadowOf(tm).setCellLocation(new GsmCellLocation());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got[1]);

        s.updateWeatherinfo(true);
        java.util.List<Intent> all = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent sent = all.get(all.size() - 1);
        assertEquals("com.oppo.weatherwidget.WEATHER_UPDATE", sent.getAction());
        assertTrue(sent.getBooleanExtra("location", false));
    }

    @Test
    public void aCallerThatIsNoSystemAppGetsNoData() throws Exception {
        caller(false);
        addCity(1, "Beijing", "101010100", 0, 1);
        IExternalWeatherWidgetService s = bind();
        assertEquals(0, s.getAttentCityCount(true));
        assertEquals(-1, s.getFirstAttentCityId());
        assertEquals(-1, s.getLocationCityId());
        assertEquals("", s.getCurrentAttentCityName(1));
        assertNull(s.getLocatedCity());
        assertFalse(s.isTempShowAsCelsius());
        s.updateWeatherinfo(false);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }
}
