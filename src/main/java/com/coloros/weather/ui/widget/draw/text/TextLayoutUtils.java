package com.coloros.weather.ui.widget.draw.text;

import android.graphics.Paint;
import android.graphics.Rect;

import com.coloros.weather.helper.WeatherInfoDescriptor;

import java.util.ArrayList;

/**
 * Baselines for the two text lines of a day row (FutureDayView), shared by every row built from
 * one forecast list so that they line up.
 */
public class TextLayoutUtils {

    /** Top padding above the first line, in dp. */
    private static final float TOP_PADDING_DP = 8f;
    /** Gap between the two lines, in dp. */
    private static final float LINE_GAP_DP = 2f;

    /**
     * Returns {first baseline, second baseline} in pixels: the first line sits below the top
     * padding by the font's ascent; the second follows by the tallest date label of the list (its
     * "label&weekday" parts measured with the paint) plus the gap.
     */
    public static float[] computeBaselines(ArrayList<WeatherInfoDescriptor> descriptors, Paint paint, float density) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative, so subtracting it moves the baseline down. With density 3 and ascent
        // -30, this gives 24 + 30 = 54.
        float first = TOP_PADDING_DP * density - metrics.ascent;
        float lineHeight = metrics.descent - metrics.ascent;
        if (descriptors != null) {
            Rect bounds = new Rect();
            for (WeatherInfoDescriptor descriptor : descriptors) {
                if (descriptor == null) {
                    continue;
                }
                // Every entry is measured as the today row would word it.
                for (String part : descriptor.getDateDescription(true).split("&")) {
                    paint.getTextBounds(part, 0, part.length(), bounds);
                    // The line height never falls below the font's own height; only taller glyph
                    // bounds raise it.
                    lineHeight = Math.max(lineHeight, bounds.height());
                }
            }
        }
        return new float[]{first, first + lineHeight + LINE_GAP_DP * density};
    }
}
