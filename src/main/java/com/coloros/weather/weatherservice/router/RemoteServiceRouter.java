/*
 * Router chosen when the remote weather service package is installed; it sets
 * RouterDelegate.providerAuthority to the remote provider authority.
 */
package com.coloros.weather.weatherservice.router;

import android.content.Context;
import android.net.Uri;

/**
 * the service router for data request through the remote weather service
 */
public class RemoteServiceRouter extends AbsServiceRouter {
    @Override
    protected void create(Context context) {
        super.create(context);
    }

    @Override
    protected Uri getUri() {
        // This host matches the key under which RouterDelegate registers this router.
        return Uri.parse("remotehost://com.coloros.weather.service");
    }

    @Override
    protected void setupProvider() {
        RouterDelegate.providerAuthority = "com.coloros.weather.service.provider.data";
    }
}
