/*
 * Pins the rules behind the city page's texts: temperature rounding and units, detail bands, GMT
 * offset ids, dates and day windows, city offsets, and icon mapping. describe() builds a
 * descriptor at the current time with a +8 hour offset. Several tests change the same WeatherInfo
 * after building the descriptor and read again, so the descriptor reads the info on each call. The
 * expected strings come from the app's default English resources.
 */
package com.coloros.weather.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.coloros.weather.R;
import com.coloros.weather.forecast.WeatherInfo;
import com.coloros.weather.ui.widget.GradientTextView;
import com.coloros.weather.util.DateUtils2;
import com.coloros.weather.util.TimeZoneUtil;
import com.coloros.weather.util.WeatherIconIds;
import com.coloros.weather.util.WeatherIconMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The rules the city page's texts rest on: values, units, time zones and icons. */
@RunWith(RobolectricTestRunner.class)
public class WeatherInfoDescriptorTest {
    /**
     * One hour in milliseconds, 3,600,000.
     */
    static final long HOUR = 3600000L;
    final Context context = RuntimeEnvironment.getApplication();

    WeatherInfoDescriptor describe(WeatherInfo info) {
        return new WeatherInfoDescriptor(context, info, System.currentTimeMillis(), 8f);
    }

    WeatherInfo info() {
        WeatherInfo info = new WeatherInfo();
        // The date is set to now, so the descriptor treats the info as today; the date test
        // depends on this.
        info.setDate(System.currentTimeMillis());
        return info;
    }

    @Test
    public void temperatures_roundHalfUp_pickHighAndLow_markMissing() {
        WeatherInfo info = info();
        info.setCurrentTemp("21.5");
        info.setDayTemp(10);
        info.setNightTemp(15);
        WeatherInfoDescriptor d = describe(info);
        // 21.5 gives 22 and -21.5 gives -21, so halves round up toward positive infinity.
        assertEquals(22, d.getRoundedTemperature());
        // The night value 15 is above the day value 10, so it becomes the maximum. The maximum
        // carries a U+200E mark and ℃, while the minimum is the bare number.
        assertEquals("15\u200e℃", d.getMaxTemperature());
        assertEquals("10", d.getMinTemperature());
        info.setCurrentTemp("-21.5");
        assertEquals(-21, d.getRoundedTemperature());
        info.setCurrentTemp("21℃");
        // "21℃" is not a plain number, so its rounded value is shown as "--".
        assertEquals("--", d.formatTemperatureValue(d.getRoundedTemperature()));

        // The time here is 0 instead of now. A fresh info with no weather, humidity or visibility
        // set shows "-" for each.
        WeatherInfoDescriptor none = new WeatherInfoDescriptor(context, info(), 0, 8f);
        assertEquals("-", none.getWeatherText());
        assertEquals("-", none.getHumidity());
        assertEquals("-", none.getVisibilityDescription());
    }

    @Test
    public void details_followTheirBands() {
        WeatherInfo info = info();
        WeatherInfoDescriptor d = describe(info);
        // One sample value per band; -1 has no band and shows "-".
        int[] uv = {-1, 2, 3, 6, 8, 11};
        String[] uvText = {"-", "UV Low", "UV Moderate", "UV High", "UV Very high", "UV Extreme"};
        for (int i = 0; i < uv.length; i++) {
            info.setCurrentUvIndex(uv[i]);
            assertEquals(uvText[i], d.getUvDescription());
        }
        // 2500 gives "2 km", so kilometres are not rounded up, and 800, below a kilometre, stays
        // in metres.
        info.setVisibility("2500");
        assertEquals("Visibility 2 km", d.getVisibilityDescription());
        info.setVisibility("800");
        assertEquals("Visibility 800 m", d.getVisibilityDescription());
        info.setCurrentHumidity("40");
        assertEquals("Humidity 40%", d.getHumidity());
        info.setCurrentWindPower("3");
        // The current weather id carries the wind bearing in degrees here: 350 reads as N and 100
        // as E. A power of 0 reads as Calm whatever the bearing.
        info.setCurrentWeatherId(350);
        assertEquals("N wind, level 3", d.getWindDescription());
        info.setCurrentWeatherId(100);
        assertEquals("E wind, level 3", d.getWindDescription());
        info.setCurrentWindPower("0");
        assertEquals("Calm", d.getWindDescription());
        int[] aqi = {50, 120, 400};
        String[] aqiText = {"Excellent", "Lightly polluted", "Heavily polluted"};
        for (int i = 0; i < aqi.length; i++) {
            info.setAvgAqi(aqi[i]);
            assertEquals(aqiText[i], d.getAirQualityLevel());
        }
    }

    @Test
    public void unit_followsTheTemperatureSettingKeptByTheProvider() throws Exception {
        ContentValues values = new ContentValues();
        // Stores Fahrenheit in the provider's settings table, which the descriptor reads. The
        // feels-like text shows 73℉ with no U+200E mark, while formatTemperatureWithUnit adds one.
        values.put("temperature_sign", false);
        context.getContentResolver().update(
                Uri.parse("content://com.oppo.weather.provider.data/setting_sharepreference"), values, null, null);
        WeatherInfo info = info();
        info.setRealFeelTemp("73");
        WeatherInfoDescriptor d = describe(info);
        assertFalse(d.isCelsius());
        assertEquals("20\u200e℉", d.formatTemperatureWithUnit(20));
        assertEquals("Feels like 73℉", d.getRealFeelDescription());
    }

    @Test
    public void timeZones_offsetIds_dates_dayWindow_cityOffsets() {
        assertEquals("GMT+8", TimeZoneUtil.gmtOffsetId(8f));
        assertEquals("GMT-5", TimeZoneUtil.gmtOffsetId(-5f));
        // Fractional hours become minutes: 5.5 gives 5:30 and 5.75 gives 5:45. A whole hour such
        // as 8 shows no minutes.
        assertEquals("GMT+5:30", TimeZoneUtil.gmtOffsetId(5.5f));
        assertEquals("GMT+5:45", TimeZoneUtil.gmtOffsetId(5.75f));
        assertEquals("GMT-3:30", TimeZoneUtil.gmtOffsetId(-3.5f));
        // 20:00 UTC on Jan 1 is 04:00 on Jan 2 at +8, which shows as 1/2, and 15:00 on Jan 1 at
        // -5, which shows as 1/1.
        long jan1At20Utc = 1577908800000L;
        assertEquals("1/2", TimeZoneUtil.formatMonthDay(jan1At20Utc, 8f));
        assertEquals("1/1", TimeZoneUtil.formatMonthDay(jan1At20Utc, -5f));

        float local = DateUtils2.getLocalUtcOffsetHours();
        // The time at an offset 5.5 hours ahead of local, minus now, should be 11 * HOUR / 2 =
        // 19,800,000 ms, within one second.
        long shift = DateUtils2.getTimeMillisAtOffset(local + 5.5f) - System.currentTimeMillis();
        assertTrue(String.valueOf(shift), Math.abs(shift - 11 * HOUR / 2) < 1000);

        long sunrise = jan1At20Utc;
        long sunset = sunrise + 12 * HOUR;
        // The window runs 12 hours from sunrise. Sunrise plus 54 hours, two days plus 6 hours, is
        // still inside, so only the time of day counts. Sunset plus 2 hours and sunrise minus 3
        // hours are outside.
        assertTrue(DateUtils2.isInDailyWindow(context, sunrise + 6 * HOUR, sunrise, sunset));
        assertFalse(DateUtils2.isInDailyWindow(context, sunset + 2 * HOUR, sunrise, sunset));
        assertTrue(DateUtils2.isInDailyWindow(context, sunrise + 54 * HOUR, sunrise, sunset));
        assertFalse(DateUtils2.isInDailyWindow(context, sunrise - 3 * HOUR, sunrise, sunset));

        WeatherInfo info = info();
        // The description has two parts joined by '&'. For today the first is "Today"; 48 hours
        // later it is the month and day at +8.
        assertTrue(describe(info).getDateDescription(true).startsWith("Today&"));
        info.setDate(System.currentTimeMillis() + 48 * HOUR);
        assertEquals(TimeZoneUtil.formatMonthDay(info.getDate(), 8f),
                describe(info).getDateDescription(true).split("&")[0]);

        LocalCityInfo city = new LocalCityInfo();
        city.setTimeZone("5.5");
        assertEquals(5.5f, city.getTimezoneOffsetValue(), 0f);
        // "GMT" is not a number, so the offset falls back to 8.
        city.setTimeZone("GMT");
        assertEquals(8f, city.getTimezoneOffsetValue(), 0f);
    }

    @Test
    public void icons_mapCodesToDayNightStylesAndPinnedDrawables() throws Exception {
        // With false, codes 1 and 2 map to 42 and 43, while 5 stays 5.
        assertEquals(42, WeatherIconMapper.toDayCode(1, false));
        assertEquals(43, WeatherIconMapper.toDayCode(2, false));
        assertEquals(5, WeatherIconMapper.toDayCode(5, false));
        assertEquals(3, WeatherIconMapper.getIconIndex(false, 1));
        assertEquals(16, WeatherIconMapper.getIconIndex(true, 7));
        // An unknown code such as 99 gets index 4.
        assertEquals(4, WeatherIconMapper.getIconIndex(false, 99));
        assertEquals(GradientTextView.GradientStyle.SUNNY_NIGHT, WeatherIconMapper.getWeatherType(1, false));
        assertEquals(GradientTextView.GradientStyle.SAND_STORM, WeatherIconMapper.getWeatherType(21, true));

        WeatherInfo info = info();
        info.setDayWeatherId(1);
        assertEquals(R.drawable.weather_icon_sunny, describe(info).getIconResource());
        // The warning text maps to index 1, which in tempHighIcons is pinned to the yellow warning
        // drawable. Text with no match gives -1.
        assertEquals(1, WeatherIconMapper.getWarnTypeIndex(context, "台风黄色预警"));
        assertEquals(R.drawable.ic_warn_yellow, WeatherIconIds.tempHighIcons[1]);
        assertEquals(-1, WeatherIconMapper.getWarnTypeIndex(context, "none"));

        // Every numeric id the icon tables hold is a drawable the app ships.
        for (Field field : WeatherIconIds.class.getFields()) {
            // Every public field must be a static int[], since the cast and get(null) fail
            // otherwise. An entry of -1 marks an empty slot and is skipped.
            for (int id : (int[]) field.get(null)) {
                if (id != -1) {
                    assertEquals(field.getName(), "drawable", context.getResources().getResourceTypeName(id));
                    assertTrue(context.getDrawable(id) != null);
                }
            }
        }
    }
}
