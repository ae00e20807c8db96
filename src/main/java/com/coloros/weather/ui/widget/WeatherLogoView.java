/*
 * Shows the weather source logo, centered under a thin top separator line, and opens the stored
 * source link when the logo is tapped. The logo image depends on whether the device is in the
 * China region. The link comes either from the second descriptor's weather info or from an untyped
 * value passed to setCompatibleSourceAdLink. Either way the temperature unit is appended before it
 * is stored.
 */
package com.coloros.weather.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.coloros.weather.R;
import com.coloros.weather.helper.WeatherInfoDescriptor;
import com.coloros.weather.forecast.WeatherInfo;
import com.coloros.weather.util.WeatherUtils;

import java.util.ArrayList;

// weather source logo; clicking it opens the weather source link
public class WeatherLogoView extends RelativeLayout {
    private ImageView logoView;
    /**
     * Stays null until one of the update methods stores a non-empty link; the click handler passes
     * whatever value is here.
     */
    private String sourceLink;

    public WeatherLogoView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        View view = new View(getContext());
        view.setBackgroundColor(WeatherUtils.getColorCompat(getContext(), R.color.C21));
        view.setAlpha(0.15f);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        params.addRule(ALIGN_PARENT_TOP, TRUE);
        addView(view, params);

        logoView = new ImageView(getContext());
        // The region check decides which of the two logo drawables is shown.
        if (WeatherUtils.isChinaRegion(mContext)) {
            logoView.setImageResource(R.drawable.logo);
        } else {
            logoView.setImageResource(R.drawable.logo_accu);
        }
        LayoutParams logoViewParams = new
                LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        logoViewParams.addRule(CENTER_IN_PARENT, TRUE);
        logoView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        addView(logoView, logoViewParams);

        logoView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("WeatherLogoView", "onClick, mSourceLink=" + sourceLink);
                WeatherUtils.openUrl(true, mContext, sourceLink, "event_weather_ad_source");
            }

        });
    }

    /**
     * Reads the link from index 1, so at least two descriptors are needed. A missing weather info
     * or an empty link keeps the previously stored value.
     */
    public void updateSourceLink(ArrayList<WeatherInfoDescriptor> descriptors) {
        if (descriptors != null && descriptors.size() > 1) {
            WeatherInfo weatherInfo = descriptors.get(1).getWeatherInfo();
            if (null != weatherInfo) {
                String link = weatherInfo.getSourceAdLink();
                if (!TextUtils.isEmpty(link)) {
                    sourceLink = WeatherUtils.appendTemperatureUnit(mContext, link);
                }
            }
        }
    }

    /**
     * Treats a non-null value as a String; an empty string leaves the stored link as it was.
     */
    public void setCompatibleSourceAdLink(Object object) {
        if (object != null) {
            String url = (String) object;
            if (!url.isEmpty()) {
                sourceLink = WeatherUtils.appendTemperatureUnit(mContext, url);
            }
        }
    }
}
