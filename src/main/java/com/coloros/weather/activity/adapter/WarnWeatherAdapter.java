/*
 * Backs the warning list: each TextTriple becomes one row, with the title from first, the content
 * from second and the source from third. getView reuses rows through a ViewHolder kept in the view
 * tag. It hides any of the three text views whose value is empty.
 */
package com.coloros.weather.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.coloros.weather.R;
import com.coloros.weather.forecast.TextTriple;

import java.util.ArrayList;

public class WarnWeatherAdapter extends BaseAdapter {
    private ArrayList<TextTriple> warnItems;
    private LayoutInflater inflater;

    /**
     * Caches the three text views of a row so a recycled row skips findViewById.
     */
    public static final class ViewHolder {
        public TextView titleText;
        public TextView contentText;
        public TextView sourceText;
    }

    public WarnWeatherAdapter(Context context, ArrayList<TextTriple> warnList) {
        this.warnItems = warnList;
        this.inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return this.warnItems != null ? this.warnItems.size() : 0;
    }

    public Object getItem(int position) {
        return getWarnAt(position);
    }

    /**
     * Returns null for a null list or for a position at or past the end.
     */
    public TextTriple getWarnAt(int position) {
        return (this.warnItems == null || position >= this.warnItems.size()) ? null : this.warnItems.get(position);
    }

    /**
     * Ids are plain positions, so they do not stay with an item when the list changes.
     */
    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the inflater does not apply the row layout's root
            // layout parameters.
            convertView = this.inflater.inflate(R.layout.warn_weather_item, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.warn_title);
            holder.contentText = (TextView) convertView.findViewById(R.id.warn_content);
            holder.sourceText = (TextView) convertView.findViewById(R.id.warn_source);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the ViewHolder set when it was inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        // A position past the end returns the row unchanged, so it keeps whatever it showed
        // before.
        if (this.warnItems != null && this.warnItems.size() > position) {
            TextTriple warnInfo = this.warnItems.get(position);
            // Visibility is reset on each bind because recycled rows keep the previous item's
            // state.
            if (TextUtils.isEmpty(warnInfo.first)) {
                holder.titleText.setVisibility(View.GONE);
            } else {
                holder.titleText.setVisibility(View.VISIBLE);
                holder.titleText.setText(warnInfo.first);
            }
            if (TextUtils.isEmpty(warnInfo.second)) {
                holder.contentText.setVisibility(View.GONE);
            } else {
                holder.contentText.setVisibility(View.VISIBLE);
                holder.contentText.setText(warnInfo.second);
            }
            if (TextUtils.isEmpty(warnInfo.third)) {
                holder.sourceText.setVisibility(View.GONE);
            } else {
                holder.sourceText.setVisibility(View.VISIBLE);
                holder.sourceText.setText(warnInfo.third);
            }
        }
        return convertView;
    }
}
