/*
 * Draws a strip of hourly forecast columns, each with a time label at the top and a weather icon
 * over a temperature or sunrise/sunset caption near the bottom. setData copies the hourly list
 * from the first descriptor and merges sunrise, sunset and current-time marker entries into it in
 * time order. It then caps the column count and measures the widest time label. onMeasure sizes
 * the view to one slot per column from currentIndex onward, and onDraw walks the same range,
 * positioning each column through getItemX. The dataSet, currentIndex, nowTimeMillis and the
 * sunrise/sunset fields are shared by all these steps, and right-to-left layouts mirror the column
 * positions so the earliest hour sits on the right.
 */
package com.coloros.weather.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.SparseArray;
import android.view.View;

import com.coloros.weather.R;
import com.coloros.weather.forecast.WeatherList;
import com.coloros.weather.helper.WeatherInfoDescriptor;
import com.coloros.weather.util.DateUtils2;
import com.coloros.weather.util.WeatherIconIds;
import com.coloros.weather.util.WeatherIconMapper;
import com.coloros.weather.util.WeatherUtils;
import com.coloros.weather.exp.ExpFeatureUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class IntradayTempView extends View {
    /**
     * Pixel width of one column, recomputed in every onMeasure and read by getItemX while drawing.
     */
    private int itemWidth = 0;
    /**
     * Column width in dp; initResources widens it for 12-hour clocks and multiplies it by the font
     * scale before onMeasure converts it to pixels.
     */
    private float itemWidthDp = 58.9f;
    private float iconOffsetY = 27;
    /**
     * Number of columns laid out and drawn, never above 27; it also sets how many placeholder
     * entries fillPlaceholders creates.
     */
    private int hourCount = 27;
    private int textPadding = 27;
    private float textHeight;

    private int lineColor;
    private int strokeWidth;
    private int textSize;
    private int labelTextSize;
    private int horizontalOffset;
    /**
     * -1 means the label width has not been measured yet; computeMaxLabelWidth only runs while it
     * is -1, so the first data set fixes it for the life of the view.
     */
    private int maxLabelWidth = -1;

    private Paint linePaint;
    private Paint textPaint;

    private WeatherList dataSet;
    private float utcOffset = 0;
    /**
     * Index of the current-hour entry; columns before it are neither measured nor drawn, and a
     * negative value hides the view on the next draw.
     */
    private int currentIndex = 0;
    private float density = 0;
    private int viewHeight;

    private boolean isCelsius = true;
    private String sunriseText;
    private String sunsetText;
    private String nowText;
    private boolean isRtl;

    /**
     * Marker times in epoch milliseconds, set by layoutDayMarkers; the four sun times also decide
     * whether an hour uses the day or night icon.
     */
    private long sunriseMillis;
    private long sunsetMillis;
    private long nowTimeMillis;
    private long nextSunriseMillis;
    private long nextSunsetMillis;

    /**
     * Icon bitmaps keyed by the day/night condition code, filled lazily by drawWeatherIcon.
     */
    private SparseArray<Bitmap> iconCache;

    public IntradayTempView(Context context) {
        super(context);
        // initResources must run first because initPaints reads strokeWidth and textSize from it.
        initResources();
        initPaints();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In right-to-left layouts the parent is scrolled to its right end so the earliest hour,
        // drawn rightmost, is in view.
        if (isRtl) {
            ((View) getParent()).scrollTo(getWidth(), 0);
        }

        int minHour = currentIndex > 0 ? currentIndex : 0;
        itemWidth = (int) (itemWidthDp * density);
        // The slot is never narrower than the widest measured label, which computeMaxLabelWidth
        // has already padded with 3dp.
        itemWidth = itemWidth > maxLabelWidth ? itemWidth : maxLabelWidth;
        // Only columns from currentIndex onward take space. For example, 58.9dp at density 3 gives
        // 176px; if the widest label is 200px the slot becomes 200, and with 27 columns and
        // currentIndex 3 the width is 24 × 200 = 4800px.
        int measureWidth = itemWidth * (hourCount - minHour);
        setMeasuredDimension(measureWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dataSet != null) {
            // drawHour appends one description per column, so the text is cleared here and rebuilt
            // on every draw.
            setContentDescription(null);
            drawHours(canvas, dataSet);
        }
    }

    public void setData(ArrayList<WeatherInfoDescriptor> descriptors) {
        setVisibility(View.VISIBLE);
        if (descriptors != null && descriptors.size() > 0) {
            WeatherInfoDescriptor descriptor = descriptors.get(0);
            isCelsius = descriptor.isCelsius();
            WeatherList weatherList = descriptor.getHoursTemp();
            if (weatherList != null) {
                currentIndex = weatherList.selectedIndex;
                // The item list is cloned so inserting marker entries does not change the caller's
                // list; the clone is shallow and the Entry objects are shared.
                dataSet = new WeatherList((ArrayList<WeatherList.Entry>) weatherList.items.clone());
                // Marker insertion can replace currentIndex with the position of the inserted
                // current-time entry, and it must happen before the count is taken so the markers
                // are included.
                layoutDayMarkers(descriptors);
                hourCount = dataSet.items.size();
                if (hourCount > 27) {
                    hourCount = 27;
                }
                requestLayout();
                invalidate();
            } else {
                dataSet = null;
                fillPlaceholders();
            }
        } else {
            fillPlaceholders();
        }
        // Runs on every path, including placeholders, but it does nothing once a width has been
        // stored.
        computeMaxLabelWidth();
    }

    public void fillPlaceholders() {
        long currentTime;
        dataSet = new WeatherList();
        currentTime = System.currentTimeMillis();
        for (int i = 0; i < hourCount; i++) {
            dataSet.addItem(currentTime + "", Integer.MAX_VALUE + "", "0", "0");
            currentTime += 3600000L;
        }
        invalidate();
    }

    public int getCurrentHourShowHorizontalIndex() {
        return 0;
    }

    /**
     * Finds the widest time label over the drawn range by choosing the text the same way
     * drawTimeText does. The loop stops before the last entry. The result is rounded down to whole
     * pixels and then widened by 3dp, so a widest label of 120px at density 3 gives 129.
     */
    private void computeMaxLabelWidth() {
        if (dataSet == null || maxLabelWidth != -1) {
            return;
        }
        int minHour = currentIndex > 0 ? currentIndex : 0;
        int maxHour = dataSet.items.size();
        int condition;
        String hour = "";
        long hourValue;
        for (int i = minHour; i < maxHour - 1; i++) {
            hourValue = Long.parseLong(dataSet.getTime(i));
            condition = dataSet.getWeatherType(i);
            // 44 and 45 mark the sunrise and sunset entries
            if (condition == 44 || condition == 45) {
                hour = DateUtils2.formatTimeOfDay(getContext(), hourValue, utcOffset);
            } else {
                if (hourValue == nowTimeMillis) {
                    hour = nowText;
                } else {
                    hour = DateUtils2.formatHourWithUnit(getContext(), hourValue, utcOffset);
                }
            }
            float textValWidth = textPaint.measureText(hour);
            if (textValWidth > maxLabelWidth) {
                maxLabelWidth = (int) (textValWidth);
            }
        }
        maxLabelWidth = (int) (maxLabelWidth + 3.0f * density);
    }

    private void initResources() {
        Resources resources = getResources();
        density = resources.getDisplayMetrics().density;
        Context context = getContext();
        lineColor = WeatherUtils.getColorCompat(context, R.color.ninety_percent_white);
        strokeWidth = (int) resources.getDimension(R.dimen.temp_paint_stroke_width);
        textSize = (int) resources.getDimension(R.dimen.TD05);
        labelTextSize = (int) resources.getDimension(R.dimen.TD05);
        horizontalOffset = resources.getDimensionPixelSize(R.dimen.M9);
        iconOffsetY = resources.getDimensionPixelSize(R.dimen.intraday_temp_layout_weatheriocn_height);
        textPadding = resources.getDimensionPixelSize(R.dimen.intraday_temp_layout_hourText_padding);
        sunriseText = resources.getString(R.string.sunrise);
        sunsetText = resources.getString(R.string.sunset);
        nowText = resources.getString(R.string.now_time);
        viewHeight = resources.getDimensionPixelSize(R.dimen.intraday_temp_layout_height);
        // 12-hour time labels carry an AM/PM part, so the column is widened from 58.9dp to 75.5dp.
        if (!DateFormat.is24HourFormat(context)) {
            itemWidthDp = 75.5f;
        }
        // Multiplying by fontScale keeps the slots in step with the text; at a scale of 1.15,
        // 58.9dp becomes about 67.7dp.
        itemWidthDp = itemWidthDp * getResources().getConfiguration().fontScale;
        isRtl = ExpFeatureUtils.isLanguageType(mContext);
    }

    private void initPaints() {
        // lines
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(strokeWidth);

        // values
        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(WeatherUtils.getColorCompat(mContext, R.color.C18));
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The text size is scaled by the system font scale through a helper before the height
        // below is measured, so textHeight matches the scaled text.
        WeatherUtils.setScaledPaintTextSize(textPaint, getResources().getConfiguration().fontScale, 2);
        // With bounds measuring on, this is the font line height ceil(descent − ascent) + 2 rather
        // than the glyph bounds of "5"; drawTimeText uses half of it to move the time labels down.
        textHeight = measureTextHeight(textPaint, "5", true)[0];
    }

    /**
     * Draws the columns from currentIndex up to the smaller of the list size and hourCount. The
     * last column is drawn after the loop so the loop range stays at count − 1.
     */
    private void drawHours(Canvas canvas, WeatherList weatherList) {
        int minHour = currentIndex > 0 ? currentIndex : 0;
        int textColor = WeatherUtils.getColorCompat(mContext, R.color.C18);
        if (currentIndex < 0) {
            setVisibility(View.GONE);
        } else {
            int count = weatherList.items.size();
            count = count > hourCount ? hourCount : count;
            // Positions in left-to-right layouts run 0, 1, 2 from minHour onward. In right-to-left
            // layouts they are mirrored as count − 1 − i, so with count 10 and minHour 2, index 2
            // goes to position 7 and the last index goes to position 0.
            for (int i = minHour; i < count - 1; i++) {
                // Columns before the current index get half alpha (127 of 255) on the line paint,
                // which is also the paint used to draw the icon bitmaps.
                if (i < currentIndex) {
                    linePaint.setColor(lineColor);
                    linePaint.setAlpha(127);
                } else {
                    linePaint.setColor(lineColor);
                    linePaint.setAlpha(255);
                }
                if (isRtl) {
                    drawHour(canvas, weatherList, i, count - 1 - i, textColor);
                } else {
                    drawHour(canvas, weatherList, i, i - minHour, textColor);
                }
            }
            //  draw last point
            if (isRtl) {
                drawHour(canvas, weatherList, count - 1, 0, textColor);
            } else {
                drawHour(canvas, weatherList, count - 1, count - 1 - minHour, textColor);
            }
        }
    }

    /**
     * Draws the time label, icon and temperature for one entry at the given slot, then appends the
     * spoken time, the localized condition name and the temperature text to the view's content
     * description.
     */
    private void drawHour(Canvas canvas, WeatherList weatherList, int index, int position, int textColor) {
        long hourValue = Long.parseLong(weatherList.getTime(index));
        // The entry's time is checked against both today's and the next day's sun window, and the
        // result picks the day or night variant of the condition code for the icon and the name.
        boolean isDaytime = DateUtils2.isInDailyWindow(getContext(), hourValue, sunriseMillis, sunsetMillis, nextSunriseMillis, nextSunsetMillis);
        int conditionDay = WeatherIconMapper.toDayCode(weatherList.getWeatherType(index), isDaytime);
        // The returned string is the spoken form of the time, which can differ from the label
        // drawn on screen.
        String timeText = drawTimeText(canvas, hourValue, position, textColor, conditionDay);
        String hourText = drawHourText(canvas, conditionDay, weatherList.getTemperature(index), position, textColor);
        CharSequence previousDes = getContentDescription();
        if (TextUtils.isEmpty(previousDes)) {
            setContentDescription(timeText + " " + dataSet.getLocaleName(mContext, conditionDay) + " " + hourText);
        } else {
            setContentDescription(previousDes + " " + timeText + " " + dataSet.getLocaleName(mContext, conditionDay) + " " + hourText);
        }
    }

    private String drawHourText(Canvas canvas, int condition, int temperature, int position, int textColor) {
        if (canvas == null) {
            return "";
        }
        StringBuilder content = new StringBuilder();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        WeatherUtils.setScaledPaintTextSize(textPaint, getResources().getConfiguration().fontScale, 2);
        float xVal = getItemX(position);
        // The temperature baseline sits textPadding above the view's bottom edge; the icon is
        // placed relative to this baseline.
        float yVal = (float) getBottom() - textPadding;
        // -10000 marks a sunrise or sunset entry without a temperature
        if (temperature == -10000) {
            if (condition == 44) {
                content.append(sunriseText);
            } else {
                content.append(sunsetText);
            }
        } else {
            content.append(formatTempWithUnit(temperature));
        }
        String text = content.toString();
        canvas.drawText(text, xVal, yVal, textPaint);
        // A cached bitmap is drawn directly; on a miss, drawWeatherIcon loads the icon, draws it
        // and stores it for later columns.
        if (iconCache != null) {
            Bitmap bmp = iconCache.get(condition);
            if (bmp != null) {
                // The bitmap is centred horizontally on the column and vertically on a point
                // iconOffsetY above the text baseline.
                canvas.drawBitmap(bmp, xVal - bmp.getWidth() / 2f, yVal - bmp.getHeight() / 2f - iconOffsetY, linePaint);
            } else {
                drawWeatherIcon(canvas, condition, xVal, yVal);
            }
        } else {
            drawWeatherIcon(canvas, condition, xVal, yVal);
        }
        return text;
    }

    private String formatTempWithUnit(int temp) {
        String signalUnit = isCelsius ? getContext().getString(R.string.centigrade) : getContext().getString(R.string.fsignal);
        // The left-to-right mark keeps a negative number and its unit in order inside
        // right-to-left text.
        return formatTempValue(temp) + "\u200e" + signalUnit;
    }

    private String formatTempValue(int temp) {
        // The int extremes serve as "no value" markers and are shown as --.
        return temp < Integer.MAX_VALUE && temp > Integer.MIN_VALUE ?
                String.valueOf(temp) : "--";
    }

    private void drawWeatherIcon(Canvas canvas, int condition, float xVal, float yVal) {
        // The condition code indexes the icon table directly, and -1 in the table means no icon is
        // drawn for that code.
        int iconRes = WeatherIconIds.moonPhaseIcons[condition];
        if (iconRes != -1) {
            Bitmap weatherBitmap = ((BitmapDrawable) getContext().getDrawable(iconRes)).getBitmap();
            if (weatherBitmap != null) {
                canvas.drawBitmap(weatherBitmap, xVal - weatherBitmap.getWidth() / 2f, yVal - weatherBitmap.getHeight() / 2f - iconOffsetY, linePaint);
            }
            if (iconCache == null) {
                iconCache = new SparseArray<>();
            }
            // The entry is stored even when the bitmap is null; a null entry simply misses again
            // on the next lookup.
            iconCache.put(condition, weatherBitmap);
        }
    }

    /**
     * Draws the label at the top of a column and returns its spoken form. Sunrise and sunset
     * entries show their exact time of day. Other entries show the "now" text when their time is
     * exactly nowTimeMillis, which is true only for the inserted current-time entry, and otherwise
     * show the hour.
     */
    private String drawTimeText(Canvas canvas, long time, int position, int textColor, int conditionDay) {
        if (canvas == null) {
            return "";
        }
        textPaint.setColor(textColor);
        textPaint.setTextSize(labelTextSize);
        textPaint.setStrokeWidth(labelTextSize);
        textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        WeatherUtils.setScaledPaintTextSize(textPaint, getResources().getConfiguration().fontScale, 2);
        float xValue = getItemX(position);
        float yValue = getTop() + textPadding;
        // drawText takes a baseline, so adding half the line height moves the label down into the
        // top padding band.
        yValue += textHeight / 2f;
        String timeText;
        String description;
        if (conditionDay == 44 || conditionDay == 45) {
            timeText = DateUtils2.formatTimeOfDay(getContext(), time, utcOffset);
            description = timeText;
            canvas.drawText(timeText, xValue, yValue, textPaint);
        } else {
            timeText = time == nowTimeMillis ? nowText : DateUtils2.formatHourWithUnit(getContext(), time, utcOffset);
            description = DateUtils2.formatShortHourWithUnit(getContext(), time, utcOffset);
            canvas.drawText(timeText, xValue, yValue, textPaint);
        }
        return description;
    }

    /**
     * Returns an array whose first slot is either the text's bounds height or the font line
     * height, depending on the flag; the second slot is never written and stays 0.
     */
    private float[] measureTextHeight(Paint titlePaint, String text, boolean isBoundsMeasure) {
        Paint.FontMetrics fontMetrics = titlePaint.getFontMetrics();
        float fontHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent) + 2;
        float[] rst = new float[2];
        Rect rect = new Rect();
        titlePaint.getTextBounds(text, 0, text.length(), rect);
        rst[0] = rect.height();
        if (isBoundsMeasure) {
            rst[0] = fontHeight;
        }
        return rst;
    }

    private int getItemX(int position) {
        // Text is drawn centre-aligned, so the column's anchor is a quarter of a slot into it.
        // With an offset of 24px, a slot width of 200 and position 2, the result is 24 + 400 + 50
        // = 474.
        return horizontalOffset + itemWidth * position + itemWidth / 4;
    }

    // Inserts sunrise, sunset and current-time markers into the hourly list
    private void layoutDayMarkers(ArrayList<WeatherInfoDescriptor> descriptors) {
        int size = descriptors.size();
        WeatherInfoDescriptor weatherInfoDescriptor = descriptors.get(0);
        // Without a sunrise time no marker is inserted, and utcOffset and the sun fields keep
        // their previous values.
        if (WeatherUtils.isNoneOrEmpty(weatherInfoDescriptor.getSunriseTime())) {
            return;
        }
        utcOffset = weatherInfoDescriptor.getTimeZoneOffset();
        sunriseMillis = Long.parseLong(weatherInfoDescriptor.getSunriseTime());
        WeatherList.Entry sunriseEntry = new WeatherList.Entry(sunriseMillis + "", "-10000", "44", "-1");
        sunsetMillis = Long.parseLong(weatherInfoDescriptor.getSunsetTime());
        WeatherList.Entry sunsetEntry = new WeatherList.Entry(sunsetMillis + "", "-10000", "45", "-1");
        if (size >= 2) {
            WeatherInfoDescriptor nextDayDescriptor = descriptors.get(1);
            nextSunriseMillis = Long.parseLong(nextDayDescriptor.getSunriseTime());
            nextSunsetMillis = Long.parseLong(nextDayDescriptor.getSunsetTime());
        } else {
            // With only one descriptor, the next day's sun times are assumed to fall exactly 24
            // hours later.
            nextSunriseMillis = sunriseMillis + 86400000L;
            nextSunsetMillis = sunsetMillis + 86400000L;
        }
        WeatherList.Entry nextSunriseEntry = new WeatherList.Entry(nextSunriseMillis + "", "-10000", "44", "-1");
        WeatherList.Entry nextSunsetEntry = new WeatherList.Entry(nextSunsetMillis + "", "-10000", "45", "-1");

        long firstItemTime = Long.parseLong(dataSet.getTime(0));
        nowTimeMillis = System.currentTimeMillis();
        // The current-time entry carries the descriptor's rounded temperature and weather id, so
        // it draws like a normal hour labelled "now".
        WeatherList.Entry nowEntry = new WeatherList.Entry(nowTimeMillis + "", weatherInfoDescriptor.getRoundedTemperature() + "", weatherInfoDescriptor.getWeatherId() + "", "-1");

        float sunsetIndex;
        float nextSunriseIndex;
        float nowIndex;
        long itemTime;
        int itemsSize;
        HashMap<Float, WeatherList.Entry> markerMap;
        float nowTimeInsertIndex;
        // The first hourly item falls between today's sunrise and sunset, so the markers are
        // today's sunset, the next sunrise and now. The other two branches handle a first item
        // after sunset and a first item at or before sunrise.
        if (sunriseMillis < firstItemTime && sunsetMillis > firstItemTime) {
            itemsSize = dataSet.items.size();
            nextSunriseIndex = -1;
            nowIndex = -1;
            sunsetIndex = -1;
            for (int i = 0; i < itemsSize; i++) {
                itemTime = Long.parseLong(dataSet.getTime(i));
                // Each index is the first item later than its marker time and stays -1 if none is.
                if (sunsetIndex == -1 && sunsetMillis < itemTime) {
                    sunsetIndex = i;
                }
                if (nextSunriseIndex == -1 && nextSunriseMillis < itemTime) {
                    nextSunriseIndex = i;
                }
                if (nowIndex == -1 && nowTimeMillis < itemTime) {
                    nowIndex = i;
                }
            }
            nowTimeInsertIndex = nowIndex;
            // Two markers that land before the same item need different keys, and the later one
            // must sort after the earlier one. Adding 0.1 to the later marker does this: if sunset
            // and now both map to 5 and sunset is earlier, now becomes 5.1 and is inserted after
            // sunset.
            if (nowTimeInsertIndex == sunsetIndex) {
                if (sunsetMillis < nowTimeMillis) {
                    nowTimeInsertIndex += 0.1;
                } else {
                    sunsetIndex += 0.1;
                }
            }
            if (nowTimeInsertIndex == nextSunriseIndex) {
                if (nextSunriseMillis < nowTimeMillis) {
                    nowTimeInsertIndex += 0.1;
                } else {
                    nextSunriseIndex += 0.1;
                }
            }
            // A next sunrise later than every item is placed at the list size, which appends it at
            // the end.
            if (nextSunriseIndex == -1) {
                nextSunriseIndex = dataSet.items.size();
            }
            markerMap = new HashMap<>(3);
            markerMap.put(sunsetIndex, sunsetEntry);
            markerMap.put(nextSunriseIndex, nextSunriseEntry);
            markerMap.put(nowTimeInsertIndex, nowEntry);
            insertMarkers(nowEntry, nowTimeInsertIndex, markerMap);
        } else if (sunsetMillis < firstItemTime) {
            itemsSize = dataSet.items.size();
            nextSunriseIndex = -1;
            nowIndex = -1;
            float nextSunsetIndex = -1;
            for (int i = 0; i < itemsSize; i++) {
                itemTime = Long.parseLong(dataSet.getTime(i));
                if (nextSunriseIndex == -1 && nextSunriseMillis < itemTime) {
                    nextSunriseIndex = i;
                }
                if (nextSunsetIndex == -1 && nextSunsetMillis < itemTime) {
                    nextSunsetIndex = i;
                }
                if (nowIndex == -1 && nowTimeMillis < itemTime) {
                    nowIndex = i;
                }
            }
            nowTimeInsertIndex = nowIndex;
            if (nowTimeInsertIndex == nextSunriseIndex) {
                if (nextSunriseMillis < nowTimeMillis) {
                    nowTimeInsertIndex += 0.1;
                } else {
                    nextSunriseIndex += 0.1;
                }
            }
            if (nowTimeInsertIndex == nextSunsetIndex) {
                if (nextSunsetMillis < nowTimeMillis) {
                    nowTimeInsertIndex += 0.1;
                } else {
                    nextSunsetIndex += 0.1;
                }
            }
            // As above, a next sunset later than every item is appended at the end.
            if (nextSunsetIndex == -1) {
                nextSunsetIndex = dataSet.items.size();
            }
            markerMap = new HashMap<>(3);
            markerMap.put(nextSunriseIndex, nextSunriseEntry);
            markerMap.put(nextSunsetIndex, nextSunsetEntry);
            markerMap.put(nowTimeInsertIndex, nowEntry);
            insertMarkers(nowEntry, nowTimeInsertIndex, markerMap);
        } else {
            itemsSize = dataSet.items.size();
            float sunriseIndex = -1;
            nowIndex = -1;
            sunsetIndex = -1;
            for (int i = 0; i < itemsSize; i++) {
                itemTime = Long.parseLong(dataSet.getTime(i));
                if (sunriseIndex == -1 && sunriseMillis < itemTime) {
                    sunriseIndex = i;
                }
                if (sunsetIndex == -1 && sunsetMillis < itemTime) {
                    sunsetIndex = i;
                }
                if (nowIndex == -1 && nowTimeMillis < itemTime) {
                    nowIndex = i;
                }
            }
            nowTimeInsertIndex = nowIndex;
            if (nowTimeInsertIndex == sunriseIndex) {
                if (sunriseMillis < nowTimeMillis) {
                    nowTimeInsertIndex += 0.1;
                } else {
                    sunriseIndex += 0.1;
                }
            }
            if (nowTimeInsertIndex == sunsetIndex) {
                if (sunsetMillis < nowTimeMillis) {
                    nowTimeInsertIndex += 0.1;
                } else {
                    sunsetIndex += 0.1;
                }
            }
            markerMap = new HashMap<>(3);
            markerMap.put(sunriseIndex, sunriseEntry);
            markerMap.put(sunsetIndex, sunsetEntry);
            markerMap.put(nowTimeInsertIndex, nowEntry);
            insertMarkers(nowEntry, nowTimeInsertIndex, markerMap);
        }
    }

    // Inserts from the highest index down so lower indexes stay valid
    private void insertMarkers(WeatherList.Entry nowEntry, float nowIndex, HashMap<Float, WeatherList.Entry> markers) {
        // Float keys sort in ascending order. Each marker is inserted at the integer part of its
        // key, so 5 and 5.1 both insert before item 5, and because the higher key is inserted
        // first it ends up after the lower one.
        Object[] indexArray = markers.keySet().toArray();
        Arrays.sort(indexArray);
        int pointIndex;
        for (int i = indexArray.length - 1; i > -1; i--) {
            pointIndex = ((Float) indexArray[i]).intValue();
            dataSet.insertItem(pointIndex, markers.get(indexArray[i]));
            if (markers.get(indexArray[i]).equals(nowEntry)) {
                // i is the rank of the now marker among the sorted keys, and every marker with a
                // lower key is inserted after it at a lower position, pushing it right by one
                // each. With keys 3, 5.1 and 8 and now at 5.1, it ends at index 5 + 1 = 6.
                currentIndex = (int) nowIndex + i;
            }
        }
    }
}
