/*
 * Lets the user add a city to follow, either by tapping a cell in a sectioned grid of hot cities
 * or by typing a query and picking from the search result list. Two WeakHandlers split the work:
 * mQueryHandler is created on the main thread with no looper argument and applies view changes,
 * while mWorkHandler is given the looper of a started HandlerThread and runs queries and city
 * selection. Both deliver to onMessage, which switches on the message code. Hot city data is
 * fetched on a plain thread and arrives as UPDATE_HOTCITIES. Typed text is queried through
 * DELAY_QUERY or QUERY_CITY_CHN, and results return through mSearchCallback as QUERY_CITY. A
 * chosen city travels as SELECT_CITY to dealWithChooseCity, which saves it, sets the activity
 * result and finishes.
 */
package com.coloros.weather.activity;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import color.support.v7.widget.SearchView;

import com.calvofen.support.dialog.app.d;
import com.calvofen.support.widget.ColorSearchView;
import com.calvofen.support.widget.ColorSearchViewDownUpAnim;
import com.coloros.weather.R;
import com.coloros.weather.WeatherApplication;
import com.coloros.weather.activity.adapter.SearchCityAdapter;
import com.coloros.weather.exp.ExpFeatureUtils;
import com.coloros.weather.helper.CityAddMediator;
import com.coloros.weather.helper.LocalCityInfo;
import com.coloros.weather.helper.WeatherDataManager;
import com.coloros.weather.citydata.WeatherCompatUtils;
import com.coloros.weather.citycontract.LocationUris;
import com.coloros.weather.ui.widget.gridview.HeaderSectionAdapter;
import com.coloros.weather.ui.widget.gridview.HeadersGridView;
import com.coloros.weather.util.DebugLog;
import com.coloros.weather.util.ListScrollHelper;
import com.coloros.weather.util.LocaleUtil;
import com.coloros.weather.util.Statistics;
import com.coloros.weather.util.WeakHandler;
import com.coloros.weather.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CityAddActivity extends BaseActivity implements OnItemClickListener,
        WeakHandler.MessageListener {
    /**
     * Message codes switched on in onMessage. UPDATE_HOTCITIES, QUERY_CITY, QUERY_ERROR,
     * QUERY_INTERNAL, QUERY_ONLINE and the loading-view codes are sent to mQueryHandler, while
     * DELAY_QUERY, QUERY_CITY_CHN and SELECT_CITY are sent to mWorkHandler.
     */
    private static final int QUERY_CITY = 1;
    private static final int UPDATE_HOTCITIES = 2;
    private static final int QUERY_ERROR = 4;
    private static final int QUERY_INTERNAL = 5;
    private static final int DELAY_QUERY = 6;
    private static final int QUERY_CITY_CHN = 7;
    private static final int SELECT_CITY = 8;
    private static final int QUERY_ONLINE = 9;
    private static final int SHOW_LOADING_VIEW = 10;
    private static final int HIDE_LOADING_VIEW = 11;
    private static final String TAG = "CityAddActivity";
    /**
     * Region value that loadCityData replaces with "CN" before hot cities are requested.
     */
    static final String OC = "OC";
    private CityAddMediator mCityRepository;
    private ListView mListView;
    private TextView mEmptyView;
    private LayoutInflater mInflater;
    private HotCityAdapter mHotCityAdapter;
    /**
     * Sizes of the two grid sections taken from arg1 and arg2 of UPDATE_HOTCITIES; mLocaleCount
     * also decides which statistics label a grid tap reports.
     */
    private int mLocaleCount = 0;
    private int mInterCount = 0;

    /**
     * True once non-blank text is in the search box. While it is true, resetSearch does nothing,
     * and onKeyDown makes back clear the search instead of leaving the screen.
     */
    private boolean mSearching = false;
    private ColorSearchViewDownUpAnim mSearchViewAnim;
    private ColorSearchView mSearchView;
    private ImageView mForeground = null;
    private SearchCityAdapter mCityListAdapter;

    private boolean mHasLocation;
    private Context mContext;
    private WeakHandler mQueryHandler;
    private Handler mWorkHandler;
    /**
     * Hot cities followed by normal cities in one list, shared with mHotCityAdapter; grid position
     * n maps to index n - 1 because position 0 is the locate cell.
     */
    private ArrayList<LocalCityInfo> mHotCities;
    private d mProgressDialog;
    private int mHighlightColor;
    private int mNormalColor;
    private HeadersGridView mHotCityGrid;
    /**
     * Starts as the repository's location city code and may be replaced by the key of the attended
     * location city in markAddedCities. dealWithChooseCity compares it with the chosen key and
     * clears it to "" after sending a location change.
     */
    private String mLocationCity = "";
    /**
     * Pixel size applied to the title of each newly inflated grid cell; computed once in onCreate.
     */
    private float mHotCityTextSize = 0.0f;
    private TextView mNoLocalSearchView;
    private boolean mRtl;
    private String mLocale;
    private String mCountryCode;

    private ListScrollHelper mScrollHelper;
    private RelativeLayout mLoadingView;

    /**
     * Set by the first grid tap; later taps return at once, so only one choice is sent.
     */
    private boolean mHotCityClicking;

    /**
     * Consumes every touch on the foreground overlay and resets the search on ACTION_DOWN.
     */
    private OnTouchListener mForegroundTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean handleEvent = false;
            if (v.getId() == R.id.foreground) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    resetSearch();
                }
                handleEvent = true;
            }
            return handleEvent;
        }
    };

    private ColorSearchView.c mSearchViewClickListener = new ColorSearchView.c() {

        @Override
        public void a() {
            mSearchViewAnim.c();
        }

    };

    private ColorSearchView.d mSearchViewLongClickListener = new ColorSearchView.d() {

        @Override
        public void a() {
            mSearchViewAnim.c();
        }

    };

    private OnFocusChangeListener mFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) { // when the focus is lost, the search view is restored to the default status
                resetSearch();
            }
            // The no-local-result hint is hidden on every focus change, whether focus is gained or
            // lost.
            mNoLocalSearchView.setVisibility(View.GONE);
        }
    };

    /**
     * Tapping the text button beside the search box clears the search and leaves the activity.
     */
    private ColorSearchViewDownUpAnim.c mCancelListener = new ColorSearchViewDownUpAnim.c() {
        @Override
        public void a() {
            resetSearch();
            finish();
        }
    };

    private SearchView.c mQueryTextListener = new SearchView.c() {

        @Override
        public boolean a(String query) {
            // Returning false on submit leaves submission to the search view's default handling;
            // online search is started from mEditorActionListener instead.
            return false;
        }

        @Override
        public boolean b(String newText) {
            // The local query is scheduled first, for every text change; the branches below only
            // adjust the visible views.
            if (mSearchTextListener != null) {
                mSearchTextListener.search(newText);
            }
            // Cleared text: the hot city grid comes back and the list, empty view and loading view
            // are hidden.
            if (TextUtils.isEmpty(newText)) {
                mSearching = false;
                hideLoading();
                mListView.setVisibility(View.INVISIBLE);
                mEmptyView.setVisibility(View.INVISIBLE);
                mHotCityGrid.setVisibility(View.VISIBLE);
                mNoLocalSearchView.setVisibility(View.GONE);
            } else if (TextUtils.isEmpty(trimQuery(newText))) {// add no result view
                mSearching = false;
                mEmptyView.setVisibility(View.VISIBLE);
                mNoLocalSearchView.setVisibility(View.GONE);
                showSearchResults(new ArrayList<LocalCityInfo>());
            } else {
                // The loading view is only asked for 300 ms later. A result that arrives sooner
                // calls hideLoading, which removes the pending SHOW_LOADING_VIEW, so fast searches
                // never flash it.
                mEmptyView.setVisibility(View.INVISIBLE);
                mQueryHandler.removeMessages(SHOW_LOADING_VIEW);
                mQueryHandler.sendEmptyMessageDelayed(SHOW_LOADING_VIEW, 300);
                mSearching = true;
            }
            return false;
        }
    };
    private SearchTextListener mSearchTextListener = new SearchTextListener();

    private final OnEditorActionListener mEditorActionListener = new OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // IME_ACTION_SEARCH and IME_NULL, which an Enter key may send, both start an online
            // search with the trimmed query.
            switch (actionId) {
                // handle action search
                case EditorInfo.IME_ACTION_SEARCH:
                case EditorInfo.IME_NULL: {
                    String searchTerm = mSearchView.getQuery().toString().trim();
                    // dont care about empty string
                    if (searchTerm.isEmpty()) {
                        return false;
                    } else {
                        // search remote city
                        // check to see this time is online or not
                        if (!WeatherUtils.isNetworkConnected(mContext)) {
                            Toast.makeText(mContext, R.string.update_data_failed,
                                    Toast.LENGTH_SHORT).show();
                        }
                        // reset the list status first: hide the listview, the empty view and the no local result view
                        mListView.setVisibility(View.INVISIBLE);
                        mNoLocalSearchView.setVisibility(View.INVISIBLE);
                        mEmptyView.setVisibility(View.INVISIBLE);
                        // search from the remote server
                        mWorkHandler.removeMessages(DELAY_QUERY);
                        mWorkHandler.removeMessages(QUERY_CITY_CHN);

                        Message queryChn = mWorkHandler
                                .obtainMessage(QUERY_CITY_CHN, searchTerm);
                        mWorkHandler.sendMessageDelayed(queryChn, 10);
                        // show the online search progress dialog
                        Message message = mQueryHandler.obtainMessage(QUERY_ERROR);
                        mQueryHandler.removeMessages(QUERY_ERROR);
                        mQueryHandler.sendMessage(message);

                        // hide keyboard
                        hideKeyboard();
                    }
                }
            }
            // Always false, so the IME action also gets the default handling.
            return false;
        }
    };

    /**
     * Runs on a new plain thread, so everything here, including the grid rebuild in
     * postHotCities, stays off the main thread. With online true, the grid is built once
     * from data already stored and again only if updateHotCity reports success.
     */
    private void loadCityData(final boolean online) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Stored hot cities are cleared before anything is read, so the first
                // postHotCities shows only what searchCity returns after clearing.
                mCityRepository.clearHotCities(mContext);
                mLocationCity = mCityRepository.getLocationCityCode();
                mLocale = LocaleUtil.getLocaleTag();
                // The region code defaults to "CN" when the property is unset.
                mCountryCode = SystemProperties.get("persist.sys.oppo.region", "CN");
                if (OC.equals(mCountryCode)) {
                    mCountryCode = "CN";
                }
                DebugLog.debug(TAG, "mLocale " + mLocale + ",mCountryCode = " + mCountryCode);
                if (online) {
                    postHotCities();
                }
                // postHotCities runs in the callback only on success, so a failed update leaves
                // the grid as it was. It runs on whatever thread the repository uses for the
                // callback.
                mCityRepository.updateHotCity(mCountryCode, mLocale,
                        new CityAddMediator.CityAddCallback() {
                            @Override
                            public void onUpdateResult(boolean result) {
                                DebugLog.debug(TAG, "onUpdateCompleted " + result);
                                if (result) {
                                    postHotCities();
                                }
                            }
                        });
            }
        }).start();
    }

    /**
     * Builds the grid data off the main thread and hands it over in a single message. For example,
     * 8 hot and 12 normal cities give a list of 20 with arg1 = 8 and arg2 = 12, shown as a section
     * of 9 cells (the locate cell plus 8) and a section of 12. When both lists are empty or null,
     * no message is sent and the grid keeps its previous contents.
     */
    private void postHotCities() {
        List<LocalCityInfo> hotCities = null;
        List<LocalCityInfo> normalCities = null;
        ArrayList<LocalCityInfo> allCities = new ArrayList<>();
        int curHotSize = 0;
        int curNormalSize = 0;
        CityAddMediator.CityLists cityLists = mCityRepository.searchCity(mCountryCode, mLocale);
        if (cityLists != null) {
            hotCities = cityLists.hotCities;
            normalCities = cityLists.normalCities;
        }
        // Attended flags are set on the same objects that go into allCities, so the grid can
        // highlight cities the user already follows.
        markAddedCities(hotCities, normalCities);
        if (hotCities != null) {
            curHotSize = hotCities.size();
        }
        if (normalCities != null) {
            curNormalSize = normalCities.size();
        }
        int size = curHotSize + curNormalSize;

        if (curHotSize > 0) {
            allCities.addAll(hotCities);
        }
        if (curNormalSize > 0) {
            allCities.addAll(normalCities);
        }
        if (size > 0) {
            Message message = Message.obtain(mQueryHandler, UPDATE_HOTCITIES, curHotSize,
                    curNormalSize, allCities);
            mQueryHandler.sendMessage(message);
        }
    }

    /**
     * Marks each hot and normal city whose location key matches, ignoring case, a city the user
     * already follows; each match stops the inner loop. Each call first resets mLocationCity, then
     * overwrites it with the key of the first attended city flagged as the location city. With no
     * attended cities, no flags change and mHasLocation keeps its value.
     */
    private void markAddedCities(List<LocalCityInfo> hotCities, List<LocalCityInfo> normalCities) {
        resetLocationCity();
        WeatherDataManager manager = WeatherDataManager.getInstance(mContext);
        ArrayList<LocalCityInfo> attendedCities = manager.loadCities();
        if (attendedCities != null && attendedCities.size() > 0) {
            // hot cities
            int hotCitysLen = hotCities != null ? hotCities.size() : 0;
            int attentLen;
            for (int i = 0; i < hotCitysLen; i++) {
                attentLen = attendedCities.size();
                for (int j = 0; j < attentLen; j++) {
                    if (hotCities.get(i).getLocationKey()
                            .equalsIgnoreCase(attendedCities.get(j).getLocationKey())) {
                        hotCities.get(i).setAttended(true);
                        break;
                    }
                }
            }
            // normal cities
            int normalCitiesLen = normalCities != null ? normalCities.size() : 0;
            for (int i = 0; i < normalCitiesLen; i++) {
                attentLen = attendedCities.size();
                for (int j = 0; j < attentLen; j++) {
                    if (normalCities.get(i).getLocationKey()
                            .equalsIgnoreCase(attendedCities.get(j).getLocationKey())) {
                        normalCities.get(i).setAttended(true);
                        break;
                    }
                }
            }
            // deal with locate city
            for (int i = 0, len = attendedCities.size(); i < len; i++) {
                LocalCityInfo city = attendedCities.get(i);
                if (city.isLocationCity()) {
                    mHasLocation = true;
                    mLocationCity = city.getLocationKey(); // for city locate compare
                    break;
                }
            }
        }
    }

    private void resetLocationCity() {
        mLocationCity = mCityRepository.getLocationCityCode();
    }

    /**
     * Caches the title and icon of one grid cell so that recycled cells skip findViewById.
     */
    static class ViewHolder {
        TextView title;
        ImageView icon;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWorkHandler != null) {
            Looper looper = mWorkHandler.getLooper();
            if (looper != null) {
                looper.quitSafely();
            }
            mWorkHandler = null;
        }
    }

    /**
     * Sectioned grid adapter whose position 0 is a fixed locate cell and whose positions 1..n show
     * mCities[n - 1]. Section 0 holds mLocaleSize + 1 cells, including the locate cell, and
     * section 1 holds mInterSize cells. For example, sizes 8 and 12 give getCount 21 and sections
     * of 9 and 12.
     */
    private class HotCityAdapter implements HeaderSectionAdapter {
        private ArrayList<LocalCityInfo> mCities;
        private final DataSetObservable mObservable = new DataSetObservable();

        private int mLocaleSize, mInterSize;

        /**
         * Only stores the reference and sizes; observers learn of the change through
         * notifyCitiesChanged, which onMessage calls right after this.
         */
        public void setCities(ArrayList<LocalCityInfo> cities, int localSize, int interSize) {
            mCities = cities;
            mLocaleSize = localSize;
            mInterSize = interSize;
            DebugLog.debug(TAG, "localeSize " + localSize + ", interSize " + interSize);
        }

        @Override
        public int getCount() {
            int len = 0;
            if (mCities != null) {
                len = mCities.size();
            }
            // The extra 1 is the locate cell, so the grid shows it even before any city data
            // arrives (mCities null gives 1).
            return len + 1;
        }

        @Override
        public Object getItem(int position) {
            Object item = null;
            // Position 0 and positions past the list return null, which getView and the click
            // handler both check for.
            if (mCities != null && position > 0 && position <= mCities.size()) {
                item = mCities.get(position - 1);
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.hot_city_item, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.hot_city_text);
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mHotCityTextSize);
                // The normal text color is reloaded into the activity field each time a new cell
                // is inflated.
                mNormalColor = WeatherUtils.getColorCompat(mContext, R.color.C20);
                holder.icon = (ImageView) convertView.findViewById(R.id.selected_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The locate cell is highlighted and shows the locate icon only when the user already
            // follows a location city.
            if (position == 0) {
                holder.title.setText(getString(R.string.get_location_dialog_title));

                if (mHasLocation) {
                    holder.title.setTextColor(mHighlightColor);
                    holder.icon.setImageResource(R.drawable.city_add_locate);
                    holder.icon.setVisibility(View.VISIBLE);
                } else {
                    holder.title.setTextColor(mNormalColor);
                    holder.icon.setVisibility(View.GONE);
                }
            } else {
                LocalCityInfo city = (LocalCityInfo) getItem(position);
                if (city != null) {
                    holder.title.setText(city.getCityName());
                    holder.icon.setVisibility(View.GONE);
                    // Cities already followed use the highlight color, the rest the normal color.
                    if (city.isAttended()) {
                        holder.title.setTextColor(mHighlightColor);
                    } else {
                        holder.title.setTextColor(mNormalColor);
                    }
                }
            }

            return convertView;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        /**
         * A single view type, so every recycled convertView has the hot_city_item layout and a
         * ViewHolder tag.
         */
        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mObservable.registerObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mObservable.unregisterObserver(observer);
        }

        public void notifyCitiesChanged() {
            mObservable.notifyChanged();
        }

        @Override
        public int getSectionSize(int section) {
            // Section 0 counts the locate cell too, hence the + 1.
            return section == 0 ? (mLocaleSize + 1) : mInterSize;
        }

        @Override
        public int getSectionCount() {
            // The second section exists only when mInterSize is positive.
            return mInterSize > 0 ? 2 : 1;
        }

        /**
         * A new header is inflated on every call; convertView is not reused. In right-to-left
         * layouts the text is right aligned, whether the header root is the TextView or only
         * contains it.
         */
        @Override
        public View getSectionView(int section, View convertView,
                                         ViewGroup parent) {
            View view;
            if (section == 0) {
                view = mInflater.inflate(R.layout.china_title, parent, false);
            } else {
                view = mInflater.inflate(R.layout.intern_title, parent, false);

            }
            if (mRtl) {
                if (view instanceof TextView) {
                    ((TextView) view).setGravity(Gravity.RIGHT);
                } else {
                    View textView = view.findViewById(R.id.int_city_choose_top_view);
                    if (textView instanceof TextView) {
                        ((TextView) textView).setGravity(Gravity.RIGHT);
                    }
                }
            }
            return view;
        }
    }

    /**
     * Turns each text change into a delayed local query on the worker thread. Both pending query
     * types are removed first, so a keystroke that arrives within 10 ms of the last one replaces
     * its query rather than adding another.
     */
    private class SearchTextListener {
        public void showEmptyView() {
            mListView.setVisibility(View.INVISIBLE);
            hideLoading();
            mEmptyView.setVisibility(View.VISIBLE);
            mHotCityGrid.setVisibility(View.INVISIBLE);
            mNoLocalSearchView.setVisibility(View.GONE);
        }

        public void search(String query) {
            mWorkHandler.removeMessages(DELAY_QUERY);
            mWorkHandler.removeMessages(QUERY_CITY_CHN);
            // Null or blank text shows the no-result view in place of the list and grid.
            if (query == null || query.trim().isEmpty()) {
                showEmptyView();
            } else {
                // The list is emptied before the new query runs, so results for the previous text
                // are not left on screen.
                showSearchResults(new ArrayList<LocalCityInfo>());
                Message message = mWorkHandler.obtainMessage();
                message.what = DELAY_QUERY;
                message.obj = query;
                mWorkHandler.sendMessageDelayed(message, 10);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: both handlers must exist before initSearchView, because resetSearch
        // calls hideLoading. initListView must also run before it, since resetSearch changes the
        // list, empty view and grid, and setForeground needs mForeground.
        super.onCreate(savedInstanceState);
        WeatherUtils.setDefaultWindowStyle(this);
        setContentView(R.layout.city_add);
        color.support.v7.app.a actionBar = a();
        actionBar.a(false);
        mInflater = LayoutInflater.from(this);
        mContext = this;
        float currentFontScale = getResources().getConfiguration().fontScale;
        float hotCityTextSize = getResources().getDimension(R.dimen.TD07);
        // Scales the TD07 dimension by the current font scale; getView applies the result in
        // pixels.
        mHotCityTextSize = com.calvofen.support.util.a.a(hotCityTextSize, currentFontScale, 2);
        mQueryHandler = new WeakHandler(this);
        // The thread is started before getLooper is called, so the work handler always gets a
        // running looper.
        HandlerThread thread = new HandlerThread("query_thread");
        thread.start();
        mWorkHandler = new WeakHandler(this, thread.getLooper());

        mHotCityClicking = false;

        initListView();
        initSearchView(actionBar);
        mRtl = ExpFeatureUtils.isLanguageType(mContext);
        // The repository is created after the views but before loadCityData, whose thread uses it
        // immediately.
        mCityRepository = new CityAddMediator(WeatherApplication.getAppContext());
        loadCityData(true);
        ensureSearchCallback();
    }

    /**
     * Places the search view in the action bar, resets it to its idle state and attaches the
     * listeners above.
     */
    private void initSearchView(color.support.v7.app.a actionBar) {
        actionBar.b(true);

        mSearchViewAnim = (ColorSearchViewDownUpAnim) mInflater.inflate(R.layout.search_view,
                (ViewGroup) getWindow().getDecorView(), false);

        actionBar.a(mSearchViewAnim);
        actionBar.a((CharSequence) null);

        mSearchView = mSearchViewAnim.getSearchView();
        mSearchView.a();
        resetSearch();
        mSearchViewAnim.setSearchViewBg(0);
        mSearchView.setOnQueryTextFocusChangeListener(mFocusChangeListener);
        mSearchView.setOnSearchViewClickListener(mSearchViewClickListener);
        mSearchView.setOnSearchViewLongClickListener(mSearchViewLongClickListener);
        mSearchView.setOnQueryTextListener(mQueryTextListener);
        mSearchViewAnim.setForeground(mForeground);
        mSearchView.setQueryHint(getResources().getString(R.string.search_hint));
        mSearchViewAnim.setOnClickTextButtonListener(mCancelListener);
        // The IME search action, and with it online search, is wired only when isOldService is
        // false.
        if (!WeatherCompatUtils.isOldService()) {
            mSearchView.getSearchAutoComplete().setOnEditorActionListener(mEditorActionListener);
        }
    }

    /**
     * Creates mSearchCallback once. It may be called from onCreate and again from queryCity on the
     * worker thread.
     */
    private void ensureSearchCallback() {
        // Listener for the city search result
        if (mSearchCallback == null) {
            mSearchCallback = new CityAddMediator.HotCityCallback() {
                @Override
                public void onCitiesLoaded(List<LocalCityInfo> cities) {
                    hideLoading();
                    List<LocalCityInfo> localCities;
                    // A null result becomes an empty ArrayList, so the QUERY_CITY branch, which
                    // accepts only an ArrayList, still runs and shows the no-result view.
                    if (cities == null) {
                        localCities = new ArrayList<LocalCityInfo>();
                    } else {
                        localCities = cities;
                    }

                    // Removing an undelivered QUERY_CITY means only the newest result list is
                    // applied when several arrive close together.
                    mQueryHandler.removeMessages(QUERY_CITY);
                    mQueryHandler.sendMessage(
                            Message.obtain(mQueryHandler, QUERY_CITY, localCities));
                }
            };
        }
    }

    /**
     * Removing the pending SHOW_LOADING_VIEW first stops a delayed show from landing after this
     * hide. Since it only posts messages, it may be called from any thread.
     */
    private void hideLoading() {
        mQueryHandler.removeMessages(SHOW_LOADING_VIEW);
        mQueryHandler.removeMessages(HIDE_LOADING_VIEW);
        mQueryHandler.sendEmptyMessage(HIDE_LOADING_VIEW);
    }

    private CityAddMediator.HotCityCallback mSearchCallback;

    /**
     * Runs on the worker thread through SELECT_CITY. remoteCity is true for taps in the search
     * list, virtual is true for the locate cell, and any other call is a hot city tap. The search
     * and hot city paths save the city and pass its key to setCityCode. The locate path only asks
     * ensureLocationCity, and sets need_update from its result.
     */
    public void dealWithChooseCity(LocalCityInfo city, String name, boolean virtual,
                                   boolean remoteCity) {
        DebugLog.debug(TAG, "dealWithChooseCity " + name + ", virtual " + virtual
                + ", fromSearch " + remoteCity);
        // For a search result the activity result asks for an update (need_update true).
        if (remoteCity) {
            setResult(Activity.RESULT_OK, getIntent().putExtra("need_update", true));
            finish();
            // The show-location flag is touched only when the user follows no location city. For
            // example, if mLocationCity is "X" and the chosen key is "X" while the flag is off,
            // observers are notified and mLocationCity is cleared. A different key sets the flag
            // to false.
            if (!hasLocationCity()) {
                if (TextUtils.equals(mLocationCity, name) && !WeatherUtils.isShowLocationCity(mContext)) {
                    // 在定位城市先删除之后，再重新定位城市，再次选择定位城市的时候，需要给系统天气通知变化，弹出定位城市
                    notifyLocationChange();
                    mLocationCity = "";
                    DebugLog.debug(TAG, "show the location city special when delete the location city before " +
                            "and then locate again and user click the same city in CityAddActicity");
                } else { // 不是定位城市，就不让系统天气去在意
                    WeatherUtils.saveShowLocationCity(mContext, false);
                    DebugLog.debug(TAG, "don`t show locale city special when user add a nomal city");
                }
            }
            mCityRepository.saveCity(city);
            // The statistics label uses the English country name, falling back to the local name.
            // A null city gives "search_null" through string concatenation.
            String countryName = null;
            if (city != null) {
                countryName = city.getCountryNameEn();
                if (TextUtils.isEmpty(countryName)) {
                    countryName = city.getCountryNameLocal();
                }
            }
            Statistics.reportCityOperation("add", "search_" + countryName);
            WeatherDataManager manager = WeatherDataManager.getInstance(this);
            manager.setCityCode(name, true);
        } else { // else use hot city
            // The locate cell: need_update follows whether ensureLocationCity reports that the
            // location city was added. Otherwise the current mLocationCity is passed to
            // setCityCode.
            if (virtual) {
                mCityRepository.getCityCount();
                boolean locationCityAdded = mCityRepository.ensureLocationCity();
                if (locationCityAdded) {
                    DebugLog.debug(TAG, "dealWithChooseVirtualCity true");
                    WeatherDataManager.getInstance(getApplicationContext()).setCityQuery(name,
                            true, true);
                    setResult(Activity.RESULT_OK,
                            getIntent().putExtra("need_update", true));
                } else {
                    DebugLog.debug(TAG, "dealWithChooseVirtualCity false");
                    WeatherDataManager.getInstance(getApplicationContext()).setCityCode(
                            mLocationCity, true);
                    setResult(Activity.RESULT_OK,
                            getIntent().putExtra("need_update", false));
                }
                finish();
            } else {
                // A hot city never asks for an update (need_update false). The city is still saved
                // and added after finish is called.
                setResult(Activity.RESULT_OK, getIntent().putExtra("need_update", false));
                finish();
                mCityRepository.saveCity(city);
                // add this city to city list
                WeatherDataManager.getInstance(getApplicationContext()).setCityCode(name, true);
                if (!hasLocationCity()) {
                    if (TextUtils.equals(mLocationCity, name) && !WeatherUtils.isShowLocationCity(mContext)) {
                        // 在定位城市先删除之后，再重新定位城市，再次选择定位城市的时候，需要给系统天气通知变化，弹出定位城市
                        notifyLocationChange();
                        mLocationCity = "";
                        DebugLog.debug(TAG, "show the location city [hot city] special when delete the location city before " +
                                "and then locate again and user click the same city");
                    } else { // 不是定位城市，就不让系统天气去在意
                        WeatherUtils.saveShowLocationCity(mContext, false);
                        DebugLog.debug(TAG, "don`t show locale city special when user add a nomal city [hot city]");
                    }
                }
            }
        }
    }

    /**
     * Sets up the hot city grid first, then the search list and the overlay and status views that
     * the search listeners toggle.
     */
    private void initListView() {
        initHotCityGrid();

        mListView = (ListView) findViewById(R.id.listview);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(new OnScrollListener() {
            boolean scrollable = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A touch scroll of the result list hides the keyboard only when the last onScroll
                // set scrollable. An empty list keeps it false, so no hiding happens there.
                if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && scrollable) {
                    InputMethodManager imm = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null && mSearchView != null) {
                        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && !scrollable) {
                    scrollable = true;
                } else {
                    scrollable = false;
                }
            }
        });
        mNoLocalSearchView = (TextView) findViewById(R.id.no_local_search_textivew);
        mForeground = (ImageView) findViewById(R.id.foreground);
        mForeground.setOnTouchListener(mForegroundTouchListener);
        mEmptyView = (TextView) findViewById(R.id.bottle);
        mLoadingView = (RelativeLayout) findViewById(R.id.loading_view_layout);
        // Color for attended cities and for the locate cell when a location city is followed.
        mHighlightColor = WeatherUtils.getColorCompat(mContext, R.color.C05);
    }

    /**
     * Builds the sectioned hot city grid and sends the tapped city to the worker thread as
     * SELECT_CITY.
     */
    private void initHotCityGrid() {
        mHotCityGrid = (HeadersGridView) findViewById(R.id.hot_city_grid);
        mHotCityGrid.setHeadersIgnorePadding(true);
        mHotCityGrid.setAreHeadersSticky(false);

        mHotCityAdapter = new HotCityAdapter();
        mHotCityGrid.setAdapter(mHotCityAdapter);

        mHotCityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                if (!mHotCityClicking) {
                    if (!mHotCityClicking) {
                        mHotCityClicking = true;
                    }
                } else {
                    return;
                }
                DebugLog.debug(TAG, "mHotCityGrid onItemClick position " + position + ", id " + id);
                // Position 0 is the locate cell. The show-location flag is saved first, then a
                // virtual choice with no city is sent.
                if (position == 0) {
                    WeatherUtils.saveShowLocationCity(CityAddActivity.this, true);
                    sendChooseCityMessage(null, 1, 0);
                } else {
                    // Taps outside 1..mHotCities.size() are ignored, including taps before the
                    // first data arrives.
                    if (mHotCities == null || position <= 0 || position > mHotCities.size()) {
                        return;
                    }
                    LocalCityInfo city = (LocalCityInfo) mHotCityAdapter.getItem(position);
                    String cityName = "";
                    if (city != null) {
                        cityName = city.getLocationKey();
                    }
                    DebugLog.debug(TAG, "mHotCityGrid onItemClick "
                            + cityName + (city != null) + ", position " + position);
                    sendChooseCityMessage(city, 0, 0);
                    // Positions up to mLocaleCount belong to the first section. With mLocaleCount
                    // 8, positions 1 to 8 report "locale" and 9 and above report "internation".
                    boolean insideWorld = position <= mLocaleCount;
                    Statistics.reportCityOperation("add", insideWorld ? "locale" : "internation");
                }
            }
        });
    }

    /**
     * Null or empty input gives "", otherwise the trimmed text.
     */
    private String trimQuery(String query) {
        return TextUtils.isEmpty(query) ? "" : query.trim();
    }

    /**
     * The list adapter is created with the first result list and reused afterwards by replacing
     * its cities. The list is made visible on every call, even with an empty list.
     */
    private void showSearchResults(List<LocalCityInfo> cities) {
        hideLoading();
        // in order to show the result during search
        if (mCityListAdapter == null) {
            mCityListAdapter = new SearchCityAdapter(mContext, -1,
                    cities);
            mListView.setAdapter(mCityListAdapter);
        } else {
            mCityListAdapter.setCities(cities);
            mCityListAdapter.notifyDataSetChanged();
        }
        mListView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing while mSearching is true, so callers that must force a reset, such as
     * onKeyDown, clear mSearching first. The reset clears the text and focus, hides the list and
     * empty view, and shows the grid.
     */
    private void resetSearch() {
        if (!mSearching) {
            mSearchView.a("", false);
            mSearchView.clearFocus();
            hideLoading();
            mListView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            mHotCityGrid.setVisibility(View.VISIBLE);
            mSearchViewAnim.d();
        }
    }

    /**
     * Only the first back press during a search (repeat count 0) is consumed, and it returns to
     * the grid. Any other key, or back when not searching, goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0
                && mSearching) {
            mSearching = false;
            resetSearch();
            mNoLocalSearchView.setVisibility(View.GONE);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * QUERY_INTERNAL is sent first so the online progress dialog is dismissed even when the
     * results are then dropped. Results are dropped when mSearching is false, that is when the
     * text was cleared meanwhile.
     */
    private void handleSearchResult(List<LocalCityInfo> results) {
        Message message = mQueryHandler.obtainMessage(QUERY_INTERNAL);
        mQueryHandler.removeMessages(QUERY_INTERNAL);
        mQueryHandler.sendMessage(message);
        if (mSearching) {
            showSearchResults(results);
            mNoLocalSearchView.setVisibility(View.INVISIBLE);
        } else {
            return;
        }
        hideLoading();

        // No results show the no-result view over the empty list.
        if (results.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Search list taps pass from = 1, which dealWithChooseCity treats as a remote city.
        sendChooseCityMessage((LocalCityInfo) parent.getItemAtPosition(position), 0, 1);
    }

    /**
     * Only the latest pending choice survives, because an undelivered SELECT_CITY is removed
     * first. arg1 is 1 for the locate cell and arg2 is 1 for the search list.
     */
    private void sendChooseCityMessage(LocalCityInfo city, int virtual, int from) {
        mWorkHandler.removeMessages(SELECT_CITY);
        Message message = mWorkHandler.obtainMessage();
        message.what = SELECT_CITY;
        message.obj = city;
        message.arg1 = virtual;
        message.arg2 = from;
        mWorkHandler.sendMessage(message);
    }

    /**
     * Runs on the looper of the handler that carried the message: view changes come through
     * mQueryHandler, and queries and selection through mWorkHandler.
     */
    @Override
    public void onMessage(Message message) {
        DebugLog.debug(TAG, "handleMessage " + message.what);
        switch (message.what) {
            case UPDATE_HOTCITIES:
                if (message.obj instanceof ArrayList) {
                    // The previous list is emptied before the field and the adapter are pointed at
                    // the new one.
                    if (mHotCities != null) {
                        mHotCities.clear();
                    }
                    mLocaleCount = message.arg1;
                    mInterCount = message.arg2;
                    mHotCities = (ArrayList<LocalCityInfo>) message.obj;
                    mHotCityAdapter.setCities(mHotCities, mLocaleCount, mInterCount);
                    mHotCityAdapter.notifyCitiesChanged();
                }
                break;
            case QUERY_CITY:
                if (message.obj instanceof ArrayList) {
                    handleSearchResult(
                            (ArrayList<LocalCityInfo>) message.obj);
                }
                break;
            case QUERY_ERROR:
                showSearchDialog();
                break;
            case QUERY_INTERNAL:
                // The dialog is dismissed only if one was ever shown and the activity is not
                // finishing.
                if (mProgressDialog != null && !(CityAddActivity.this.isFinishing())) {
                    mProgressDialog.dismiss();
                }
                break;
            case DELAY_QUERY:
                queryCity((String) message.obj, true);
                break;
            case QUERY_CITY_CHN:
                queryCity((String) message.obj, false);
                break;
            case SELECT_CITY:
                // The locate cell sends no city, so the name becomes "" and the locate branch uses
                // mLocationCity instead.
                LocalCityInfo city = null;
                if (message.obj != null) {
                    try {
                        city = (LocalCityInfo) message.obj;
                    } catch (Exception e) {
                        DebugLog.debug(TAG, "handleMessage msg.obj parse to city exception");
                    }
                }
                String name = city != null ? city.getLocationKey() : "";
                dealWithChooseCity(city, name, message.arg1 == 1, message.arg2 == 1);
                break;
            case QUERY_ONLINE:
                hideLoading();
                mNoLocalSearchView.setVisibility(View.VISIBLE);
                break;

            case SHOW_LOADING_VIEW:
                mLoadingView.setVisibility(View.VISIBLE);
                break;

            case HIDE_LOADING_VIEW:
                mLoadingView.setVisibility(View.INVISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * Runs on the worker thread. When no locale is found, a local search posts QUERY_ONLINE to
     * show the no-local-result hint. An online search posts QUERY_INTERNAL, which dismisses its
     * progress dialog.
     */
    private void queryCity(String query, boolean local) {
        // A null or blank encoding means no query is run, and the UI is told through QUERY_ONLINE
        // or QUERY_INTERNAL as described above.
        String encodedQuery = mCityRepository.encodeQuery(query, local);
        if (encodedQuery == null || encodedQuery.trim().isEmpty()) {
            if (local) {
                mQueryHandler.removeMessages(QUERY_ONLINE);
                mQueryHandler.sendEmptyMessage(QUERY_ONLINE);
            } else {
                mQueryHandler.removeMessages(QUERY_INTERNAL);
                mQueryHandler.sendEmptyMessage(QUERY_INTERNAL);
            }
            return;
        }
        // Makes sure the callback exists before the repository can call back with results.
        ensureSearchCallback();
        mCityRepository.loadCityList(encodedQuery, mLocale, mSearchCallback);
        Statistics.reportCityOperation("search", "");
    }

    /**
     * The scroll helper is created once for the result list and refreshed on each theme
     * application, before the superclass applies the theme.
     */
    @Override
    protected void applyTheme() {
        if (mListView != null) {
            if (mScrollHelper == null) {
                mScrollHelper = new ListScrollHelper(mListView);
            }
            mScrollHelper.refresh();
        }
        super.applyTheme();
    }

    /**
     * A new dialog is created on every online search and replaces the reference that
     * QUERY_INTERNAL dismisses. Back can cancel it, but touches outside cannot.
     */
    private void showSearchDialog() {
        mProgressDialog = new d(mContext);
        mProgressDialog.setTitle(getResources().getString(R.string.search_online));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    /**
     * Besides hiding the soft keyboard, the search view is made unfocusable.
     */
    private void hideKeyboard() {
        mSearchView.clearFocus();
        mSearchView.setFocusable(false);
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Each finish, including those from dealWithChooseCity, uses this enter and exit animation
        // pair.
        overridePendingTransition(R.anim.oppo_zoom_fade_enter,
                R.anim.oppo_push_down_exit);
    }

    /**
     * Reports whether any followed city is flagged as the location city. The list is copied into a
     * CopyOnWriteArrayList before iterating, and null entries are skipped.
     */
    private boolean hasLocationCity() {
        boolean found = false;
        WeatherDataManager manager = WeatherDataManager.getInstance(mContext);
        ArrayList<LocalCityInfo> attendedCities = manager.loadCities();
        CopyOnWriteArrayList<LocalCityInfo> snapshot = null;
        if (attendedCities != null) {
            snapshot = new CopyOnWriteArrayList<LocalCityInfo>(attendedCities);
        }
        if (snapshot != null && !snapshot.isEmpty()) {
            for (LocalCityInfo localCityInfo : snapshot) {
                if (localCityInfo != null && localCityInfo.isLocationCity()) {
                    found = true;
                    break;
                }
            }
        }
        DebugLog.debug(TAG, "hasLocationCity");
        return found;
    }

    /**
     * Sets the show-location flag, then notifies content observers of the attended-city URI so
     * they reload and display the location city.
     */
    private void notifyLocationChange() {
        WeatherUtils.saveShowLocationCity(mContext, true);
        mContext.getContentResolver().notifyChange(LocationUris.getAttentCityUri(), null);
    }
}
