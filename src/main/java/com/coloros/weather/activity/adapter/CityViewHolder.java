/*
 * Holds the views of one city row so CityManagerAdapter can bind it without repeated lookups. The
 * constructor casts the item view to r, so it accepts only an r view like the one built in
 * buildItemHolder. It then finds each child by id from the city_manager_item layout inside that
 * view.
 */
package com.coloros.weather.activity.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvofen.support.widget.ColorRecyclerView;
import com.calvofen.support.widget.r;
import com.coloros.weather.R;

public class CityViewHolder extends ColorRecyclerView.w {
    public final r slideView;
    public final View contentView;
    public final TextView cityNameText;
    public final Button dragButton;
    public final ImageView dragShade;
    public final ImageButton deleteButton;
    public final ImageView locateIcon;
    public final ImageView dividerView;
    public final RelativeLayout cityDeleteLayout;
    public final TextView weatherText;
    public final TextView temperatureText;
    public final ImageView cityIconView;
    /**
     * Read by bindCityItem, which calls slideView.a() while this is true; it starts false.
     */
    public boolean slideOpened = false;

    public CityViewHolder(View itemView) {
        super(itemView);

        // Any item view that is not an r throws ClassCastException here.
        slideView = (r) itemView;
        slideView.setDrawItemEnable(true);
        contentView = slideView.getContentView();
        // findViewById searches the whole item view, including the content set on the r view, and
        // returns null for ids the layout lacks.
        cityNameText = (TextView) itemView.findViewById(R.id.city_name);
        dragButton = (Button) itemView.findViewById(R.id.drag_image);
        dragShade = (ImageView) itemView.findViewById(R.id.drag_image_shade);
        deleteButton = (ImageButton) itemView.findViewById(R.id.delete_btn);
        locateIcon = (ImageView) itemView.findViewById(R.id.locate_city_icon);
        dividerView = (ImageView) itemView.findViewById(R.id.divider);
        cityDeleteLayout = (RelativeLayout) itemView.findViewById(R.id.city_delete);
        weatherText = (TextView) itemView.findViewById(R.id.city_weather_text);
        temperatureText = (TextView) itemView.findViewById(R.id.city_tmp_text);
        cityIconView = (ImageView) itemView.findViewById(R.id.ic_city_img);
    }
}
