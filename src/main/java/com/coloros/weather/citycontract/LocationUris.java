/*
 * Builds content URIs for the provider's city tables from the authority in RouterDelegate. It also
 * holds selection strings that filter those rows by location flag and sort value.
 */
package com.coloros.weather.citycontract;

import android.net.Uri;

import com.coloros.weather.weatherservice.router.RouterDelegate;

import java.io.File;

public class LocationUris {
    public static final String locationOneClause = ("location" + '=' + 1);
    /**
     * String and char concatenation gives "location=1 and sort>-1", so only rows with a sort of
     * zero or above match.
     */
    public static final String locationOneSortFilter = (locationOneClause + " and " + "sort" + '>' + -1);
    public static final String locationZeroClause = ("location" + '=' + 0);
    public static final String locationZeroSortFilter = (locationZeroClause + " and " + "sort" + '>' + -1);
    public static final String sortFilter = ("sort" + '>' + -1);

    public static Uri getAttentCityUri() {
        return Uri.parse("content://" + RouterDelegate.providerAuthority + File.separator + "attent_city");
    }

    public static Uri getAttentCityV2Uri() {
        return Uri.parse("content://" + RouterDelegate.providerAuthority + File.separator + "attent_city_v2");
    }

    public static Uri getHotCityUri() {
        return Uri.parse("content://" + RouterDelegate.providerAuthority + File.separator + "hot_city");
    }

    public static Uri getCurrentCityUri(long id) {
        return Uri.parse("content://" + RouterDelegate.providerAuthority + File.separator + "attent_city" + File.separator + "current_city" + File.separator + id);
    }

    public static Uri getLocationInvisibleUri() {
        return Uri.parse("content://" + RouterDelegate.providerAuthority + File.separator + "location_invisible");
    }
}
