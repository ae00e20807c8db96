/*
 * A settings row that reads an optional jump-mark drawable, three status texts and a click style
 * from styled attributes when it is built, then applies them each time its row view is bound.
 * onBindView looks up each optional child by id and fills it in when its value is set or collapses
 * it otherwise. The click style can force one child to be clickable or not clickable. After
 * construction, only the first status text can be changed, through setStatus1.
 */
package com.calvofen.support.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import color.support.v7.res.Attrs;
import color.support.v7.res.Ids;
import color.support.v7.res.Styleables;

public class ColorJumpPreference extends ColorPreference {
    Context context;

    Drawable jumpMark;

    CharSequence status1;
    CharSequence status2;
    CharSequence status3;

    private int clickStyle = 0;

    public ColorJumpPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        // The defStyleRes argument is not passed on: super gets three arguments and the lookup
        // below uses 0 for the default style resource.
        super(context, attrs, defStyleAttr);

        this.context = context;

        // Values come from the XML attributes first, then from the style named by defStyleAttr; a
        // missing drawable or text reads as null.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.ColorJumpPreference, defStyleAttr, 0);
        jumpMark = a.getDrawable(Styleables.ColorJumpPreference_color_jump_mark);
        status1 = a.getText(Styleables.ColorJumpPreference_color_jump_status1);
        status2 = a.getText(Styleables.ColorJumpPreference_color_jump_status2);
        status3 = a.getText(Styleables.ColorJumpPreference_color_jump_status3);

        // A missing click style reads as 0, which onBindView treats as "leave clickability alone".
        clickStyle = a.getInt(Styleables.ColorJumpPreference_colorClickStyle, 0);

        // The TypedArray is recycled only after every value has been read from it.
        a.recycle();
    }

    public ColorJumpPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ColorJumpPreference(Context context, AttributeSet attrs) {
        // Uses the theme's jump-preference style attribute, so a theme can style every instance
        // without per-layout attributes.
        this(context, attrs, Attrs.colorJumpPreferenceStyle);
    }

    public ColorJumpPreference(Context context) {
        this(context, null);
    }

    public void setStatus1(CharSequence status1) {
        // Notifies only on a real change: null to null or "On" to an equal "On" does nothing,
        // while null to "On", "On" to null or "On" to "Off" stores the value and calls
        // notifyChanged.
        if ((status1 == null && this.status1 != null)
                || (status1 != null && !status1.equals(this.status1))) {
            this.status1 = status1;
            notifyChanged();
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Each child lookup may return null when the bound layout lacks that id, and that child is
        // then skipped.
        View jumpView = view.findViewById(Ids.color_preference_widget_jump);
        if (jumpView != null) {
            if (jumpMark != null) {
                jumpView.setBackgroundDrawable(jumpMark);
                jumpView.setVisibility(View.VISIBLE);
            } else {
                jumpView.setVisibility(View.GONE);
            }
        }

        View oppoPreferenceView = view.findViewById(Ids.oppo_preference);
        if (oppoPreferenceView != null) {
            // Style 1 disables clicks and 2 enables them; 0 or any other value keeps whatever
            // clickability the view already had.
            switch (clickStyle) {
                case 1:
                    oppoPreferenceView.setClickable(false);
                    break;
                case 2:
                    oppoPreferenceView.setClickable(true);
                    break;
            }
        }

        TextView statusView = (TextView) view.findViewById(Ids.color_statusText1);
        if (statusView != null) {
            CharSequence statusText = this.status1;
            // TextUtils.isEmpty treats null and "" alike, so an unset or empty status uses GONE
            // and takes no space in the row.
            if (!TextUtils.isEmpty(statusText)) {
                statusView.setText(statusText);
                statusView.setVisibility(View.VISIBLE);
            } else {
                statusView.setVisibility(View.GONE);
            }
        }

        TextView statusView2 = (TextView) view.findViewById(Ids.color_statusText2);
        if (statusView2 != null) {
            CharSequence statusText2 = this.status2;
            if (!TextUtils.isEmpty(statusText2)) {
                statusView2.setText(statusText2);
                statusView2.setVisibility(View.VISIBLE);
            } else {
                statusView2.setVisibility(View.GONE);
            }
        }

        TextView statusView3 = (TextView) view.findViewById(Ids.color_statusText3);
        if (statusView3 != null) {
            CharSequence statusText3 = this.status3;
            if (!TextUtils.isEmpty(statusText3)) {
                statusView3.setText(statusText3);
                statusView3.setVisibility(View.VISIBLE);
            } else {
                statusView3.setVisibility(View.GONE);
            }
        }
    }
}
