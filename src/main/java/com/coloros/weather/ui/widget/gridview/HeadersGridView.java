package com.coloros.weather.ui.widget.gridview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid whose adapter falls into sections, each opened by a header a full row wide. Given a
 * HeaderSectionAdapter, it lays it out through a HeadersGridAdapter, which puts a placeholder
 * cell in each header row; the grid draws the header over that row. Item clicks report the
 * position in the section adapter; clicks on header rows and fillers are not reported.
 */
public class HeadersGridView extends GridView {
    private HeadersGridAdapter headersAdapter;
    private final List<View> headers = new ArrayList<>();
    private int columns;
    private boolean headersIgnorePadding;
    public HeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof HeaderSectionAdapter) {
            headersAdapter = new HeadersGridAdapter(getContext(), this, (HeaderSectionAdapter) adapter);
            // At least one column: columns is 0 before setNumColumns runs, and AUTO_FIT (-1) also
            // maps to 1.
            headersAdapter.setNumColumns(Math.max(columns, 1));
            super.setAdapter(headersAdapter);
        } else {
            headersAdapter = null;
            super.setAdapter(adapter);
        }
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // Stored so that a wrapper created later in setAdapter gets the count.
        columns = numColumns;
        if (headersAdapter != null) {
            headersAdapter.setNumColumns(Math.max(columns, 1));
        }
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For a plain adapter the grid position passes through. Otherwise kind holds the
                // section position, negative for header and filler rows, which are dropped.
                int sectionPosition = headersAdapter == null ? position
                        : headersAdapter.getItemLocation(position).kind;
                if (sectionPosition >= 0) {
                    listener.onItemClick(parent, view, sectionPosition, id);
                }
            }
        });
    }

    /** Headers span the grid's full width when true, else the width inside its padding. */
    public void setHeadersIgnorePadding(boolean ignorePadding) {
        headersIgnorePadding = ignorePadding;
        invalidate();
    }

    /** Headers scroll with their rows; the only caller turns sticking off. */
    public void setAreHeadersSticky(boolean sticky) {
    }

    void attachHeader(View header) {
        // Null is ignored and duplicates are kept out, so each header appears once in the list.
        if (header != null && !headers.contains(header)) {
            headers.add(header);
        }
    }

    void detachHeader(View header) {
        headers.remove(header);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only containers tagged with an attached header get one. It is drawn after the
            // children, so it covers the placeholder row.
            if (child instanceof HeadersGridAdapter.HeaderContainer && headers.contains(child.getTag())) {
                drawHeader(canvas, (View) child.getTag(), child.getTop());
            }
        }
    }

    private void drawHeader(Canvas canvas, View header, int top) {
        int left = headersIgnorePadding ? 0 : getPaddingLeft();
        int width = headersIgnorePadding ? getWidth() : getWidth() - getPaddingLeft() - getPaddingRight();
        // Headers are not children of the grid, so they are measured and laid out on every draw:
        // exact width, free height.
        header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, width, header.getMeasuredHeight());
        canvas.save();
        // Layout put the header at 0,0, so the canvas moves it to the row. With padding 16 and row
        // top 300, it lands at 16,300.
        canvas.translate(left, top);
        header.draw(canvas);
        canvas.restore();
    }
}
