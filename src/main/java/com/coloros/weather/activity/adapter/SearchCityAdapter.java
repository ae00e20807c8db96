/*
 * Lists city search results as single text rows formatted by AddressFormatter. The adapter keeps
 * its own reference to the city list. getCount, getItem, getItemId and getView all read that
 * reference rather than ArrayAdapter's own storage.
 */
package com.coloros.weather.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.coloros.weather.R;
import com.coloros.weather.helper.AddressFormatter;
import com.coloros.weather.helper.LocalCityInfo;

import java.util.List;

public class SearchCityAdapter extends ArrayAdapter {
    private List<LocalCityInfo> cities;
    private LayoutInflater inflater;
    private AddressFormatter formatter;

    public SearchCityAdapter(Context context, int resourceId, List cities) {
        super(context, resourceId, cities);
        this.formatter = new AddressFormatter(context);
        this.cities = cities;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Only swaps the reference and sends no change notification, so the list shows the new cities
     * once the caller notifies the adapter.
     */
    public void setCities(List<LocalCityInfo> cities) {
        this.cities = cities;
    }

    public LocalCityInfo getCityAt(int position) {
        return (this.cities == null || position >= this.cities.size()) ? null : this.cities.get(position);
    }

    public int getCount() {
        return this.cities != null ? this.cities.size() : 0;
    }

    public Object getItem(int position) {
        return getCityAt(position);
    }

    public long getItemId(int position) {
        LocalCityInfo city = getCityAt(position);
        // The city id is the row id; a missing city gives -1.
        return city != null ? (long) city.getCityId() : (long) -1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.search_city_list_item, parent, false);
        }
        LocalCityInfo city = getCityAt(position);
        // Text is set only when the row root is a TextView. The row is made non-clickable so it
        // does not consume clicks itself.
        if ((convertView instanceof TextView) && city != null) {
            ((TextView) convertView).setText(this.formatter.format(city));
            convertView.setClickable(false);
        }
        return convertView;
    }
}
