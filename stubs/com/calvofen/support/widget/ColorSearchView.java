// Stand-in for the UI library's ColorSearchView: a platform android.widget.SearchView that also
// reports taps (c) and long presses (d) on its query field and takes the query listener
// color.support.v7.widget.SearchView.c.
package com.calvofen.support.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import color.support.v7.widget.SearchView;

public class ColorSearchView extends android.widget.SearchView {
    public interface c {
        void a();
    }

    public interface d {
        void a();
    }

    private final AutoCompleteTextView queryField;
    private c clickListener;
    private d longClickListener;

    public ColorSearchView(Context context) {
        super(context);
        queryField = findQueryField(this);
        queryField.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP && clickListener != null) {
                    clickListener.a();
                }
                return false;
            }
        });
        queryField.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.a();
                }
                return false;
            }
        });
    }

    private static AutoCompleteTextView findQueryField(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AutoCompleteTextView) {
                return (AutoCompleteTextView) child;
            }
            if (child instanceof ViewGroup) {
                AutoCompleteTextView found = findQueryField((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Keeps the query field open instead of collapsing it to an icon. */
    public void a() {
        setIconifiedByDefault(false);
    }

    /** Sets the query text, submitting it when submit is true. */
    public void a(CharSequence query, boolean submit) {
        setQuery(query, submit);
    }

    public AutoCompleteTextView getSearchAutoComplete() {
        return queryField;
    }

    public void setOnSearchViewClickListener(c listener) {
        clickListener = listener;
    }

    public void setOnSearchViewLongClickListener(d listener) {
        longClickListener = listener;
    }

    public void setOnQueryTextListener(final SearchView.c listener) {
        setOnQueryTextListener(listener == null ? null : new OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return listener.a(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return listener.b(newText);
            }
        });
    }
}
