// Stand-in for the UI library's ColorSearchViewDownUpAnim: a bar holding a ColorSearchView and a
// cancel text button. c() enters search mode (cancel button shown, content dimmed by the
// foreground view while the query is empty); d() leaves it. It builds its own children, so a
// layout needs only this element.
package com.calvofen.support.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ColorSearchViewDownUpAnim extends LinearLayout {
    public interface c {
        void a();
    }

    private final ColorSearchView searchView;
    private final TextView cancelButton;
    private ImageView foreground;
    private boolean searching;

    public ColorSearchViewDownUpAnim(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        searchView = new ColorSearchView(context);
        addView(searchView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        cancelButton = new TextView(context);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        cancelButton.setPadding(padding, padding, padding, padding);
        cancelButton.setVisibility(GONE);
        addView(cancelButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        searchView.getSearchAutoComplete().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateForeground();
            }
        });
    }

    public ColorSearchView getSearchView() {
        return searchView;
    }

    /** Background resource of the search view; 0 removes it. */
    public void setSearchViewBg(int resId) {
        searchView.setBackgroundResource(resId);
    }

    /** The view laid over the content that is shown while searching with an empty query. */
    public void setForeground(ImageView foreground) {
        this.foreground = foreground;
        updateForeground();
    }

    public void setOnClickTextButtonListener(final c listener) {
        cancelButton.setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.a();
            }
        });
    }

    /** Enters search mode. */
    public void c() {
        if (searching) {
            return;
        }
        searching = true;
        cancelButton.setAlpha(0f);
        cancelButton.setVisibility(VISIBLE);
        cancelButton.animate().alpha(1f).setDuration(200);
        updateForeground();
    }

    /** Leaves search mode. */
    public void d() {
        searching = false;
        cancelButton.animate().cancel();
        cancelButton.setVisibility(GONE);
        updateForeground();
    }

    private void updateForeground() {
        if (foreground != null) {
            boolean show = searching && TextUtils.isEmpty(searchView.getQuery());
            foreground.setVisibility(show ? VISIBLE : GONE);
        }
    }
}
