/*
 * Picks, once per process, which data router serves weather requests: the remote router when the
 * system package is installed, otherwise the local one. The chosen router's create and
 * setupProvider run right after construction. setupProvider rewrites the shared static
 * providerAuthority that other classes read to build content URIs. isRemoteServiceActive reports
 * the choice made at that point.
 */
package com.coloros.weather.weatherservice.router;

import android.content.Context;
import android.net.Uri;

import com.coloros.weather.service.WeatherApplication;
import com.coloros.weather.util.DebugLog;
import com.coloros.weather.util.WeatherUtils;

import java.util.HashMap;

/**
 * the delegate class to find right data  and do the right action by the speciffied way
 */
public class RouterDelegate {

    /**
     * Volatile, together with the locked second null check in getInstance, keeps racing first
     * callers from creating more than one instance.
     */
    private static volatile RouterDelegate instance;
    private Context context;
    private boolean isRemoteService = false;
    private HashMap<String, RouterEntry> routerTargets = new HashMap<>();
    private AbsServiceRouter router;
    public static String providerAuthority = "com.coloros.weather.service.provider.data";

    /**
     * singleton instance for this class
     *
     * @param context the this caller context
     * @return a instance for this class
     */
    public static RouterDelegate getInstance(Context context) {
        if (instance == null) {
            synchronized (RouterDelegate.class) {
                if (instance == null) {
                    // Keeps the application context, so the singleton does not hold on to
                    // whichever activity or service called first.
                    instance = new RouterDelegate(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private RouterDelegate(Context context) {
        this.context = context;
        WeatherApplication.appContext = context;
        // Keys equal the host of each router's getUri: "com.coloros.weather:local" for local and
        // "com.coloros.weather.service" for remote.
        routerTargets.put("com.coloros.weather:local", new RouterEntry(LocalServiceRouter.class));
        routerTargets.put("com.coloros.weather.service", new RouterEntry(RemoteServiceRouter.class));
        initTargetRouter();
    }

    /**
     * get the weather data uri
     *
     * @return the weather data uri
     */
    public Uri getUri() {
        DebugLog.debug("RouterDelegate", "RouterDelegate getUri " + this.router);
        if (this.router == null) {
            // Retries the choice only when the first attempt left no router; the retry also
            // re-reads whether the remote package exists.
            initTargetRouter();
        }
        return this.router != null ? this.router.getUri() : null;
    }

    /**
     * the weather app is remote service
     *
     * @return true or false
     */
    public boolean isRemoteServiceActive() {
        return this.isRemoteService;
    }

    private void initTargetRouter() {
        isRemoteService = checkRemoteInstalled(context);
        DebugLog.debug("RouterDelegate", "initTargetRouter mIsRemoteService = " + isRemoteService);
        RouterEntry entry = routerTargets.get(isRemoteService ? "com.coloros.weather.service" : "com.coloros.weather:local");
        if (entry != null) {
            try {
                if (entry.routerClass != null) {
                    // Needs an accessible no-argument constructor. A failure is only logged, which
                    // leaves router null, so getUri returns null.
                    router = entry.routerClass.newInstance();
                    if (router != null) {
                        // create runs before setupProvider; the local router's create sets the
                        // service package name from its own URI host.
                        router.create(context);
                        router.setupProvider();
                    }
                }
            } catch (IllegalAccessException | InstantiationException e) {
                DebugLog.error("RouterDelegate", "initTargetRouter error = " + e.getMessage());
            }
        }
    }

    private boolean checkRemoteInstalled(Context context) {
        return WeatherUtils.isSysPkgExists(context, "com.coloros.weather.service");
    }

    private class RouterEntry {
        public Class<? extends AbsServiceRouter> routerClass = null;

        public RouterEntry(Class<? extends AbsServiceRouter> routerClass) {
            this.routerClass = routerClass;
        }
    }
}
