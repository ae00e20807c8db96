/*
 * Relative layout that can block all touch input to itself and its children. After
 * setListEnable(false), dispatchTouchEvent reports every event as consumed without passing it on.
 * Touch input is enabled by default.
 */
package com.coloros.weather.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class CityManagerLayout extends RelativeLayout{
    private boolean listEnabled = true;

    public CityManagerLayout(Context context) {
        super(context);
    }

    public CityManagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(!listEnabled){
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    public void setListEnable(boolean listEnabled){
        this.listEnabled = listEnabled;
    }
}
