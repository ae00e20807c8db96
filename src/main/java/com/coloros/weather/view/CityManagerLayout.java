/*
 * RelativeLayout that can be told to swallow touches: while disabled, dispatchTouchEvent returns
 * true without dispatching the event, so neither the layout nor any child sees it.
 */
package com.coloros.weather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class CityManagerLayout extends RelativeLayout{
  /**
   * Starts true, so touches pass through until setListEnable(false) is called.
   */
  private boolean listEnabled = true;

    public CityManagerLayout(Context context) {
        super(context);
    }

    public CityManagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(listEnabled){
            return super.dispatchTouchEvent(event);
        }else
            return true;
    }

    public void setListEnable(boolean enable){
        listEnabled = enable;
    }
}
