package com.coloros.weather.ui.widget;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.widget.TextView;

import com.coloros.weather.R;
import com.coloros.weather.util.WeatherIconMapper;

/**
 * A TextView whose text is filled top to bottom with the two colours of its weather style
 * (res/values/arrays_ui.xml gradient_style_colors: one pair per GradientStyle, in enum order).
 */
public class GradientTextView extends TextView {

    /**
     * Order must match gradient_style_colors: style n uses entries 2n and 2n+1. Adding or
     * reordering values without changing the array shifts colours or runs past its end.
     */
    public enum GradientStyle {
        SUNNY, SUNNY_NIGHT, CLOUDY, CLOUDY_NIGHT, OVERCAST, RAIN_MODERATE, RAIN_STORM,
        RAIN_THUNDER, SNOW, SAND_STORM, FOG
    }

    private GradientStyle style = GradientStyle.CLOUDY;

    public GradientTextView(Context context) {
        super(context);
    }

    /** Picks the style for a weather code (WeatherIconMapper.getWeatherType) and repaints. */
    public void setWeatherStyle(int weatherCode, boolean isDay) {
        style = WeatherIconMapper.getWeatherType(weatherCode, isDay);
        // Before layout the height is 0, which applyGradient raises to 1. onSizeChanged redoes it
        // with the real height.
        applyGradient(getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyGradient(h);
    }

    private void applyGradient(int height) {
        int[] colors = getResources().getIntArray(R.array.gradient_style_colors);
        int top = colors[style.ordinal() * 2];
        int bottom = colors[style.ordinal() * 2 + 1];
        // At least 1px, so the gradient's start and end points never coincide.
        getPaint().setShader(new LinearGradient(0, 0, 0, Math.max(1, height), top, bottom,
                Shader.TileMode.CLAMP));
        invalidate();
    }
}
