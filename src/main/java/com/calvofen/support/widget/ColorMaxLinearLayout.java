/*
 * Measures a LinearLayout normally and then caps its height at a maximum taken from a dimension
 * resource, with one value for portrait and one for landscape. When the first measure pass comes
 * out taller than the cap, a second pass runs with the first pass's width fixed exactly and the
 * height fixed at the cap.
 */
package com.calvofen.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import color.support.v7.appcompat.R;

class ColorMaxLinearLayout extends LinearLayout {

    private Context context;
    
    public ColorMaxLinearLayout(Context context) {
        super(context);
        this.context = context;
    }

    public ColorMaxLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final DisplayMetrics metrics =
                getContext().getResources()
                        .getDisplayMetrics();
        // Portrait means the screen is narrower than it is tall; a square screen counts as
        // landscape.
        final boolean portrait = metrics.widthPixels < metrics.heightPixels;

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        // First pass with the parent's own specs, to find the natural size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredHeight = getMeasuredHeight();
        int measuredWidth = getMeasuredWidth();

        int widthSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);

        int dialogMaxHeight = 0;
        if (portrait) {
            dialogMaxHeight = context.getResources().getDimensionPixelOffset(
                    R.dimen.color_dialog_max_height);
        } else {
            dialogMaxHeight = context.getResources().getDimensionPixelOffset(
                    R.dimen.color_dialog_max_height_landscape);
        }

        // For example, a natural height of 900 with a cap of 700 is measured again at exactly 700,
        // keeping the first-pass width.
        if (measuredHeight > dialogMaxHeight) {
            super.onMeasure(widthSpec,
                    MeasureSpec.makeMeasureSpec(dialogMaxHeight, MeasureSpec.EXACTLY));
        }
    }
}
