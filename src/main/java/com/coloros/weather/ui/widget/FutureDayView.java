/*
 * Holds four strings and an icon resource, set by bindWeather or clearWeather, and draws them in
 * onDraw with one shared Paint. The height and the first text line both derive from the second
 * baseline. That baseline starts from TextLayoutUtils.computeBaselines with no descriptors and can
 * be replaced through setTwoBaseLine so that rows line up. In right-to-left layouts the text
 * alignments and x positions mirror.
 */
package com.coloros.weather.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.coloros.weather.R;
import com.coloros.weather.helper.WeatherInfoDescriptor;
import com.coloros.weather.ui.widget.draw.text.TextLayoutUtils;
import com.coloros.weather.util.WeatherUtils;

/**
 * One day's row, drawn as text: the date label over the weekday at the start, then the weather
 * icon, the weather text and the low/high temperatures at the end. Without a descriptor every
 * part shows "-". The today row (TodayGeneralWeatherView) labels its date "today".
 */
public class FutureDayView extends View {

    private final boolean today;
    private final Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int padding;
    private final int iconSize;
    private boolean showIcon = true;
    /**
     * Baseline of the weekday line in pixels; the date line and the view's height are computed
     * from it.
     */
    private float secondBaseline;
    private String dateText = "-";
    private String weekText = "-";
    private String weatherText = "-";
    private String tempText = "-";
    /**
     * -1 means no icon is drawn.
     */
    private int iconRes = -1;

    public FutureDayView(Context context) {
        this(context, false);
    }

    public FutureDayView(Context context, boolean today) {
        super(context);
        this.today = today;
        drawPaint.setTextSize(getResources().getDimension(R.dimen.TD05));
        drawPaint.setColor(WeatherUtils.getColorCompat(context, R.color.C18));
        padding = getResources().getDimensionPixelSize(R.dimen.M9);
        iconSize = getResources().getDimensionPixelSize(R.dimen.future_day_icon_size);
        // With a null list, this gives first = 8dp - ascent and second = first + (descent -
        // ascent) + 2dp. For example, density 2, ascent -20 and descent 5 give 36 and 65.
        secondBaseline = TextLayoutUtils.computeBaselines(null, drawPaint, getResources().getDisplayMetrics().density)[1];
    }

    public Paint getDrawPaint() {
        return drawPaint;
    }

    public void setTwoBaseLine(int baseline) {
        secondBaseline = baseline;
        // A layout pass is requested because onMeasure derives the height from this baseline.
        requestLayout();
        invalidate();
    }

    /**
     * Changes the colour of every text part at once, since all parts share one Paint.
     */
    public void setTodayGeneralWeatherTextStyle(int color) {
        drawPaint.setColor(color);
        invalidate();
    }

    public void setWeatherIconFlag(boolean show) {
        showIcon = show;
        invalidate();
    }

    public void bindWeather(WeatherInfoDescriptor descriptor) {
        if (descriptor == null || !descriptor.hasInfo()) {
            clearWeather();
            return;
        }
        // Splits "label&weekday"; for example, "Today&Mon" gives "Today" and "Mon". Text without
        // "&" leaves weekText as "", not "-".
        String[] date = descriptor.getDateDescription(today).split("&");
        dateText = date[0];
        weekText = date.length > 1 ? date[1] : "";
        weatherText = descriptor.getWeatherText();
        // Low first: "12 / 20".
        tempText = descriptor.getMinTemperature() + " / " + descriptor.getMaxTemperature();
        iconRes = descriptor.getIconResource();
        updateContentDescription();
        invalidate();
    }

    public void clearWeather() {
        dateText = "-";
        weekText = "-";
        weatherText = "-";
        tempText = "-";
        iconRes = -1;
        updateContentDescription();
        invalidate();
    }

    private void updateContentDescription() {
        setContentDescription(dateText + " " + weekText + " " + weatherText + " " + tempText);
    }

    private float firstBaseline() {
        // One line height plus 2dp above the second baseline. In the example from the constructor,
        // this gives 65 - 25 - 4 = 36, the same first baseline computeBaselines returned.
        return secondBaseline - (drawPaint.getFontMetrics().descent - drawPaint.getFontMetrics().ascent)
                - 2 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the second baseline plus the descent plus half the padding, truncated; for
        // example, 65 + 5 + 16/2 = 78. The width comes from the spec.
        int height = (int) (secondBaseline + drawPaint.getFontMetrics().descent + padding / 2f);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        // Start alignment flips, so the x below is always the text's leading edge.
        drawPaint.setTextAlign(rtl ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float start = rtl ? width - padding : padding;
        canvas.drawText(dateText, start, firstBaseline(), drawPaint);
        canvas.drawText(weekText, start, secondBaseline, drawPaint);

        // The temperature and weather text sit on a baseline midway between the two date lines.
        float middle = (firstBaseline() + secondBaseline) / 2;
        drawPaint.setTextAlign(rtl ? Paint.Align.LEFT : Paint.Align.RIGHT);
        float end = rtl ? padding : width - padding;
        canvas.drawText(tempText, end, middle, drawPaint);
        // The temperature's width plus one padding of gap, used to place the weather text before
        // it.
        float tempWidth = drawPaint.measureText(tempText) + padding;
        // With end alignment, the weather text ends one gap before the temperature begins; in RTL
        // it starts past the temperature instead.
        canvas.drawText(weatherText, rtl ? end + tempWidth : end - tempWidth, middle, drawPaint);

        if (showIcon && iconRes != -1) {
            // The drawable is loaded again on every draw.
            Drawable icon = getContext().getDrawable(iconRes);
            if (icon != null) {
                float textWidth = drawPaint.measureText(weatherText) + padding;
                // The icon sits one more gap before the weather text: to its left in LTR, and to
                // the right of it in RTL.
                int left = (int) (rtl ? end + tempWidth + textWidth : end - tempWidth - textWidth - iconSize);
                // The top sits three quarters of the icon above the text baseline, so a quarter
                // hangs below it; size 40 at middle 50 spans 20 to 60.
                int top = (int) (middle - iconSize * 0.75f);
                icon.setBounds(left, top, left + iconSize, top + iconSize);
                icon.draw(canvas);
            }
        }
    }
}
