/*
 * Shows one city's weather page inside a pull-to-refresh scroll container. The page is a vertical
 * column with a today summary, a horizontally scrolling hourly chart, a daily forecast and a
 * hidden 15-day view; rebuildViews later appends the details, air-quality, air-detail and footer
 * sections. setTag supplies the city's ViewTag and registers weatherUpdateListener for that city
 * id. bindWeatherInfo reads the week's weather and posts UI work that either switches the
 * background scene or fills every section. A pull runs onRefresh, which queries the city with the
 * same listener; the listener's state code sets the header label, rebinds on success and ends the
 * refresh after 800 ms.
 */
package com.coloros.weather.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.coloros.weather.OppoMainActivity;
import com.coloros.weather.R;
import com.coloros.weather.WeatherApplication;
import com.coloros.weather.exp.ExpFeatureUtils;
import com.coloros.weather.helper.LocalCityInfo;
import com.coloros.weather.helper.WeatherDataCallback;
import com.coloros.weather.helper.WeatherDataManager;
import com.coloros.weather.helper.WeatherInfoDescriptor;
import com.coloros.weather.helper.WeatherUpdateMonitor;
import com.coloros.weather.citydata.WeatherCompatUtils;
import com.coloros.weather.ui.widget.pullrefresh.PullRefreshBase;
import com.coloros.weather.ui.widget.pullrefresh.PullRefreshListener;
import com.coloros.weather.util.DateUtils2;
import com.coloros.weather.util.DebugLog;
import com.coloros.weather.util.NetworkUtil;
import com.coloros.weather.util.Statistics;
import com.coloros.weather.util.TalkbackUtils;
import com.coloros.weather.util.ToastHelper;
import com.coloros.weather.util.WeatherIconMapper;
import com.coloros.weather.util.WeatherUtils;

import java.util.ArrayList;

/**
 * Acts as its own pull-refresh listener and scroll listener; the constructor wires both.
 */
public class CityDetailInfoView extends PullRefreshBase
        implements PullRefreshListener.OnRefreshListener<SmoothScrollView>, SmoothScrollView.OnScrollListener {

    private static final String TAG = "CityDetailInfoView";

    /**
     * Last y given to scrollChildTo; while it is 0, getChildScrollY reports the live scroll offset
     * instead.
     */
    private int childScrollY = 0;

    /**
     * Null until setTag runs; in that state onRefresh ends the pull at once and
     * registerWeatherListener does nothing.
     */
    private ViewTag viewTag;

    private TodayGeneralWeatherView todayView;

    private IntradayTempView hourlyView;

    private BounceHorizontalScrollView hourlyScroll;

    private FutureWeatherLayout dailyView;

    private Future15DaysWeatherView adView;

    private WeatherDetailsLayout headerView;

    private AirQualityLayout sourceView;

    private AirDetailView airView;

    private WeatherLogoView footerView;

    /**
     * Set when bindWeatherInfo finds no data but the manager reports the city's query updated;
     * onRefresh clears it.
     */
    private boolean pendingRefresh;

    private SmoothScrollView refreshableView;
    private LinearLayout contentLayout;

    /**
     * Outside listener that receives each scroll event before this view's own handling.
     */
    private SmoothScrollView.OnScrollListener scrollListener;
    /**
     * Cached weekly weather, with entry 0 treated as today. bindWeatherInfo and isWeatherExpired
     * both overwrite it, and clearViews nulls it.
     */
    private ArrayList<WeatherInfoDescriptor> weatherInfoList;

    /**
     * Pixel sizes read from dimension resources by loadScrollThresholds.
     */
    private int autoScrollThreshold1;
    private int autoScrollThreshold2;

    /**
     * One-shot latch. It starts true and is re-armed when scrollChildTo reaches y 0; it is cleared
     * the first time the scroll passes the details section's height, which is when the statistic
     * is sent.
     */
    private boolean autoScrollEnabled;

    /**
     * When set, bindWeatherInfo may switch the background scene and return early, skipping the
     * full bind.
     */
    private OppoMainActivity.SceneListener switchBackgroundAnimator;

    /**
     * Context from the constructor, used for manager lookups and to reach the host in
     * requestLocation.
     */
    private Context activity;


    /**
     * The city identity of one page, stored as this view's tag and handed to the today view.
     */
    public static class ViewTag {
        public String cityName;
        public long cityId;
        public boolean isLocal;
        /**
         * The first constructor keeps this default; the second copies the offset from
         * LocalCityInfo. bindWeatherInfo reads it under the old service to get the city's local
         * time.
         */
        public float timezoneOffset = 8.0F;
        public boolean isNameEmpty;

        public String district;
        public String province;
        public String country;

        /**
         * Leaves district, province and country null, so the old-service link setters in
         * bindWeatherInfo receive null for such a tag.
         */
        public ViewTag(long cityId, String cityName, boolean isLocal, boolean isNameEmpty) {
            this.cityName = cityName;
            this.cityId = cityId;
            this.isLocal = isLocal;
            this.isNameEmpty = isNameEmpty;
        }

        public ViewTag(LocalCityInfo info) {
            // The name comes from the location key, and isLocal takes the value of isInChina().
            this.cityName = info.getLocationKey();
            this.cityId = info.getAttendCity();
            this.isLocal = info.isInChina();
            this.timezoneOffset = info.getTimezoneOffsetValue();
            this.isNameEmpty = false;
            // TextUtils.isEmpty treats null and "" alike. Either one marks the name empty, and
            // onRefresh then asks for a location fix instead of querying the city.
            if (TextUtils.isEmpty(cityName)) {
                this.isNameEmpty = true;
            }

            this.district = info.getDistrict();
            this.province = info.getProvince();
            this.country = info.getCountry();
        }
    }

    /**
     * The host is usually OppoMainActivity, which is also asked to locate the user when a pull
     * cannot be answered with a city query.
     */
    public CityDetailInfoView(Context activity) {
        super(activity);
        this.activity = activity;
        // The base class builds the refreshable child; this cast expects it to be a
        // SmoothScrollView.
        refreshableView = (SmoothScrollView) getRefreshableView();
        refreshableView.setOverScrollMode(OVER_SCROLL_NEVER);
        // createContentLayout assigns todayView, hourlyView, hourlyScroll, dailyView and adView as
        // side effects. headerView, sourceView, airView and footerView stay null until
        // rebuildViews runs.
        contentLayout = createContentLayout(activity);
        // Wrap-content height lets the column grow past the viewport, so the container can scroll
        // it.
        refreshableView.addView(contentLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        refreshableView.setOnScrollListener(this);
        setOnRefreshListener(this);

        autoScrollEnabled = true;

        loadScrollThresholds();
    }

    @Override
    public void setTag(Object tag) {
        // Expects a ViewTag. Any other type fails the cast, and null fails at the cityId read
        // below.
        this.viewTag = (ViewTag) tag;
        if (todayView != null) {
            todayView.setTag(viewTag);
        }
        // The listener is keyed by city id; unregisterWeatherListener removes it by the same id.
        WeatherUpdateMonitor.getInstance(activity).registerCallback(viewTag.cityId, weatherUpdateListener);
        super.setTag(tag);
    }

    public void unregisterWeatherListener() {
        // Does nothing before setTag, since no city id is known yet.
        if (viewTag != null) {
            WeatherUpdateMonitor.getInstance(activity).removeCallback(viewTag.cityId);
        }
    }

    private void loadScrollThresholds() {
        // Get auto-scrolling threshold parameters.
        Resources resources = getResources();
        autoScrollThreshold1 = resources.getDimensionPixelSize(R.dimen.auto_scroll_h1);
        autoScrollThreshold2 = resources.getDimensionPixelSize(R.dimen.auto_scroll_h2);
    }

    public void setSwitchBackgroundAnimator(OppoMainActivity.SceneListener animator) {
        this.switchBackgroundAnimator = animator;
    }

    public WeatherInfoDescriptor getViewBindWeatherInfoForToday() {
        // Returns null for a null or empty list, so every caller must handle a missing today
        // entry.
        return weatherInfoList != null && weatherInfoList.size() > 0 ? weatherInfoList.get(0) : null;
    }

    public void clearViews() {
        // Resets each section that exists to its placeholder state. The null checks are needed
        // because the lower sections exist only after rebuildViews.
        weatherInfoList = null;
        if (todayView != null) {
            todayView.reset();
        }
        if (hourlyView != null) {
            hourlyView.fillPlaceholders();
        }
        if (dailyView != null) {
            dailyView.refreshDayViews();
        }
        if (headerView != null) {
            headerView.resetViews();
        }
        if (sourceView != null) {
            sourceView.reset();
        }
    }

    /**
     * The query runs on the calling thread, and all view work is posted to the UI handler. forced
     * makes the background scene switch even when validity is unchanged. isDaytime is used as the
     * validity only when there is no today entry.
     */
    public void bindWeatherInfo(final boolean forced, final boolean isDaytime) {
        final ViewTag tag = (ViewTag) getTag();
        if (null != tag) {
            // The long city id is narrowed to int for the query.
            weatherInfoList = WeatherDataManager.getInstance(activity)
                    .queryWeeklyWeather((int) tag.cityId, true);
            DebugLog.debug(TAG, "bindWeatherInfoImpl");
            if (null != weatherInfoList && weatherInfoList.size() > 0) {
                // The posted task reads weatherInfoList when it runs, not when it is posted. A
                // clearViews or a new query in between changes what gets bound.
                WeatherApplication.uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        final WeatherInfoDescriptor descriptor = getViewBindWeatherInfoForToday();
                        if (null != switchBackgroundAnimator) {
                            boolean isdaytime = isDaytime;
                            boolean isvalid = isDaytime;
                            // Icon id 15 is the fallback used when there is no today entry, the
                            // same id weatherFailedRunnable switches to.
                            int iconId = 15;
                            if (null != descriptor) {
                                isvalid = descriptor.isValid();
                                iconId = descriptor.getWeatherId();
                                // The old service judges day or night at the city's own timezone
                                // offset; otherwise the device clock is used directly.
                                if (WeatherCompatUtils.isOldService()) {
                                    isdaytime = descriptor.refreshValidity(DateUtils2
                                            .getTimeMillisAtOffset(tag.timezoneOffset));
                                } else {
                                    isdaytime = descriptor.refreshValidity(
                                            System.currentTimeMillis());
                                }
                            } else {
                                isdaytime = DateUtils2.isDaytime(getContext(),
                                        System.currentTimeMillis());
                                iconId = 15;
                            }
                            // For example, with forced false, isValid() true and refreshValidity
                            // returning true, nothing changed: only the hourly strip and, with the
                            // feature, the today, daily and details sections refresh. If
                            // refreshValidity returned false, the scene switches to the night
                            // index for iconId and the full bind follows.
                            if (forced || isvalid != isdaytime) {
                                switchBackgroundAnimator.onSceneSwitch(WeatherIconMapper
                                        .getIconIndex(isdaytime, iconId), true);
                            } else {
                                refreshHourlyScroll();
                                if (ExpFeatureUtils.hasExpFeature(mContext)) {
                                    refreshTodayView();
                                    refreshDailyView();
                                    refreshHeaderView();
                                }
                                // This early return skips the ad, air, footer and visibility
                                // updates below; those run only after a scene switch or when no
                                // animator is set.
                                return;
                            }
                            switchBackgroundAnimator.onWeatherUpdated(iconId, tag.cityName,
                                    isdaytime);
                        }
                        if (null != weatherInfoList && weatherInfoList.size() > 0) {
                            // The loading style follows today's weather id, or id 1 when the first
                            // entry is null.
                            setLoadingWeatherType(WeatherIconMapper.getLevel(descriptor != null ? descriptor.getWeatherId():1));
                            if (null != todayView) {
                                if (WeatherCompatUtils.isOldService()) {
                                    todayView.setCompatibleObservedLink(tag.country);
                                }
                                todayView.bindWeatherList(weatherInfoList);
                            }
                            if (null != hourlyView && hourlyScroll != null) {
                                hourlyView.setData(weatherInfoList);
                                // The chart gets its data first, so the current-hour offset it
                                // returns matches the new hours.
                                hourlyScroll.scrollTo(
                                        hourlyView.getCurrentHourShowHorizontalIndex(),
                                        0);
                            }
                            if (null != dailyView) {
                                dailyView.updateForecast(weatherInfoList);
                            }
                            if (null != adView) {
                                if (WeatherCompatUtils.isOldService()) {
                                    adView.setCompatibleDailyAdLink(tag.district);
                                } else {
                                    adView.setWeatherList(weatherInfoList);
                                }
                            }
                            if (null != headerView) {
                                headerView.setWeatherInfo(descriptor);
                            }
                            if (null != sourceView) {
                                sourceView.setAirQuality(descriptor);
                            }
                            if (null != airView) {
                                airView.updateData(descriptor);
                            } else {
                                DebugLog.debug(TAG, "mAirDetailView is null");
                            }
                            if (null != footerView) {
                                if (WeatherCompatUtils.isOldService()) {
                                    footerView.setCompatibleSourceAdLink(tag.province);
                                } else {
                                    footerView.updateSourceLink(weatherInfoList);
                                }
                            }
                            // Runs last, after every section is bound, so visibility reflects the
                            // same today entry.
                            setViewVisibility(tag.isLocal);
                        }
                    }
                });
            } else {
                // No data: weatherFailedRunnable shows fallback scene 15 and clears every section.
                WeatherApplication.uiHandler.post(weatherFailedRunnable);
                if (WeatherDataManager.getInstance(activity).isCityQueryUpdated
                        ((int) tag.cityId)) {
                    pendingRefresh = true;
                    // The request is delayed 400 ms, and the setRefreshing override may drop it if
                    // the cache is not expired.
                    setRefreshing(true, 400);
                }

                // Re-register in order to receive the query result.
                if (WeatherDataManager.getInstance(activity).isLoading()) {
                    // Uses the current viewTag and the same listener, so the pending query's
                    // result reaches this page.
                    WeatherUpdateMonitor.getInstance(activity).registerCallback(viewTag.cityId, weatherUpdateListener);
                    setRefreshing(true, 0);
                }
            }
        } else {
            // Without a tag there is no city to query, so the page is shown in its failed state.
            WeatherApplication.uiHandler.post(weatherFailedRunnable);
            DebugLog.error(TAG, "bindWeatherInfoImpl but the view'tag is null");
        }
    }

    public void bindWeatherInfoAndAnnounce(boolean forced, boolean isDayTime, boolean announce) {
        bindWeatherInfo(forced, isDayTime);
        // Announces only when asked and when the today view exists.
        if (announce && todayView != null) {
            TalkbackUtils.announceText(todayView, todayView.getContentDescription());
        }
    }

    public void announceTodayView() {
        if (todayView != null) {
            TalkbackUtils.announceText(todayView, todayView.getContentDescription());
        }
    }

    public void setDetailOnScrollListener(SmoothScrollView.OnScrollListener listener) {
        scrollListener = listener;
    }

    private LinearLayout createContentLayout(Context context) {
        Resources res = getResources();

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        // The height without a navigation bar is the default. A navigation bar switches to the
        // other height and adds top padding.
        int todayHeight = res.getDimensionPixelSize(R.dimen.today_general_layout_height_no_navigationBar);
        TodayGeneralWeatherView todayView = createTodayView(context);

        if (WeatherUtils.hasNavigationBar()) {
            todayHeight = res.getDimensionPixelSize(R.dimen.today_general_layout_height);
            todayView.setPadding(0,
                res.getDimensionPixelSize(R.dimen.today_general_weather_padding_top_has_navigation),
                0, 0);
        }
        // Order fixes the on-screen stack: today, hourly, daily, then the hidden 15-day view.
        layout.addView(todayView, ViewGroup.LayoutParams.MATCH_PARENT, todayHeight);
        layout.addView(createHourlyScroll(context),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(createDailyView(context),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(createAdView(context),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        return layout;
    }

    /**
     * Running this more than once is supported: earlier lower sections are removed before fresh
     * ones are appended.
     */
    public void rebuildViews() {
        if (headerView != null) {
            contentLayout.removeView(headerView);
        }
        if (sourceView != null) {
            contentLayout.removeView(sourceView);
        }
        if (airView != null) {
            contentLayout.removeView(airView);
        }
        if (footerView != null) {
            contentLayout.removeView(footerView);
        }

        // Appended below the ad view in this order: details, air quality, air detail, footer.
        contentLayout.addView(createHeaderView(activity),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(createSourceView(activity),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(createAirView(activity),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The footer gets a fixed height from the logo dimension and zero margins.
        LinearLayout.LayoutParams footerViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.huafeng_weather_logo_height));
        footerViewParams.setMarginsRelative(0, 0, 0, 0);
        contentLayout.addView(createFooterView(activity), footerViewParams);

        // If data is already cached, the new sections are filled from entry 0 right away instead
        // of waiting for the next bind.
        if (weatherInfoList != null && weatherInfoList.size() > 0) {
            ViewTag tag = (ViewTag) getTag();

            WeatherInfoDescriptor descriptor = weatherInfoList.get(0);
            headerView.setWeatherInfo(descriptor);

            // Forces the hourly strip visible here, without the checks in setViewVisibility.
            hourlyScroll.setVisibility(View.VISIBLE);
            hourlyView.setData(weatherInfoList);
            hourlyScroll.scrollTo(hourlyView.getCurrentHourShowHorizontalIndex(), 0);

            sourceView.setAirQuality(descriptor);
            airView.updateData(descriptor);
        }
    }

    /**
     * Three cases decide the hourly strip. It is hidden when there is no today entry or no hourly
     * temperatures, hidden for a non-local city under the old service, and shown otherwise. The
     * daily view's top separator follows the same choice.
     */
    private void setViewVisibility(boolean isLocal) {
        final WeatherInfoDescriptor descriptor = getViewBindWeatherInfoForToday();
        if (null == descriptor
                || null == descriptor.getHoursTemp()) {
            // No weather condition available: hide the hourly forecast.
            if (hourlyScroll != null) {
                hourlyScroll.setVisibility(View.GONE);
            }
            if (dailyView != null) {
                dailyView.setTopSeparatorViewVisibility(View.GONE);
            }
        } else if (WeatherCompatUtils.isOldService() && !isLocal) {
            if (hourlyScroll != null) {
                hourlyScroll.setVisibility(View.GONE);
            }
            if (dailyView != null) {
                dailyView.setTopSeparatorViewVisibility(View.GONE);
            }
        } else {
            if (hourlyScroll != null) {
                hourlyScroll.setVisibility(View.VISIBLE);
            }
            if (dailyView != null) {
                dailyView.setTopSeparatorViewVisibility(View.VISIBLE);
            }
        }

        // When there is no weather data, hide the dividing line.
        if (descriptor != null) {
            if (todayView != null) {
                todayView.setDividelineVisibility(View.VISIBLE);
            }
        } else {
            if (todayView != null) {
                todayView.setDividelineVisibility(View.GONE);
            }
        }

        // An average AQI of 0 or below hides the air-quality section, as does a missing today
        // entry.
        if (descriptor != null && descriptor.getAvgAqi() > 0) {
            if (sourceView != null) {
                sourceView.setVisibility(View.VISIBLE);
            }
        } else {
            if (sourceView != null) {
                sourceView.setVisibility(View.GONE);
            }
        }
    }

    public void refreshHourlyScroll() {
        // Skips everything when there is no cached data, so the chart keeps its last contents.
        if (hourlyView != null && hourlyScroll != null && weatherInfoList != null &&
                weatherInfoList.size() > 0) {
            hourlyView.setData(weatherInfoList);
            hourlyScroll.scrollTo(hourlyView.getCurrentHourShowHorizontalIndex(), 0);
        }
    }

    public void refreshTodayView() {
        if (todayView != null) {
            // Passes the list even when it is null.
            todayView.bindWeatherList(weatherInfoList);
        }
    }

    public void refreshDailyView() {
        if (dailyView != null) {
            dailyView.updateForecast(weatherInfoList);
        }
    }

    public void refreshHeaderView() {
        if (headerView != null) {
            WeatherInfoDescriptor weatherInfoDescriptor = getViewBindWeatherInfoForToday();
            if (weatherInfoDescriptor != null) {
                // A missing today entry leaves the details section unchanged rather than clearing
                // it.
                headerView.setWeatherInfo(weatherInfoDescriptor);
            }
        }
    }

    private TodayGeneralWeatherView createTodayView(Context context) {
        todayView = new TodayGeneralWeatherView(context);
        // viewTag is usually still null at construction; setTag later pushes the tag to the today
        // view.
        todayView.setTag(viewTag);
        return todayView;
    }

    private FutureWeatherLayout createDailyView(Context context) {
        dailyView = new FutureWeatherLayout(context);
        dailyView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.last_future_day_end_padding));
        return dailyView;
    }

    private Future15DaysWeatherView createAdView(Context context) {
        adView = new Future15DaysWeatherView(context);
        // Starts hidden, and this class never changes its visibility.
        adView.setVisibility(View.GONE);
        return adView;
    }

    private WeatherLogoView createFooterView(Context context) {
        footerView = new WeatherLogoView(context);
        return footerView;
    }

    private WeatherDetailsLayout createHeaderView(Context context) {
        headerView = new WeatherDetailsLayout(context);
        return headerView;
    }

    private HorizontalScrollView createHourlyScroll(Context context) {
        hourlyView = new IntradayTempView(context);
        // Starts with no data until a bind supplies the week's list.
        hourlyView.setData(null);
        hourlyScroll = new BounceHorizontalScrollView(context);
        hourlyScroll.setHorizontalScrollBarEnabled(false);
        hourlyScroll.addView(hourlyView);
        hourlyScroll.setOverScrollMode(OVER_SCROLL_NEVER);
        return hourlyScroll;
    }


    private AirQualityLayout createSourceView(Context context) {
        sourceView = new AirQualityLayout(context);
        sourceView.setAirQuality(null);
        return sourceView;
    }

    private AirDetailView createAirView(Context context) {
        airView = new AirDetailView(context);
        airView.updateData(null);
        return airView;
    }

    public void resetHourlyScroll() {
        if (hourlyScroll != null) {
            // Delegates to the scroller's bounce setting.
            hourlyScroll.enableBounce();
        }
    }

    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted with an 800 ms delay by the listener to end the pull.
            onRefreshComplete();
        }
    };
    private final Runnable weatherFailedRunnable = new Runnable() {
        @Override
        public void run() {
            if (null != switchBackgroundAnimator) {
                // Switches to the fallback scene 15 before the sections are cleared.
                switchBackgroundAnimator.onSceneSwitch(15, true);
            }
            clearViews();
        }
    };

    private final WeatherDataCallback weatherUpdateListener = new WeatherDataCallback() {
        @Override
        public void onWeatherUpdated(long cityId, boolean cityChanged, int state) {
            DebugLog.debug(TAG, "updateWeatherComplete" + cityChanged + " " + state + " " + cityId);
            // State -1 means failure. Any other non-zero state means success and rebinds. State 0
            // changes no label and does not rebind.
            if (state == -1) {
                final String refreshingLabel = getResources().getString(R.string.update_failed);
                getHeaderLoadingLayout().setRefreshingLabel(refreshingLabel);
                ArrayList<CharSequence> arr = new ArrayList<CharSequence>();
                arr.add(refreshingLabel);
                TalkbackUtils.sendAutoAccessEvent(getHeaderLoadingLayout(), arr);
                final Context context = getContext();
                // On the main thread the toast shows at once. Otherwise a new thread checks the
                // network and, only when its status is not -1, posts the toast to the UI handler.
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    ToastHelper.showImmediately(context.getString(R.string.update_data_failed));
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (NetworkUtil.getNetworkStatus(context, null, false) != -1) {
                                WeatherApplication.uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastHelper.showImmediately(context.getString(R.string.update_data_failed));
                                    }
                                });
                            }
                        }
                    }).start();
                }
            } else if (state != 0) {
                final String refreshingLabel = getResources().getString(R.string.update_success);
                getHeaderLoadingLayout().setRefreshingLabel(refreshingLabel);
                // Forced, so the background scene is switched after a successful update.
                bindWeatherInfo(true, false);
                setLastUpdatedLabel(System.currentTimeMillis());
            }

            // Every state, including 0, ends the pull after 800 ms.
            postDelayed(refreshRunnable, 800);
        }
    };

    @Override
    public void onRefresh(PullRefreshListener<SmoothScrollView> refreshView) {
        // A named city is queried with the listener and also asks for location when the manager
        // lacks complete data. An empty name only asks for location. Without a tag the pull ends
        // immediately.
        if (viewTag != null) {
            WeatherDataManager dataManager = WeatherDataManager.getInstance(getContext());
            if (!viewTag.isNameEmpty) {
                dataManager.queryAttendedCities(viewTag.cityId, weatherUpdateListener);
                if (pendingRefresh) {
                    pendingRefresh = false;
                }
                if (!dataManager.hasCompleteData()) {
                    requestLocation();
                }
            } else {
                requestLocation();
            }
        } else {
            onRefreshComplete();
        }
    }

    private void requestLocation() {
        // A host of any other type is not asked for location, so such a pull waits for the
        // listener or stays open.
        if (activity instanceof OppoMainActivity) {
            ((OppoMainActivity) activity).requestLocation(true);
        }
    }

    public void registerWeatherListener() {
        if (null != viewTag) {
            // Starts a query for this city; its result arrives through weatherUpdateListener.
            WeatherDataManager.getInstance(getContext())
                    .queryAttendedCities(viewTag.cityId, weatherUpdateListener);
        }
    }

    public int getChildScrollY() {
        // A stored 0 cannot be told apart from an unset value, so the live offset is used then.
        if (childScrollY == 0 && refreshableView != null) {
            return refreshableView.getScrollY();
        }
        return childScrollY;
    }

    /**
     * Scrolling back to the top re-arms the one-shot scroll statistic in onScrollProgressChanged.
     */
    public void scrollChildTo(int x, int y) {
        // Stored for getChildScrollY even when the scroll view is null.
        childScrollY = y;
        if (refreshableView != null) {
            refreshableView.scrollTo(x, y);
        }
        if (y == 0) {
            autoScrollEnabled = true;
        }
    }
    public void setScrollPosition(int scrollPosition) {
        if (refreshableView != null) {
            refreshableView.smoothScrollTo(scrollPosition);
        }
    }
    @Override
    public void onScrollProgressChanged(SmoothScrollView view, int x, int y, int oldx, int oldy, float progress) {
        if (scrollListener != null) {
            scrollListener.onScrollProgressChanged(view, x, y, oldx, oldy, progress);
        }

        // Fires only after rebuildViews has created the details section. The statistic is sent
        // once, when the scroll first exceeds that section's height.
        if (autoScrollEnabled && headerView != null && refreshableView != null &&
                refreshableView.getScrollY() > headerView.getHeight()) {
            autoScrollEnabled = false;
            Statistics.onViewDecline(getContext().getApplicationContext());
        }
    }

    @Override
    public void setRefreshing(boolean doScroll, long delayMillis) {
        // Refresh passes to the base class only when the cache is expired and the new service is
        // in use; otherwise the request is dropped.
        if (isWeatherExpired() && !WeatherCompatUtils.isOldService()) {
            super.setRefreshing(doScroll, delayMillis);
        }
    }

    /**
     * Reloads weatherInfoList as a side effect. It returns expired unless entry 0 exists and
     * checkExpired(now) is false, so a null or empty list counts as expired.
     */
    private boolean isWeatherExpired() {
        long now = System.currentTimeMillis();
        boolean expired = true;
        ViewTag tag = (ViewTag) getTag();
        weatherInfoList = WeatherDataManager.getInstance(activity)
                .queryWeeklyWeather((int) tag.cityId, true);
        DebugLog.debug(TAG, "WeatherData not empty : " + (weatherInfoList != null) + " WeatherData.size :" +
                (weatherInfoList != null ? (weatherInfoList.size() > 0) : 0));
        if (weatherInfoList != null && !weatherInfoList.isEmpty()) {
            WeatherInfoDescriptor descriptor = weatherInfoList.get(0);
            if (descriptor != null) {
                if (!descriptor.checkExpired(now)) {
                    expired = false;
                }
            }
        }
        DebugLog.debug(TAG, "weather expired ? : " + expired);
        return expired;
    }
}
