/*
 * Title-bar layout that holds a city-manager image button at the start edge and a page indicator
 * centred in the middle. The update methods take a theme and a day flag, look up a colour with
 * WeatherIconMapper, pass it to the indicator and re-tint the button through applyTint and
 * tintButton. animateVisibility and setTitleBarState fade or hide only the indicator and leave the
 * button shown. Every constructor runs init, so both children exist once construction returns.
 */
package com.coloros.weather.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import color.support.v4.graphics.drawable.DrawableCompat;

import com.coloros.weather.R;
import com.coloros.weather.util.WeatherIconMapper;
import com.coloros.weather.util.WeatherUtils;

public class CityManagerButton extends RelativeLayout {
    private ImageButton button;
    private PageIndicatorView cityNav;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    public CityManagerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
   }

    public CityManagerButton(Context context) {
        super(context);
        init(context);
    }

    public CityManagerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context){
        Resources resources = getResources();
        button = new ImageButton(context);
        button.setImageResource(R.drawable.city_btn);
        // The button is as wide as dimension TF22 and fills the layout's height; CENTER_INSIDE
        // shrinks the image to fit but never enlarges it.
        RelativeLayout.LayoutParams cityBtnLayoutParams = new RelativeLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.TF22), LayoutParams.MATCH_PARENT);
        cityBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        cityBtnLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        button.setContentDescription(getResources().getString(R.string.city_manager_title));
        // With a null background only the tinted image shows, with no default button frame.
        button.setBackground(null);
        addView(button,cityBtnLayoutParams);
        // The indicator is created and added as a child centred in this layout.
        cityNav = new PageIndicatorView(context);
        RelativeLayout.LayoutParams navLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        navLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        addView(cityNav,navLayoutParams);
    }

    /**
     * Clicks are delivered to the inner button, not to this layout.
     */
    public void setCityManagerBtnClickListener(OnClickListener onClickListener){
        if(null != button)
            button.setOnClickListener(onClickListener);
    }

    /**
     * update nav indicator state and tint the button with the theme color
     */
    public void updateNav(int offset, int maxient, int theme, boolean isDay) {
        // updateNav and updateNavWithFirst differ only in which indicator method receives the
        // colour.
        int color = WeatherIconMapper.getLocationColor(theme, isDay);
        if(cityNav != null){
            cityNav.setIndicatorState(offset, maxient, color);
        }
        applyTint(color);
    }

    /**
     * update nav indicator state and tint the button with the theme color
     */
    public void updateNavWithFirst(int offset, int maxient, boolean isFirst, int theme, boolean isDay) {
        int color = WeatherIconMapper.getLocationColor(theme, isDay);
        if(cityNav != null){
            cityNav.setIndicatorStateWithColor(offset, maxient, isFirst, color);
        }
        applyTint(color);
    }


    /**
     * update nav indicator focus
     */
    public void updateNavFocus(int offset, int maxient, boolean isFirst) {
        // Only the indicator's focus changes; unlike the two update methods, the button tint stays
        // as it is.
        if(cityNav != null){
            cityNav.setIndicatorFocus(offset, maxient, isFirst);
        }
    }

    public void setCityNavVisibility(int visibility){
        if(cityNav != null){
            cityNav.setVisibility(visibility);
        }
    }

    /**
     * The value is handed straight to tintButton, which resolves it with
     * WeatherUtils.getColorCompat.
     */
    public void applyTint(int theme){
        tintButton(button, theme);
    }

    /**
     * Does nothing when the indicator already has the requested visibility, so repeated calls do
     * not restart a fade. Both animations are created on first use and then reused. Each runs 200
     * ms, and fillAfter keeps its end alpha. Any running animation is cleared before a new one
     * starts.
     */
    public void animateVisibility(int visibility,boolean enabled){
        if(cityNav != null && cityNav.getVisibility() != visibility) {
            if(visibility == VISIBLE) {
                if(fadeInAnimation == null) {
                    fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                    fadeInAnimation.setDuration(200);
                    fadeInAnimation.setFillAfter(true);
                }
                cityNav.clearAnimation();
                // The indicator is made visible before the fade starts so that the fade-in can be
                // drawn.
                cityNav.setVisibility(visibility);
                cityNav.startAnimation(fadeInAnimation);

            } else {
                if(fadeOutAnimation == null) {
                    fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
                    fadeOutAnimation.setDuration(200);
                    fadeOutAnimation.setFillAfter(true);
                }
                cityNav.clearAnimation();
                cityNav.startAnimation(fadeOutAnimation);
                cityNav.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * State 1 changes nothing, 2 fades the indicator in, 3 hides it at once without a fade, and
     * any other value only sets this layout's background to transparent.
     */
    public void setTitleBarState(int state) {
        switch (state) {
            case 1:
                break;
            case 2:
                animateVisibility(VISIBLE,true);
                break;
            case 3:
                cityNav.clearAnimation();
                setCityNavVisibility(INVISIBLE);
                break;
            default:
                setBackgroundColor(Color.TRANSPARENT);
                break;
        }

    }


    /**
     * Builds a fresh drawable from R.drawable.city_btn and tints it per state, then sets it on
     * this view's own button field.
     */
    public void tintButton(ImageButton button , int themeColor) {
        Drawable drawable = mContext.getDrawable(R.drawable.city_btn);
        int color = WeatherUtils.getColorCompat(mContext, themeColor);
        // pressed and selected states get a lower alpha
        int[] colors = new int[]{color, color, color};
        // Subtracting 0x70000000 lowers only the alpha byte, so an opaque colour's alpha 0xFF
        // becomes 0x8F. This holds only when alpha is at least 0x70; a smaller alpha wraps around.
        colors[0] = colors[0] - 0x70000000;
        colors[1] = colors[0];
        // ColorStateList takes the first matching state set, so the empty set must come last as
        // the fallback; pressed and selected get the dimmed colour.
        int[][] states = new int[3][];
        states[0] = new int[]{android.R.attr.state_pressed};
        states[1] = new int[]{android.R.attr.state_selected};
        states[2] = new int[]{};
        ColorStateList clist = new ColorStateList(states,colors);
        StateListDrawable slDrawable = new StateListDrawable();
        slDrawable.addState(states[0], drawable);
        slDrawable.addState(states[1], drawable);
        slDrawable.addState(states[2], drawable);

        // A new drawable from the constant state, wrapped and then mutated, gets its own state, so
        // the tint list does not spread to other drawables loaded from the same resource.
        Drawable.ConstantState state =  slDrawable.getConstantState();
        if(state != null) {
            drawable = state.newDrawable();
        } else {
            drawable = slDrawable;
        }
        drawable= DrawableCompat.wrap(drawable);
        drawable = drawable.mutate();
        DrawableCompat.setTintList(drawable, clist);
        this.button.setImageDrawable(drawable);
    }
}
