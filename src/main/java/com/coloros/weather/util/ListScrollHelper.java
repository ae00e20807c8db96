package com.coloros.weather.util;

import android.view.View;
import android.widget.ListView;

/**
 * Redraws the rows of a list (after a theme change) while keeping it scrolled where it was.
 */
public class ListScrollHelper {
    private final ListView listView;

    public ListScrollHelper(ListView listView) {
        this.listView = listView;
    }

    public void refresh() {
        int first = listView.getFirstVisiblePosition();
        View top = listView.getChildAt(0);
        // This is the top row's distance below the padding, negative when the row is partly
        // scrolled off, and 0 when the list has no rows.
        int offset = top == null ? 0 : top.getTop() - listView.getPaddingTop();
        listView.invalidateViews();
        listView.setSelectionFromTop(first, offset);
    }
}
