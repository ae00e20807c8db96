/*
 * Title bar built entirely in code from a city manager button pinned top right, a centred
 * single-line city name, and a CityNavBar laid out below the name. Callers drive it through
 * setters that forward to these children, each guarded against a missing child. The nav bar's
 * visibility changes either directly or with 200 ms alpha fades, and setTitleBarState picks
 * between these by mode.
 */
package com.coloros.weather.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coloros.weather.R;

public class WeatherTitleBar extends RelativeLayout {

    private static final int TITLE_BAR_NORMAL_MODE = 1;
    private static final int TITLE_BAR_NAVIGATION_MODE = 2;
    private static final int TITLE_BAR_DETAIL_MODE = 3;

    private ImageButton cityManagerButton; 
    private TextView cityNameView; 
    private CityNavBar cityNavBar; 
    private Context context; 

    private Animation fadeInAnimation;

    private Animation fadeOutAnimation;

    public WeatherTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    public WeatherTitleBar(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {

        Resources res = getResources();

        /* Set background */
        setBackgroundColor(0x00000000);

        /* Add City Manager Button */
        cityManagerButton = new ImageButton(context);
        // Wrap-content button against the right edge, with top and right margins and equal padding
        // on all sides, all taken from dimension resources.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lp.topMargin = res.getDimensionPixelSize(R.dimen.weather_title_bar_img_top_margin);
        lp.rightMargin = res.getDimensionPixelSize(R.dimen.M6);
        int padding = res.getDimensionPixelSize(R.dimen.weather_title_bar_icon_padding);
        cityManagerButton.setBackgroundResource(R.drawable.city_manager_btn);
        cityManagerButton.setPadding(padding, padding, padding, padding);
        cityManagerButton.setContentDescription(getResources().getString(R.string.city_manager_title));
        addView(cityManagerButton, lp);

        /* Add name of city selected */
        cityNameView = new TextView(context);
        cityNameView.setGravity(Gravity.CENTER);
        // The size is read in pixels and applied with COMPLEX_UNIT_PX, so it is not scaled a
        // second time.
        cityNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TD13));
        cityNameView.setTextColor(res.getColor(R.color_2.C12));
        cityNameView.setId(1); // Anchor for the navigation bar below
        cityNameView.setSingleLine(true);
        cityNameView.setEllipsize(TextUtils.TruncateAt.END);
        int maxWidth = res.getDimensionPixelSize(R.dimen.weather_title_bar_city_name_width);
        // The width is fixed rather than wrapped, so with single-line mode and END ellipsizing, a
        // name wider than this is cut with an ellipsis.
        lp = new RelativeLayout.LayoutParams(maxWidth, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lp.topMargin = getResources().getDimensionPixelSize(R.dimen.weather_title_bar_text_top_margin);
        addView(cityNameView, lp);

        /* Add city navigation bar */
        cityNavBar = new CityNavBar(context);
        lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Id 1 must match the id given to the name view, or the bar loses its anchor.
        lp.addRule(RelativeLayout.BELOW, 1);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lp.topMargin = getResources().getDimensionPixelSize(R.dimen.city_nav_bar_top_margin);
        addView(cityNavBar, lp);
    }

    /**
     * Set click listener for the city manager button and the city name text.
     */
    public void setCityManagerBtnClickListener(OnClickListener listener) {
        if (cityManagerButton != null) {
            cityManagerButton.setOnClickListener(listener);
        }
        // The same listener also goes to the city name, so tapping either one has the same effect.
        setCityNameTextClickListener(listener);
    }

    public void setCityNameTextClickListener(OnClickListener listener) {
        if (cityNameView != null) {
            cityNameView.setOnClickListener(listener);
        }
    }

    /**
     * Set city name text view text which meaning that name of city currently selected
     */
    public void setCurrentCityName(String name) {
        if (cityNameView != null) {
            cityNameView.setText(name);
        }
    }

    /**
     * Set navigation bar position
     */
    public void setCityNavPosition(int cityCount, int offset) {
        if (cityNavBar != null) {
            // Nothing is validated here; the count and offset go to the nav bar unchanged.
            cityNavBar.setPosition(cityCount, offset);
        }
    }

    public void setCityNavSelection(int cityCount, int offset, boolean selected) {
        if (cityNavBar != null) {
            cityNavBar.setSelection(cityCount, offset, selected);
        }
    }


    public void setCityNavVisibility(int visibility) {
        if (cityNavBar != null)
            cityNavBar.setVisibility(visibility);
    }

    public void setCityNavShown(int visibility, boolean animation) {

        // Acts only on a real change of visibility, so repeated calls with the same value don't
        // restart a fade.
        if (cityNavBar != null && (cityNavBar.getVisibility() != visibility)) {
            if (visibility == View.VISIBLE) {
                if (fadeInAnimation == null) {
                    // Each fade is built on first use and then reused; fill-after keeps its end
                    // alpha once it finishes.
                    fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                    fadeInAnimation.setDuration(200);
                    fadeInAnimation.setFillAfter(true);
                }
                // Any running fade is cleared first, so switching direction mid-fade restarts from
                // the new animation's start alpha.
                cityNavBar.clearAnimation();
                // The bar is made visible before the fade-in starts, so it is shown for the whole
                // animation.
                cityNavBar.setVisibility(visibility);
                cityNavBar.startAnimation(fadeInAnimation);
            }
            else {
                if (fadeOutAnimation == null) {
                    fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
                    fadeOutAnimation.setDuration(200);
                    fadeOutAnimation.setFillAfter(true);
                }
                cityNavBar.clearAnimation();
                cityNavBar.startAnimation(fadeOutAnimation);
                // For fade-out the order is reversed: the animation starts while the bar is still
                // visible, then the bar is marked invisible.
                cityNavBar.setVisibility(View.INVISIBLE);
            }
        }
    }    

    /**
     * Set title bar mode.
     */
    public void setTitleBarState(int mode) {
        // Modes 1 to 3 come from the constants above. Navigation fades the bar in, normal leaves
        // everything as it is, and detail hides the bar at once. Any other value only resets the
        // background to transparent.
        switch (mode) {
            case TITLE_BAR_NAVIGATION_MODE:
                setCityNavShown(View.VISIBLE, true);
                break;
            case TITLE_BAR_NORMAL_MODE:
                break;
            case TITLE_BAR_DETAIL_MODE:
                // Clearing the animation first stops a fade from playing over the instant hide.
                if (cityNavBar != null) cityNavBar.clearAnimation();
                setCityNavVisibility(View.INVISIBLE);
                break;
            default:
                setBackgroundColor(0x00000000);
        }
    }

}
