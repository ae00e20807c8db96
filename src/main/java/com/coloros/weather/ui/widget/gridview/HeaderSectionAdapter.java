/*
 * Describes a list adapter whose items are grouped into sections, each having its own header view
 * and item count.
 */
package com.coloros.weather.ui.widget.gridview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface HeaderSectionAdapter extends ListAdapter {
    int getSectionCount();

    int getSectionSize(int sectionIndex);

    View getSectionView(int sectionIndex, View convertView, ViewGroup parent);
}
