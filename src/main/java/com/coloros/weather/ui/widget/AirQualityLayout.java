/*
 * Builds a card from code: a faint one-pixel divider, a single-line title and an AirQualityDial
 * centered horizontally below the title's top margin. setAirQuality passes the data to the dial
 * and then rebuilds the card's accessibility description from the title and the dial's
 * description. The title itself is hidden from accessibility, so screen readers announce the card
 * as one item.
 */
package com.coloros.weather.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvofen.support.util.a;
import com.coloros.weather.R;
import com.coloros.weather.helper.WeatherInfoDescriptor;
import com.coloros.weather.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public class AirQualityLayout extends RelativeLayout {
    private String title;

    private AirQualityDial dialView;

    public AirQualityLayout(Context context) {
        super(context);
        buildLayout(context);
    }

    private void buildLayout(Context context) {
        Resources res = getResources();

        setPadding(0, 0, 0, res.getDimensionPixelSize(
                R.dimen.airquality_padding_bottom));

        // Full width and 1 px high, at 15% alpha, with a start margin of TF14.
        View dividerView = new View(getContext());
        dividerView.setBackgroundColor(WeatherUtils.getColorCompat(context, R.color.C21));
        dividerView.setAlpha(0.15f);
        RelativeLayout.LayoutParams dividerLayoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        dividerLayoutParams.setMargins(getResources().getDimensionPixelSize(
                R.dimen.TF14), 0, 0, 0);
        addView(dividerView, dividerLayoutParams);
        TextView titleView = new TextView(getContext());
        title = res.getString(R.string.menu_air_quality);
        titleView.setText(title);
        titleView.setTextColor(WeatherUtils.getColorCompat(context, R.color.C18));
        titleView.setLines(1);
        float fontScale = getResources().getConfiguration().fontScale;
        // COMPLEX_UNIT_PX makes the value apply as raw pixels, without sp scaling by the TextView.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                a.a(getResources().getDimension(R.dimen.TD05),
                        fontScale, 4));
        WeatherUtils.setScaledTextSize(titleView,
                getResources().getConfiguration().fontScale, 2);
        int padX = res.getDimensionPixelSize(R.dimen.airquality_title_margin_left);
        int padTop = res.getDimensionPixelSize(R.dimen.airquality_title_margin_top);
        int padBottom = 0;
        // The title fills the layout apart from its margins.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(padX, padTop, padX, padBottom);
        addView(titleView, layoutParams);
        dialView = new AirQualityDial(context);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        padX = res.getDimensionPixelSize(R.dimen.M9);
        padTop = res.getDimensionPixelSize(R.dimen.airdial_margin_top);
        padBottom = 0;
        int padAlignCenter = RelativeLayout.CENTER_HORIZONTAL;
        layoutParams.setMargins(padX, padTop, padX, padBottom);
        layoutParams.addRule(padAlignCenter);
        // No BELOW rule is set, so the dial's vertical position comes only from airdial_margin_top
        // measured from the layout's top padding edge.
        addView(dialView, layoutParams);
        // Exceptions from the accessibility setup are printed and swallowed, so construction
        // always finishes with all three children added.
        try {
            setImportantForAccess(titleView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setImportantForAccess(TextView titleView) {
        titleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        updateDescription();
    }

    /**
     * The order is the title, then the dial's current description. dialView has to be assigned
     * before this runs, and buildLayout ensures that.
     */
    private void updateDescription() {
        List<CharSequence> descriptions = new ArrayList<>();
        descriptions.add(title);
        descriptions.add(dialView.getContentDescription());
        setContentDescription(descriptions.toString());
    }

    public void setAirQuality(WeatherInfoDescriptor cityWeather) {
        // The dial's content description is refreshed inside dialView.setAirQuality, so
        // updateDescription has to follow it.
        if (dialView != null) {
            dialView.setAirQuality(cityWeather);
            updateDescription();
        }
    }

    public void reset() {
        // Only the dial is cleared. The card's content description keeps the text from the last
        // setAirQuality.
        if (dialView != null) {
            dialView.resetValue();
        }
    }
}
