/*
 * Builds three horizontal rows of two equal-weight TextViews and keeps them in a six-slot array in
 * reading order. setWeatherInfo and resetViews both pass through setTexts, which fills the slots
 * and sets the whole grid as one content description. A null descriptor resets every cell to "-".
 */
package com.coloros.weather.ui.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coloros.weather.R;
import com.coloros.weather.helper.WeatherInfoDescriptor;
import com.coloros.weather.util.WeatherUtils;

import java.util.ArrayList;

/**
 * Today's details in two columns: humidity and wind, UV and pressure, visibility and real feel,
 * as the descriptor words them ("-" when unknown).
 */
public class WeatherDetailsLayout extends LinearLayout {

    private final TextView[] items = new TextView[6];

    public WeatherDetailsLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.M9);
        setPadding(padding, padding, padding, padding);
        for (int row = 0; row < 3; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int column = 0; column < 2; column++) {
                TextView item = new TextView(context);
                item.setTextColor(WeatherUtils.getColorCompat(context, R.color.C19));
                item.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TD05));
                item.setPadding(0, padding / 2, 0, padding / 2);
                // Slot index is row * 2 + column, so row 1, column 0 is slot 2 (UV), matching the
                // argument order of setTexts.
                items[row * 2 + column] = item;
                line.addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
            addView(line);
        }
        // Fills every cell with "-", so the grid shows dashes before the first bind.
        resetViews();
    }

    public void setWeatherInfo(WeatherInfoDescriptor descriptor) {
        if (descriptor == null) {
            resetViews();
            return;
        }
        setTexts(descriptor.getHumidity(), descriptor.getWindDescription(),
                descriptor.getUvDescription(), descriptor.getPressureDescription(),
                descriptor.getVisibilityDescription(), descriptor.getRealFeelDescription());
    }

    public void resetViews() {
        setTexts("-", "-", "-", "-", "-", "-");
    }

    /**
     * Expects at least six texts, in slot order; fewer would throw ArrayIndexOutOfBoundsException.
     */
    private void setTexts(String... texts) {
        ArrayList<CharSequence> spoken = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            items[i].setText(texts[i]);
            // The cells are hidden from accessibility so that the layout's combined description is
            // read once, not each cell again.
            items[i].setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            spoken.add(texts[i]);
        }
        // ArrayList.toString gives bracketed, comma-separated text, for example "[-, -, -, -, -,
        // -]" after a reset.
        setContentDescription(spoken.toString());
    }
}
