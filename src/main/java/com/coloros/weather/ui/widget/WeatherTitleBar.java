/*
 * Title bar that shows the current city name with a page indicator below it, and that builds a
 * weather-tinted city-button drawable. All three constructors run initViews, which adds the
 * city-name TextView and a PageIndicatorView placed BELOW it. The updateNavBar overloads forward
 * page state to the indicator. The two overloads that take a weather code also derive one colour
 * through WeatherIconMapper.getLocationColor and pass it both to the indicator and to
 * tintCityButton. setTitleBarState switches the indicator between faded in and hidden, or resets
 * the background.
 */
package com.coloros.weather.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import color.support.v4.graphics.drawable.DrawableCompat;

import com.coloros.weather.R;
import com.coloros.weather.util.WeatherIconMapper;
import com.coloros.weather.util.WeatherUtils;

import java.util.ArrayList;

public class WeatherTitleBar extends RelativeLayout {
    /**
     * 城市名称 控件
     */
    private TextView cityNameView;
    /**
     * 页签导航控件
     */
    private PageIndicatorView navView;

    /**
     * Created on first use in animateNavVisibility and reused afterwards.
     */
    private Animation showAnimation;
    private Animation hideAnimation;

    public WeatherTitleBar(Context context) {
        super(context);
        initViews(context);
    }

    public WeatherTitleBar(Context context,
            AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public WeatherTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * cityNameView is set in initViews, which every constructor calls, so the check only guards
     * against an unfinished construction.
     */
    public void setCityNameTextClickListener(OnClickListener l) {
        if (cityNameView != null) {
            cityNameView.setOnClickListener(l);
        }
    }

    /**
     * 更新当前城市的name
     *
     * @param city 当前城市
     */
    public void setCurrentCityName(String city) {
        if (cityNameView != null) {
            cityNameView.setText(city);
            // Example: a city "X" gives the description [X, switch-city text]; an empty or null
            // city gives just [switch-city text].
            ArrayList<String> desList = new ArrayList<>();
            if (!TextUtils.isEmpty(city)) {
                desList.add(city);
            }
            desList.add(getResources().getString(R.string.switch_city));
            cityNameView.setContentDescription(desList.toString());
        }
    }

    /**
     * 更新NavBar
     *
     * @param alpha          透明度
     * @param pagePosition   pager的位置
     * @param isUpdateNavBar 是否更新NavBar
     */
    public void updateNavBar(int alpha, int pagePosition, boolean isUpdateNavBar) {
        if (navView != null) {
            navView.setIndicatorFocus(alpha, pagePosition, isUpdateNavBar);
        }
    }

    /**
     * 更新NavBar的颜色，同时更新城市按钮的颜色
     *
     * @param alpha          透明度
     * @param pagePosition   pager的位置
     * @param isUpdateNavBar 是否更新NavBar
     * @param codeType       weather code
     * @param isNightMode    If true means night mode;If false means day mode
     */
    public void updateNavBar(int alpha, int pagePosition,
            boolean isUpdateNavBar, int codeType, boolean isNightMode) {
        // The same colour is used for the indicator and the city button, so the two always match
        // for a given weather code and mode.
        final int searchColor = WeatherIconMapper.getLocationColor(codeType, isNightMode);

        if (navView != null) {
            navView.setIndicatorStateWithColor(alpha, pagePosition, isUpdateNavBar, searchColor);
        }
        applyNavTint(searchColor);
    }

    /**
     * 更新navBar的颜色
     *
     * @param bottomNavColorResId Bottom Nav Color id
     * @param pagePosition        pager的位置
     * @param codeType            weather code
     * @param isNightMode         If true means night mode; If false means day mode
     */
    public void updateNavBar(int bottomNavColorResId, int pagePosition, int codeType, boolean isNightMode) {
        final int searchColor = WeatherIconMapper.getLocationColor(codeType, isNightMode);

        if (navView != null) {
            navView.setIndicatorState(bottomNavColorResId, pagePosition, searchColor);
        }
        applyNavTint(searchColor);
    }

    /**
     * 设置当前TitleBar的状态
     *
     * @param state 状态值
     */
    public void setTitleBarState(int state) {
        // 1 does nothing; 2 fades the indicator in; 3 stops any fade and hides the indicator while
        // it keeps its space; any other value only resets the background to transparent.
        switch (state) {
            case 1:
                break;
            case 2:
                //动画显示nav
                animateNavVisibility(View.VISIBLE, true);
                break;
            case 3:
                // A parent still draws a child that has an animation attached even when it is
                // INVISIBLE, so the animation is cleared before hiding.
                if (navView != null) navView.clearAnimation();
                setCityNavVisibility(View.INVISIBLE);
                break;
            default:
                //背景透明
                setBackgroundColor(Color.TRANSPARENT);
                break;
        }
    }

    private void initViews(Context context) {
        Resources resources = getResources();
        //设置透明背景
        setBackgroundColor(Color.TRANSPARENT);
        //城市名称
        cityNameView = new TextView(context);
        cityNameView.setGravity(Gravity.CENTER_VERTICAL);
        cityNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.TD28));
        float fontScale = getResources().getConfiguration().fontScale;
        WeatherUtils.setScaledTextSize(cityNameView, fontScale, 2);
        Typeface typeFace = WeatherUtils.createTypefaceFromFile("/system/fonts/ColorOSUI-Medium.ttf", true);
        cityNameView.setTypeface(typeFace);
        cityNameView.setTextColor(Color.rgb(0x4d, 0x4d, 0x4d));

        // The id is needed so the indicator can be placed BELOW the city name.
        int cityNameId = TextView.generateViewId();
        cityNameView.setId(cityNameId);
        // The text wraps inside the fixed titleWidth and is cut with an ellipsis after the third
        // line.
        cityNameView.setMaxLines(3);
        cityNameView.setEllipsize(TextUtils.TruncateAt.END);

        int titleWidth = resources.getDimensionPixelSize(R.dimen.weather_title_bar_city_name_width);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(titleWidth,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(resources.getDimensionPixelSize(R.dimen.title_bar_margin_left), 0,
                resources.getDimensionPixelSize(R.dimen.M6), 0);
        cityNameView.setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
        addView(cityNameView, params);

        //PageNavBar
        navView = new PageIndicatorView(context);

        RelativeLayout.LayoutParams modeParams
                = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        modeParams.addRule(RelativeLayout.BELOW, cityNameId);  //放置于nameview的下方
        modeParams.setMargins(
                resources.getDimensionPixelSize(R.dimen.weather_title_nav_bar_margin_left),
                resources.getDimensionPixelSize(R.dimen.M2), 0, 0);

        // 强制切换成LTR
        navView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        // The indicator sits below the name with its own start margin and an M2 top gap.
        addView(navView, modeParams);
    }

    /**
     * 设置NavBar是否可见
     */
    private void setCityNavVisibility(int visibility) {
        if (navView != null) {
            navView.setVisibility(visibility);
        }
    }

    /**
     * Navigation具有渐现或渐隐的动画效果
     * @param visibility 状态
     */
    private void animateNavVisibility(int visibility, boolean animateAlpha) {
        // Returns early when the indicator is already in the requested visibility, so repeated
        // calls with state 2 do not restart the fade.
        if (navView == null || navView.getVisibility() == visibility) {
            return;
        }
        // 渐显或渐隐动画
        if (visibility == View.VISIBLE) {
            if (showAnimation == null) {
                showAnimation = new AlphaAnimation(0, 1);
                showAnimation.setDuration(200);
                showAnimation.setFillAfter(true);
            }
            navView.clearAnimation();
            // The indicator is made VISIBLE before the fade starts so the fade is drawn; fillAfter
            // holds full alpha afterwards.
            navView.setVisibility(View.VISIBLE);
            navView.startAnimation(showAnimation);
        } else {
            if (hideAnimation == null) {
                hideAnimation = new AlphaAnimation(1, 0);
                hideAnimation.setDuration(200);
                hideAnimation.setFillAfter(true);
            }
            navView.clearAnimation();
            // The fade still plays after INVISIBLE because the parent keeps drawing a child while
            // its animation runs, and fillAfter then holds alpha 0.
            navView.startAnimation(hideAnimation);
            navView.setVisibility(View.INVISIBLE);
        }
    }

    private void applyNavTint(int searchColor) {
        tintCityButton(searchColor);
    }

    @TargetApi(23)
    /**
     * set city icon tint
     *
     * @param searchColor color resource of the city icon
     */
    private void tintCityButton(int searchColor) {
        // Resolves the colour from the resource id through getColorCompat, fades the pressed and
        // selected entries by 0x70 of alpha as in AirDetailView.setIconTint, and tints a mutated
        // copy of a new StateListDrawable built from the city_btn image.
        Drawable originalDrawable = mContext.getDrawable(R.drawable.city_btn);
        int color = WeatherUtils.getColorCompat(mContext, searchColor);
        // 点击态和选中态降低透明度
        int[] colorValues = new int[] { color, color, color };
        colorValues[0] = colorValues[0] - 0x70000000;
        colorValues[1] = colorValues[0];
        int[][] state = new int[][] { { android.R.attr.state_pressed }, { android.R.attr.state_selected }, new int[] {} };
        ColorStateList colorStateList = new ColorStateList(state, colorValues);

        // 新建selector，重新构建
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(state[0], originalDrawable);
        stateDrawable.addState(state[1], originalDrawable);
        stateDrawable.addState(state[2], originalDrawable);
        Drawable.ConstantState constantState = stateDrawable.getConstantState();

        Drawable d = DrawableCompat.wrap(constantState == null ? stateDrawable : constantState.newDrawable()).mutate();
        DrawableCompat.setTintList(d, colorStateList);
    }
}
