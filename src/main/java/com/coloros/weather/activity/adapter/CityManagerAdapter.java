/*
 * Adapter for the followed cities in attendCities. Each row is an r view that wraps the
 * city_manager_item layout and is held by a CityViewHolder. buildItemHolder creates rows, and
 * bindCityItem fills them from the first weekly weather entry in WeatherDataManager and lays them
 * out for normal or edit mode according to isEditMode. The slide listener, the delete button and
 * the drag-shade touch handler all share openSlideView, so an open row is dealt with before
 * another row opens or is dragged. moveItem reorders the list and d removes from it; while
 * locationCity is set, position 0 stays reserved.
 */
package com.coloros.weather.activity.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calvofen.support.widget.ColorRecyclerView;
import com.calvofen.support.widget.r;
import com.coloros.weather.R;
import com.coloros.weather.helper.LocalCityInfo;
import com.coloros.weather.helper.WeatherDataManager;
import com.coloros.weather.helper.WeatherInfoDescriptor;
import com.coloros.weather.exp.ExpFeatureUtils;
import com.coloros.weather.util.DebugLog;
import com.coloros.weather.util.WeatherIconMapper;
import com.coloros.weather.util.WeatherUtils;

import java.util.ArrayList;

public class CityManagerAdapter extends ColorRecyclerView.a {
    private Context context;
    private com.calvofen.support.widget.a.c dragHelper;
    private LayoutInflater inflater;
    public boolean isEditMode;
    private OnDeleteListener deleteListener;
    /**
     * Row last recorded as open, either by a slide callback of type 2 or by the delete button.
     * Before another row is recorded or a drag starts, its b() is called if its scroll X is not 0.
     */
    public r openSlideView;
    /**
     * When non-null, row 0 is treated as the location city. It shows the locate icon, its drag
     * shade is disabled and dimmed in edit mode, and moveItem rejects 0 as a target.
     */
    public LocalCityInfo locationCity = null;
    /**
     * Set to true by every accepted moveItem call, even when both positions are equal; nothing in
     * this adapter resets it.
     */
    public boolean hasMoved;
    public ArrayList<LocalCityInfo> attendCities;
    public ArrayList<LocalCityInfo> allCities;
    /**
     * Horizontal translations for the delete layout and the delete button in edit mode. Both are
     * negated when ExpFeatureUtils.isLanguageType returns true, and both are reset to 0 outside
     * edit mode.
     */
    public int deleteOffset;
    public int deleteButtonOffset;

    public interface OnDeleteListener {
        void onDelete(CityViewHolder viewHolder);
    }

    @Override
    public ColorRecyclerView.w a(ViewGroup root, int type) {
        return createCityItem(root, type);
    }

    @Override
    public void a(ColorRecyclerView.w holder, int position) {
        bindCityItem((CityViewHolder) holder, position);
    }

    public CityManagerAdapter(Context context, LayoutInflater inflater, com.calvofen.support.widget.a.c dragHelper) {
        this.context = context;
        this.inflater = inflater;
        this.dragHelper = dragHelper;
    }

    public void setDeleteListener(OnDeleteListener listener) {
        this.deleteListener = listener;
    }

    @Override
    public long b(int position) {
        // The position itself is the id for in-range positions, and 0 is the id otherwise, so ids
        // follow positions rather than cities.
        return (this.attendCities == null || position >= this.attendCities.size()) ? 0 : position;
    }

    @Override
    public int a() {
        return this.attendCities != null ? this.attendCities.size() : 0;
    }

    /**
     * Binds only in-range, non-null entries; otherwise the holder keeps whatever a previous bind
     * left in it.
     */
    public void bindCityItem(CityViewHolder holder, final int position) {
        if (this.attendCities != null && position > -1 && position < this.attendCities.size()) {
            LocalCityInfo info = this.attendCities.get(position);
            if (info != null) {

                // The listener field is read at click time, so a listener set after binding still
                // receives the delete.
                holder.slideView.setOnDeleteItemClickListener(new r.a() {
                    public void a() {
                        if (CityManagerAdapter.this.deleteListener != null) {
                            CityManagerAdapter.this.deleteListener.onDelete(holder);
                        }
                    }
                });

                if (holder.slideOpened) {
                    holder.slideView.a();
                }
                // A recycled holder can still carry a scroll offset from its previous row, so the
                // offset is set back to 0 before rebinding.
                if (holder.slideView.getSlideViewScrollX() != 0) {
                    holder.slideView.setSlideViewScrollX(0);
                }
                int cityId = info.getAttendCity();
                ArrayList<WeatherInfoDescriptor> weatherInfos = WeatherDataManager.getInstance(this.context).getWeeklyWeather(cityId, true);
                // The first weekly entry is shown as the current weather. A null or empty list
                // shows "--" for both temperature and weather text, with the overcast icon.
                if (weatherInfos == null || weatherInfos.size() <= 0) {
                    holder.temperatureText.setText("--");
                    holder.cityIconView.setBackgroundResource(R.drawable.ic_city_overcast);
                    holder.weatherText.setText("--");
                } else {
                    WeatherInfoDescriptor weatherInfo = weatherInfos.get(0);
                    holder.temperatureText.setText(weatherInfo.formatTemperatureWithUnit(weatherInfo.getRoundedTemperature()));
                    if (!this.isEditMode) {
                        holder.temperatureText.setAlpha(1.0F);
                    }
                    int iconId = 0;
                    int iconType = weatherInfo.getWeatherId();
                    // Weather id 0 uses cloudysky. Any other id picks from
                    // WeatherIconMapper.iconsByType: element 1 when the city reports daytime,
                    // element 3 otherwise. For example, an id mapped to {a, b, c, d} shows b by
                    // day and d by night.
                    if (iconType == 0) {
                        iconId = R.drawable.cloudysky;
                    } else {
                        int[] icons = WeatherIconMapper.iconsByType.get(iconType);
                        if (info.isDaytime()) {
                            iconId = icons[1];
                        } else {
                            iconId = icons[3];
                        }
                    }
                    holder.cityIconView.setBackgroundResource(iconId);
                    SpannableStringBuilder airQualityStr = WeatherUtils.buildAirQualityTextWithIcon(weatherInfo, R.drawable.vertical_line_city_manager, this.context);
                    holder.weatherText.setText(airQualityStr);
                }
                holder.cityNameText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                holder.cityNameText.setText(info.getCityName());
                // Only the first row with a location city shows the locate marker.
                if (position != 0 || this.locationCity == null) {
                    holder.locateIcon.setVisibility(View.GONE);
                } else {
                    holder.locateIcon.setVisibility(View.VISIBLE);
                }
                // Edit mode shows the drag shade on every row. The shade is disabled at alpha 70
                // of 255 for the location row and enabled at full alpha elsewhere. Edit mode also
                // turns off sliding, shifts the delete controls and hides the temperature. The
                // else branch undoes each of these, which recycled rows need because they keep the
                // previous mode's state.
                if (this.isEditMode) {
                    if (position != 0 || this.locationCity == null) {
                        holder.dragShade.setEnabled(true);
                        holder.dragShade.setAlpha(255);
                    } else {
                        holder.dragShade.setEnabled(false);
                        holder.dragShade.setAlpha(70);
                    }
                    holder.dragButton.setVisibility(View.INVISIBLE);
                    holder.dragShade.setVisibility(View.VISIBLE);
                    holder.slideView.setSlideEnable(false);
                    if (ExpFeatureUtils.isLanguageType(this.context)) {
                        holder.cityDeleteLayout.setTranslationX(this.deleteOffset * -1);
                        holder.deleteButton.setTranslationX(this.deleteButtonOffset * -1);
                    } else {
                        holder.cityDeleteLayout.setTranslationX(this.deleteOffset);
                        holder.deleteButton.setTranslationX(this.deleteButtonOffset);
                    }
                    holder.temperatureText.setVisibility(View.INVISIBLE);
                } else {
                    holder.dragButton.setVisibility(View.GONE);
                    holder.dragShade.setVisibility(View.GONE);
                    holder.slideView.setSlideEnable(true);
                    holder.cityDeleteLayout.setTranslationX(0.0F);
                    holder.deleteButton.setTranslationX(0.0F);
                    holder.temperatureText.setVisibility(View.VISIBLE);
                }
                holder.deleteButton.setTag(info);
                // On click, the recorded open row gets b() if it is still scrolled. This row's
                // view then gets b with its holder width, negated for right-to-left layout, and is
                // recorded as openSlideView.
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (!(CityManagerAdapter.this.openSlideView == null || CityManagerAdapter.this.openSlideView.getSlideViewScrollX() == 0)) {
                            CityManagerAdapter.this.openSlideView.b();
                        }
                        int offset = holder.slideView.getHolderWidth();
                        if (view.isLayoutRtl()) {
                            offset = -offset;
                        }
                        holder.slideView.b(offset, 0);
                        CityManagerAdapter.this.openSlideView = holder.slideView;
                    }
                });
            }
        }
    }

    /**
     * The view type is ignored; every row is built the same way.
     */
    public CityViewHolder createCityItem(ViewGroup root, int type) {
        return buildItemHolder(root);
    }

    @Override
    public void d(int position) {
        // Out-of-range positions are ignored. A valid position is removed from attendCities before
        // c(position) is called, so the list already has its new size.
        if (this.attendCities != null && position > -1 && position < this.attendCities.size()) {
            this.attendCities.remove(position);
            c(position);
        }
    }

    /**
     * Moves one city within attendCities, then calls a(firstPosition, toPosition). The insert
     * comes before the removal, so indexes shift. Moving 1 to 3 in [A,B,C,D] inserts at 4, giving
     * [A,B,C,D,B], then removes index 1, giving [A,C,D,B]. Moving 3 to 1 inserts at 1, giving
     * [A,D,B,C,D], then removes index 4, giving [A,D,B,C].
     */
    public void moveItem(int firstPosition, int toPosition) {
        // With a location city present, target 0 is refused so that city stays first. An empty
        // list, or any index outside 0..size-1, is also refused. None of these refusals set
        // hasMoved.
        if (this.locationCity == null || toPosition != 0) {
            if (this.attendCities == null || this.attendCities.isEmpty()) {
                DebugLog.warn("CityManagerAdapter", "move mAttendCitys.isEmpty(), return");
                return;
            }
            int size = this.attendCities.size();
            if (firstPosition < 0 || toPosition < 0 || firstPosition >= size || toPosition >= size) {
                DebugLog.warn("CityManagerAdapter", "move invalid index, return");
                return;
            }
            if (firstPosition < toPosition) {
                LocalCityInfo sourceCity = this.attendCities.get(firstPosition);
                this.attendCities.add(toPosition + 1, sourceCity);
                this.attendCities.remove(firstPosition);
            } else if (firstPosition > toPosition) {
                LocalCityInfo sourceCity = this.attendCities.get(firstPosition);
                this.attendCities.add(toPosition, sourceCity);
                this.attendCities.remove(firstPosition + 1);
            }
            a(firstPosition, toPosition);
            this.hasMoved = true;
        } else {
            DebugLog.verbose("CityManagerAdapter", "move location exsit, cannot move to 0, return");
        }
    }

    /**
     * Wraps the inflated item layout in an r view that fills its parent, builds the CityViewHolder
     * around it and stores the holder as the view's tag.
     */
    private CityViewHolder buildItemHolder(ViewGroup root) {
        r cardView = new r(this.context);
        cardView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cardView.setContentView(this.inflater.inflate(R.layout.city_manager_item, root, false));
        cardView.setDiverEnable(false);
        cardView.setOnSlideListener(new r.b() {
            public void a(View v, int type) {
                // Whenever any row reports a slide, a different recorded row that is still
                // scrolled gets b(). Only type 2 records the reporting row as open.
                if (!(CityManagerAdapter.this.openSlideView == null || CityManagerAdapter.this.openSlideView == v || CityManagerAdapter.this.openSlideView.getSlideViewScrollX() == 0)) {
                    CityManagerAdapter.this.openSlideView.b();
                }
                if (type == 2) {
                    CityManagerAdapter.this.openSlideView = (r) v;
                }
            }
        });
        final CityViewHolder holder = new CityViewHolder(cardView);
        cardView.setTag(holder);
        holder.dragShade.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // In edit mode, a press on the drag shade hands the holder to dragHelper.a only
                // when no row is open. If a row is open, that row gets b() and the event is
                // consumed, so no drag begins. All other touches return false and pass through.
                if (CityManagerAdapter.this.isEditMode && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    if (CityManagerAdapter.this.openSlideView == null || CityManagerAdapter.this.openSlideView.getSlideViewScrollX() == 0) {
                        CityManagerAdapter.this.dragHelper.a(holder);
                    } else {
                        CityManagerAdapter.this.openSlideView.b();
                        return true;
                    }
                }
                return false;
            }
        });
        return holder;
    }
}
