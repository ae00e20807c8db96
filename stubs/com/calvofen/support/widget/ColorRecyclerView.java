// Stand-in for the UI library's ColorRecyclerView: a platform ListView driven by a RecyclerView-like
// adapter (a) that makes and binds view holders (w). A drag helper (a.c) attached to it takes the
// touch stream while a row is dragged.
package com.calvofen.support.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.IdentityHashMap;
import java.util.Map;

public class ColorRecyclerView extends ListView {
    public abstract static class w {
        public final View itemView;
        /** Adapter position of the last bind. */
        int position = -1;

        public w(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class a {
        private final DataSetObservable observable = new DataSetObservable();

        /** Makes the holder of a new row. */
        public abstract w a(ViewGroup parent, int viewType);

        /** Shows the item at position in holder's row. */
        public abstract void a(w holder, int position);

        /** Number of items. */
        public abstract int a();

        /** Stable id of the item at position. */
        public long b(int position) {
            return position;
        }

        /** Removes the row at position; subclasses drop the item from their data first. */
        public void d(int position) {
            c(position);
        }

        /** The item at position was removed. */
        public void c(int position) {
            observable.notifyChanged();
        }

        /** The item at from moved to to. */
        public void a(int from, int to) {
            observable.notifyChanged();
        }

        public void notifyDataSetChanged() {
            observable.notifyChanged();
        }
    }

    com.calvofen.support.widget.a.c dragHelper;

    public ColorRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(final a adapter) {
        setAdapter(adapter == null ? null : new BaseAdapter() {
            private final Map<View, w> holders = new IdentityHashMap<>();

            @Override
            public int getCount() {
                return adapter.a();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return adapter.b(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                w holder = convertView == null ? null : holders.get(convertView);
                if (holder == null) {
                    holder = adapter.a(parent, 0);
                    holders.put(holder.itemView, holder);
                }
                holder.position = position;
                adapter.a(holder, position);
                return holder.itemView;
            }

            @Override
            public void registerDataSetObserver(DataSetObserver observer) {
                adapter.observable.registerObserver(observer);
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {
                adapter.observable.unregisterObserver(observer);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dragHelper == null || !dragHelper.isDragging()) {
            return super.dispatchTouchEvent(ev);
        }
        if (!dragHelper.listCancelled) {
            // The list and its rows saw the start of this gesture; end it for them.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            dragHelper.listCancelled = true;
        }
        dragHelper.onTouch(ev);
        return true;
    }
}
