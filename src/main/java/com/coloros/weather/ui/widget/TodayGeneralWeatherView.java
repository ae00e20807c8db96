/*
 * Builds the current-weather card. It has the temperature at the top and an air-quality detail
 * line below it. A warning line can appear under the detail, a one-row day summary sits at the
 * bottom, and a divider is drawn over the bottom edge. bindWeatherList fills all of these from the
 * first descriptor, and reset blanks them. Clicks on the temperature or detail open the stored
 * observe link, and a click on the warning opens the warning screen for the city in this view's
 * tag. For TalkBack the children are hidden, and the card itself speaks one content description
 * built from their texts.
 */
package com.coloros.weather.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coloros.weather.R;
import com.coloros.weather.activity.WarnWeatherActivity;
import com.coloros.weather.exp.ExpFeatureUtils;
import com.coloros.weather.helper.WeatherInfoDescriptor;
import com.coloros.weather.citydata.WeatherCompatUtils;
import com.coloros.weather.forecast.WeatherInfo;
import com.coloros.weather.ui.widget.draw.text.TextLayoutUtils;
import com.coloros.weather.util.DebugLog;
import com.coloros.weather.util.WeatherUtils;

import java.util.ArrayList;

public class TodayGeneralWeatherView extends RelativeLayout {

    private GradientTextView tempView;
    private TextView weatherDetailView;
    private FutureDayView weatherInfoView;
    private TextView warnView;
    private int textColor;
    private int detailTextColor;
    private boolean arrowRtl;
    private int warnPadding;
    private View dividerView;
    /**
     * Stored with the temperature unit already appended when non-empty; adClickListener opens
     * whatever value is here at click time.
     */
    private String observeAdLink;

    public TodayGeneralWeatherView(Context context) {
        super(context);
        initViews(context);
    }

    private String formatTemperature(int temperature) {
        // Integer.MAX_VALUE and Integer.MIN_VALUE both map to "--", so 23 becomes "23" while
        // MIN_VALUE becomes "--".
        return (Integer.MAX_VALUE > temperature && temperature > Integer.MIN_VALUE ? temperature
                + "" : "--");
    }

    private void showTemperature(String temperature, int weatherInfoCode) {
        // This only acts when the string is empty, and then clears any temperature already on
        // screen.
        if (TextUtils.isEmpty(temperature)) {
            tempView.setText("");
            tempView.setVisibility(View.VISIBLE);
            tempView.setWeatherStyle(weatherInfoCode, true);
        }
    }

    private void setTemperature(int temperature, int weatherInfoCode, boolean isDay) {
        applyTemperature(formatTemperature(temperature), weatherInfoCode, isDay);
    }

    private void applyTemperature(String temperatureString, int weatherInfoCode, boolean isDay) {
        // Forcing left-to-right keeps a value such as "-5" in the same order in right-to-left
        // locales.
        tempView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        tempView.setVisibility(View.VISIBLE);
        tempView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimensionPixelSize(R.dimen.current_temp_text_size));
        // The "--" placeholder uses a system font, while real numbers use the font bundled in the
        // app's assets.
        if ("--".equals(temperatureString)) {
            tempView.setTypeface(WeatherUtils
                    .loadTypeface("/system/fonts/Roboto-Light.ttf"));
        } else {
            tempView.setTypeface(WeatherUtils.createTypefaceFromAsset(mContext,
                    "fonts/Bond_4F_Regular.otf"));
        }
        tempView.setText(temperatureString);
        tempView.setWeatherStyle(weatherInfoCode, isDay);
    }

    public void reset() {
        // Passing an empty string blanks the temperature, so the content description below falls
        // back to the empty-info text.
        showTemperature("", -1);
        weatherInfoView.bindWeather(null);
        weatherDetailView.setText("");
        if (warnView != null && warnView.isAttachedToWindow()) {
            removeView(warnView);
        }
        updateContentDescription(false);
    }

    public void bindWeatherList(ArrayList<WeatherInfoDescriptor> descriptors) {
        setVisibility(View.VISIBLE);

        // A null or empty list only makes the view visible, and leaves the previously bound
        // content on screen.
        if (descriptors != null && descriptors.size() > 0) {
            WeatherInfoDescriptor descriptor = descriptors.get(0);
            // The current weather id and isValid (now between sunrise and sunset) are passed as the
            // style code and day flag of setTemperature.
            setTemperature(descriptor.getRoundedTemperature(), descriptor.getWeatherId(), descriptor
                    .isValid());
            // Only the newer service path reads the observe link from the descriptor; the older
            // path supplies it through setCompatibleObservedLink.
            if (!WeatherCompatUtils.isOldService()) {
                WeatherInfo info = descriptor.getWeatherInfo();
                if (info != null) {
                    setObserveAdLink(info.getObservedAdLink());
                }
            }
            float density = getResources().getDisplayMetrics().density;
            // Baselines come from the full list with the summary row's paint, so this row lines up
            // with the forecast rows measured the same way.
            float[] baselines = TextLayoutUtils.computeBaselines(descriptors, weatherInfoView.getDrawPaint(), density);
            weatherInfoView.setTwoBaseLine((int) (baselines[1]));
            weatherInfoView.bindWeather(descriptor);


            // For the Uyghur language the detail text is built without the inline divider icon.
            if (ExpFeatureUtils.isLanguageUg(mContext)) {
                weatherDetailView.setText(WeatherUtils.buildAirQualityText(descriptor, mContext));
            } else {
                SpannableStringBuilder builder = WeatherUtils.buildAirQualityTextWithIcon(descriptor,
                        R.drawable.vertical_line, mContext);
                weatherDetailView.setText(builder);
            }

            // The warning line appears only when the descriptor has a warning; otherwise any
            // attached one is removed.
            boolean valid = !WeatherUtils.isNoneOrEmpty(descriptor.getWarnWeather());
            if (valid) {
                // The warning view is created once and then reused for later bindings with a
                // warning.
                if (warnView == null) {
                    warnView = new TextView(getContext());
                    warnView.setTextColor(textColor);
                    warnView.setPadding(warnPadding, warnPadding, 0, warnPadding);
                    warnView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                            .getDimensionPixelSize(R.dimen.TD05));
                    WeatherUtils.setScaledTextSize(warnView, getResources()
                            .getConfiguration().fontScale, 2);
                    warnView.setTypeface(WeatherUtils.createTypefaceFromFile("/system/fonts/ColorOSUI-Medium.ttf", true));
                    warnView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), WarnWeatherActivity.class);
                            CityDetailInfoView.ViewTag tag = (CityDetailInfoView.ViewTag) getTag();
                            if (tag != null) {
                                intent.putExtra("warn_city_id", tag.cityId);
                                getContext().startActivity(intent);
                                ((android.app.Activity) mContext).overridePendingTransition(R.anim.oppo_push_up_enter, R.anim.oppo_zoom_fade_exit);
                            }
                        }
                    });
                }
                // Detaching first lets the same view be added again below without already having a
                // parent.
                removeView(warnView);
                Drawable markDrawable = mContext.getDrawable(R.drawable.warn_right);
                if (arrowRtl) {
                    markDrawable = mContext.getDrawable(R.drawable.warn_left);
                }

                // Bounds are shifted down by one dp: at density 3 the top is 3px and the bottom is
                // the intrinsic height plus 3.
                markDrawable.setBounds(0, (int) density, markDrawable.getIntrinsicWidth(), markDrawable.getIntrinsicHeight() + (int) density);

                // set draw padding
                warnView.setCompoundDrawablePadding((int) (7 * density));

                // When arrowRtl is set, the arrow goes on the left as the left-pointing drawable;
                // otherwise it sits on the right.
                if (arrowRtl) {
                    warnView.setCompoundDrawables(markDrawable, null, null, null);
                } else {
                    warnView.setCompoundDrawables(null, null, markDrawable, null);
                }

                // On the older service the warning text gets the early-warning suffix string
                // appended.
                if (WeatherCompatUtils.isOldService()) {
                    warnView.setText(descriptor.getWarnWeather() + getResources().getString(R.string.early_warn));
                } else {
                    warnView.setText(descriptor.getWarnWeather());
                }
                RelativeLayout.LayoutParams param = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // weatherDetailView has id 2, so the warning is placed directly beneath the detail
                // line.
                param.addRule(BELOW, weatherDetailView.getId());
                param.addRule(ALIGN_PARENT_START, RelativeLayout.TRUE);
                param.setMargins(getResources().getDimensionPixelSize(R.dimen.M9),
                        0, 0, 0);
                addView(warnView, param);
            } else {
                if (warnView != null && warnView.isAttachedToWindow()) {
                    removeView(warnView);
                }
            }

            // false leaves the warning text out of the spoken description even when the warning is
            // shown.
            updateContentDescription(false);
        }
    }

    /**
     * Takes an untyped value and treats it as a String; null or empty input leaves the stored link
     * unchanged.
     */
    public void setCompatibleObservedLink(Object object) {
        DebugLog.debug("TodayGeneralWeather", "setCompatibleObservedLink url:" + object);
        if (object != null) {
            String url = (String) object;
            if (url != null && !url.isEmpty()) {
                setObserveAdLink(url);
            }
        }
    }

    public void setDividelineVisibility(int visibility) {
        if (dividerView != null) {
            dividerView.setVisibility(visibility);
        }
    }

    private void initViews(Context context) {
        Resources res = getResources();
        arrowRtl = res.getBoolean(R.bool.jump_arrow_rtl);
        // Both the general text color and the detail color come from the same color resource.
        textColor = WeatherUtils.getColorCompat(mContext,
                R.color.C19);
        detailTextColor = WeatherUtils.getColorCompat(mContext,
                R.color.C19);
        warnPadding = res.getDimensionPixelSize(R.dimen.general_warninfo_padding);

        initTempView(res);


        weatherDetailView = new TextView(context);
        weatherDetailView.setText("");
        weatherDetailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.TD07));
        WeatherUtils.setScaledTextSize(tempView, res.getConfiguration().fontScale,
                2);
        weatherDetailView.setTypeface(WeatherUtils.createTypefaceFromFile("/system/fonts/ColorOSUI-Medium.ttf", true));

        // This id is what the warning view's BELOW rule refers to.
        weatherDetailView.setId(2);
        weatherDetailView.setTextColor(detailTextColor);
        weatherDetailView.setGravity(Gravity.CENTER);
        LayoutParams weatherDetailParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        weatherDetailParams.addRule(ALIGN_PARENT_START, RelativeLayout.TRUE);
        weatherDetailParams.setMargins(res.getDimensionPixelSize(R.dimen
                        .general_current_weather_detail_margin_left),
                res.getDimensionPixelSize(R.dimen.general_current_temp_detail_margin_top),
                0,
                0);
        addView(weatherDetailView, weatherDetailParams);
        // adClickListener is a field initializer, so it has already been assigned when the
        // constructor reaches this line.
        weatherDetailView.setOnClickListener(adClickListener);

        weatherInfoView = new FutureDayView(mContext, true);
        weatherInfoView.setTodayGeneralWeatherTextStyle(detailTextColor);
        weatherInfoView.setWeatherIconFlag(false);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // The summary row and the divider are both bottom-aligned, and the divider is added later,
        // so it draws over the row's bottom edge.
        params.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        params.addRule(ALIGN_PARENT_START, RelativeLayout.TRUE);
        addView(weatherInfoView, params);

        dividerView = new View(context);
        dividerView.setBackgroundColor(WeatherUtils
                .getColorCompat(context, R.color.C21));
        dividerView.setAlpha(0.15f);
        LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        dividerParams.setMargins(res.getDimensionPixelSize(R.dimen.M9), 0, 0, 0);
        dividerParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        addView(dividerView, dividerParams);

        // An exception from the accessibility setup is only printed, so building the view still
        // completes.
        try {
            configureAccessibility();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //first Current ObserverView(tempView) then its detailInfo
    private void initTempView(Resources res) {
        // The temperature is a single-line gradient text anchored to the top-start corner, and
        // taps on it open the observe link.
        tempView = new GradientTextView(mContext);
        tempView.setLines(1);
        tempView.setTextColor(WeatherUtils.getColorCompat(mContext, android.R.color.white));
        LayoutParams params = new
                LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_TOP, TRUE);
        params.addRule(ALIGN_PARENT_START, RelativeLayout.TRUE);
        params.setMargins(res.getDimensionPixelSize(R.dimen.M9),
                res.getDimensionPixelSize(R.dimen.general_current_temp_margin_top), 0, 0);
        addView(tempView, params);
        tempView.setOnClickListener(adClickListener);
    }

    private void setObserveAdLink(String link) {
        observeAdLink = link;
        // A non-empty link gets the unit appended and an arrow on the detail line. A null or empty
        // link removes the arrow but is still stored.
        if (observeAdLink != null && !observeAdLink.isEmpty()) {
            observeAdLink = WeatherUtils.appendTemperatureUnit(mContext, observeAdLink);
            Drawable markDrawable = mContext.getDrawable(R.drawable.warn_right);
            if (arrowRtl) {
                markDrawable = mContext.getDrawable(R.drawable.warn_left);
            }
            float density = getResources().getDisplayMetrics().density;
            // The same one-dp downward offset and 7dp padding as the warning arrow keep both
            // arrows aligned alike.
            markDrawable.setBounds(0, (int) density,
                    markDrawable.getIntrinsicWidth(),
                    markDrawable.getIntrinsicHeight() + (int) density);

            // set draw padding
            weatherDetailView.setCompoundDrawablePadding((int) (7 * density));

            if (arrowRtl) {
                weatherDetailView.setCompoundDrawables(markDrawable, null, null, null);
            } else {
                weatherDetailView.setCompoundDrawables(null, null, markDrawable, null);
            }
        } else {
            weatherDetailView.setCompoundDrawables(null, null, null, null);
        }
    }

    // click ad brower
    private OnClickListener adClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            DebugLog.debug("TodayGeneralWeather", "onClick,mObserveAdLink:"
                    + observeAdLink);
            WeatherUtils.openUrl(true, mContext, observeAdLink, "event_weather_ad_observed");
        }
    };

    /**
     * configure accessibility for TalkBack on Current Weather View.
     */
    private void configureAccessibility() {

        // The children are hidden from accessibility so that TalkBack reads the card as one item
        // using the parent's description.
        tempView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        weatherDetailView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        // During construction warnView has not been created yet, so this branch is skipped there.
        if (warnView != null) {
            warnView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        weatherInfoView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

        updateContentDescription(true);
    }

    /**
     * update ContendDescription For Accessibility.
     * @param withWarn true to include the warning text if warnView exists.
     */
    private void updateContentDescription(boolean withWarn) {
        // The parts are joined with ArrayList.toString, so the description reads like "[23, detail
        // text, warning, summary]".
        ArrayList<CharSequence> list = new ArrayList<>();
        // With no temperature text, only the empty-info string is spoken and the other parts are
        // skipped.
        if (TextUtils.isEmpty(tempView.getText())) {
            list.add(getResources().getString(R.string.empty_info));
        } else {
            list.add(tempView.getText());
            list.add(weatherDetailView.getText());

            if (warnView != null && withWarn) {
                list.add(warnView.getText());
            }
            list.add(weatherInfoView.getContentDescription());
        }
        setContentDescription(list.toString());
    }
}
