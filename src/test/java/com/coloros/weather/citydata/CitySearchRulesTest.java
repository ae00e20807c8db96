package com.coloros.weather.citydata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.coloros.weather.helper.CitySearchHelper;
import com.coloros.weather.helper.LocalCityInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** What the city search matches in the bundled city table, in which order, and what it sends on. */
@RunWith(RobolectricTestRunner.class)
public class CitySearchRulesTest {
    Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // no service package: the old service, searching the city table
        ReflectionHelpers.setStaticField(WeatherCompatUtils.class, "sInitialized", false);
        // sInitialized is cleared just above so that this call decides the service again in every
        // test.
        WeatherCompatUtils.initServiceInfo();
    }

    /**
     * The location keys in the order queryCities returns them, as one string so a whole result
     * compares in one assert.
     */
    String codes(String query) {
        List<String> codes = new ArrayList<>();
        for (LocalCityInfo city : new CityDataHelperImpl(context).queryCities(query)) {
            codes.add(city.getLocationKey());
        }
        return codes.toString();
    }

    @Test
    public void matchesNamePinyinOrInitialsAnywhereInTableOrder() {
        // trimmed and case-blind: the initials "sh" of Shanghai, the pinyin shenzhen
        assertEquals("[101020100, 101280601]", codes(" SH "));
        // "an" matches inside any pinyin, so the cities come in table order, not by how well they
        // match.
        assertEquals("[101020100, 101280101, 101030100, 101210101, 101190101, 101200101, 101110101, 101320101]",
                codes("an"));
        assertEquals("[101280101]", codes("广"));
        // a quote stays inside the search text
        assertEquals("[]", codes("xi'an"));
        // traditional names only for a traditional Chinese user
        assertEquals("[]", codes("廣州"));
        // The locale change holds for the rest of this test, and the traditional-name lookup
        // depends on it.
        RuntimeEnvironment.setQualifiers("zh-rTW");
        assertEquals("[101280101]", codes("廣州"));
    }

    @Test
    public void whatTheNewServiceIsAsked() {
        CitySearchHelper service = new CitySearchHelper(context);
        // the new service: typing searches only a name ending in a Chinese character, pressing
        // search sends any text, URL-encoded
        assertNull(service.encodeQuery("beijing", true));
        // UTF-8 percent-encoding, three bytes for each character: 北 is %E5%8C%97 and 京 is
        // %E4%BA%AC.
        assertEquals("%E5%8C%97%E4%BA%AC", service.encodeQuery("北京", true));
        // A space becomes %20, not the "+" of form encoding.
        assertEquals("new%20york", service.encodeQuery("new york", false));
        // Blank text is not sent, even when search is pressed.
        assertNull(service.encodeQuery("  ", false));
    }
}
