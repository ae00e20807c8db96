/*
 * Wraps a HeaderSectionAdapter so a grid can show each section under a header that spans a full
 * row. Each section becomes one header row of numColumns cells, then its items, then filler cells
 * that complete its last row. getItemLocation maps a grid position to one of these cells or to a
 * flat position in the wrapped adapter, and each position-based method goes through it. The total
 * cell count is cached until the wrapped data or the column count changes. Header-row and filler
 * cells are drawn as empty views whose height copies a nearby real view, and header views are
 * detached from and attached to the HeadersGridView as they are bound.
 */
package com.coloros.weather.ui.widget.gridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

public class HeadersGridAdapter extends BaseAdapter {

    private final HeaderSectionAdapter adapter;

    /**
     * Grid cell count, valid only while countValid is true; recalculateCount and getCount fill it.
     */
    private int cachedCount;

    private boolean countValid = false;

    private final Context context;

    /**
     * Keeps the cached count in step with the wrapped adapter: a change recounts at once, while
     * invalidation only marks the count stale so the next getCount recounts.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            recalculateCount();
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            countValid = false;
            notifyDataSetInvalidated();
        }
    };

    /**
     * Last real item view handed out; filler cells take their height from it.
     */
    private View lastItemView;

    /**
     * Header container bound last; the other cells of a header row take their height from it.
     */
    private View headerView;
    private HeadersGridView gridView;
    /**
     * Cells per grid row; must be at least 1, since getPadding takes the section size modulo it.
     */
    private int numColumns = 1;

    public HeadersGridAdapter(Context context, HeadersGridView gridView, HeaderSectionAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
        this.gridView = gridView;
        adapter.registerDataSetObserver(dataObserver);
    }

    /**
     * Header, header-row and filler cells are never enabled, so not every item is.
     */
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        // Same sum as recalculateCount, done lazily when the cache is stale. With sections of 4
        // and 2 items in 3 columns, the first gives 4 items + 2 filler + 3 header cells = 9 and
        // the second 2 + 1 + 3 = 6, so the grid has 15 cells.
        int count;
        if (countValid) {
            count = cachedCount;
        } else {
            cachedCount = 0;
            int sectionCount = adapter.getSectionCount();
            // Without sections the grid is just the wrapped adapter's items, with no header or
            // filler cells.
            if (sectionCount == 0) {
                cachedCount = adapter.getCount();
                countValid = true;
                count = cachedCount;
            } else {
                for (int i = 0; i < sectionCount; i++) {
                    cachedCount = (cachedCount + adapter.getSectionSize(i)) + getPadding(i);
                    cachedCount += numColumns;
                }
                countValid = true;
                count = cachedCount;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        ItemLocation location = getItemLocation(position);
        // Only real items map to a wrapped position; the three placeholder kinds have no data.
        if (location.kind == -1 || location.kind == -2 || location.kind == -3) {
            return null;
        }
        return adapter.getItem(location.kind);
    }

    @Override
    public long getItemId(int position) {
        ItemLocation location = getItemLocation(position);
        // Placeholder cells get fixed negative ids: -1 for a header, -2 for filler and -3 for the
        // rest of a header row, while real items keep the wrapped adapter's id.
        return location.kind == -2 ? -1 : location.kind == -1 ? -2 : location.kind == -3 ? -3 : adapter.getItemId(location.kind);
    }

    @Override
    public int getItemViewType(int position) {
        // Types 0 to 2 are reserved for filler, header and header-row cells, so the wrapped
        // adapter's types are shifted up by 3; -1, the ignore type, is passed through unshifted so
        // those views still skip recycling.
        ItemLocation location = getItemLocation(position);
        if (location.kind == -2) {
            return 1;
        } else if (location.kind == -1) {
            return 0;
        } else if (location.kind == -3) {
            return 2;
        }
        int viewType = adapter.getItemViewType(location.kind);
        return viewType == -1 ? -1 : viewType + 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ItemLocation location = getItemLocation(position);
        if (location.kind == -2) {
            // The container's tag holds the section view bound last time, which is offered back to
            // getSectionView for reuse; that old view is detached from the grid before the new one
            // is stored in the tag and attached.
            HeaderContainer container = getHeaderContainer(location.index, convertView, parent);
            View sectionView = adapter.getSectionView(location.index, (View) container.getTag(), parent);
            gridView.detachHeader((View) container.getTag());
            container.setTag(sectionView);
            gridView.attachHeader(sectionView);
            view = container;
            headerView = container;
        } else if (location.kind == -3) {
            // The other cells of a header row are empty views sized to the header container bound
            // most recently.
            view = wrapMeasureTarget(convertView, parent, headerView);
        } else if (location.kind == -1) {
            // Filler cells are empty views sized to the real item view returned most recently.
            view = wrapMeasureTarget(convertView, parent, lastItemView);
        } else {
            view = adapter.getView(location.kind, convertView, parent);
            lastItemView = view;
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Three extra types for the placeholder cells, matching the offset used in
        // getItemViewType.
        return adapter.getViewTypeCount() + 3;
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        ItemLocation location = getItemLocation(position);
        if (location.kind == -1 || location.kind == -2 || location.kind == -3) {
            return false;
        }
        return adapter.isEnabled(location.kind);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers are added to the wrapped adapter itself, so they hear its changes directly
        // rather than through this adapter.
        adapter.registerDataSetObserver(observer);
    }

    public void setNumColumns(int numColumns) {
        // The cell count depends on the column count, so it is marked stale; no observers are
        // notified here.
        this.numColumns = numColumns;
        countValid = false;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    private MeasureTargetView wrapMeasureTarget(View convertView, ViewGroup parent, View measureTarget) {
        // A recycled convertView can be cast because filler and header-row cells have their own
        // view types, so only views of the same kind come back here.
        MeasureTargetView measureTargetView = (MeasureTargetView) convertView;
        if (measureTargetView == null) {
            measureTargetView = new MeasureTargetView(context);
        }
        measureTargetView.setMeasureTarget(measureTarget);
        return measureTargetView;
    }

    private HeaderContainer getHeaderContainer(int section, View convertView, ViewGroup parent) {
        // Same reasoning as wrapMeasureTarget: the header type is recycled only into header cells.
        HeaderContainer container = (HeaderContainer) convertView;
        if (container == null) {
            return new HeaderContainer(context);
        }
        return container;
    }

    private int getPadding(int section) {
        // Filler cells needed to complete a section's last row: 4 items in 3 columns leave 1 cell
        // in the last row, so 2 are added, while a size that fills its rows exactly adds none.
        int paddingInRow = adapter.getSectionSize(section) % numColumns;
        return paddingInRow == 0 ? 0 : numColumns - paddingInRow;
    }

    protected long getSectionPosition(int position) {
        // Gives the section index of the position, not a wrapped adapter position.
        return getItemLocation(position).index;
    }

    protected View getWrappedView(int position, View convertView, ViewGroup parent) {
        // Null without sections; otherwise the header view of the section that holds the position.
        if (adapter.getSectionCount() == 0) {
            return null;
        }
        return adapter.getSectionView(getItemLocation(position).index, convertView, parent);
    }

    protected ItemLocation getItemLocation(int position) {
        // Walks the sections, taking each one's header row, items and filler off position until it
        // falls inside one; adapterPosition loses only header and filler cells, so it ends as a
        // flat index into the wrapped adapter.
        int offset = position;
        int sections = adapter.getSectionCount();
        if (sections == 0) {
            if (position >= adapter.getCount()) {
                // Positions past the wrapped items count as filler.
                return new ItemLocation(-1, 0);
            }
            return new ItemLocation(position, 0);
        }
        int adapterPosition = offset;
        for (int i = 0; i < sections; i++) {
            int sectionSize = adapter.getSectionSize(i);
            // Position 0 within a section is its header cell; positions 1 to numColumns-1 are the
            // rest of the header row.
            if (position == 0) {
                return new ItemLocation(-2, i);
            }
            offset = position - numColumns;
            if (offset < 0) {
                return new ItemLocation(-3, i);
            }
            adapterPosition -= numColumns;
            // With sections of 4 and 2 in 3 columns, position 12 leaves the first section with
            // position 3 and adapterPosition 12-3-2 = 7; in the second, offset is 0 and
            // adapterPosition 4, the first item of that section in the wrapped adapter.
            if (offset < sectionSize) {
                return new ItemLocation(adapterPosition, i);
            }
            int paddingSize = getPadding(i);
            adapterPosition -= paddingSize;
            position = offset - (sectionSize + paddingSize);
            // A negative remainder means the position lies among this section's filler cells: in
            // that example, position 7 gives 4 - (4 + 2) = -2.
            if (position < 0) {
                return new ItemLocation(-1, i);
            }
        }
        // Beyond the last section, reached for a position at or past getCount.
        return new ItemLocation(-1, sections);
    }

    protected void recalculateCount() {
        // Each section adds its items, its filler and one header row of numColumns cells.
        cachedCount = 0;
        int sections = adapter.getSectionCount();
        if (sections == 0) {
            cachedCount = adapter.getCount();
            countValid = true;
            return;
        }
        for (int i = 0; i < sections; i++) {
            cachedCount = cachedCount + adapter.getSectionSize(i) + getPadding(i) + numColumns;
        }
        countValid = true;
    }

    /**
     * Holds a section header view in its tag and sizes itself to it.
     */
    protected class HeaderContainer extends FrameLayout {
        private int headerId;

        public HeaderContainer(Context context) {
            super(context);
        }

        public int getHeaderId() {
            return headerId;
        }

        public void setHeaderId(int headerId) {
            this.headerId = headerId;
        }

        protected LayoutParams generateDefaultLayoutParams() {
            return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The tag must be set by getView before the first measure pass.
            View headerView = (View) getTag();
            ViewGroup.LayoutParams params = headerView.getLayoutParams();
            if (params == null) {
                params = generateDefaultLayoutParams();
                headerView.setLayoutParams(params);
            }
            if (headerView.getVisibility() != View.GONE) {
                // The header is measured at the full grid width, whatever width this cell is
                // given, with unspecified height unless its layout params fix one; the container
                // then takes the given width and the header's measured height.
                int heightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.height);
                headerView.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(gridView.getWidth(), MeasureSpec.EXACTLY), 0, params.width), heightSpec);
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), headerView.getMeasuredHeight());
        }
    }

    /**
     * Position of a grid cell: kind is the wrapped adapter's position, or -2 for a section header,
     * -3 for the rest of the header row and -1 for filler cells after a section.
     */
    protected class ItemLocation {
        protected int index;
        protected int kind;

        protected ItemLocation(int kind, int index) {
            this.kind = kind;
            this.index = index;
        }
    }

    /**
     * Empty cell whose height copies another view's last measured height.
     */
    protected class MeasureTargetView extends View {
        private View measureTarget;

        public MeasureTargetView(Context context) {
            super(context);
        }

        public void setMeasureTarget(View view) {
            this.measureTarget = view;
        }

        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The target's measured height is used as an exact height, so the target must already
            // have been measured for the row to line up.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(measureTarget.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }
}
