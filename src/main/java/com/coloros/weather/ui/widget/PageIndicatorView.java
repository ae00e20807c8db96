package com.coloros.weather.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

import com.coloros.weather.R;
import com.coloros.weather.util.WeatherUtils;

/**
 * Displays page indicator for city navigation
 */
public class PageIndicatorView extends View {

    /**
     * Row of page dots. Slot 0 can use the wider local-city bitmap, and the selected dot is
     * tinted.
     */
    private int pageCount;// page number
    private int selectedIndex;// current selected page.
    private int selectedColor;

    private Bitmap localFocusedBitmap;
    private Bitmap localUnfocusedBitmap;

    private Bitmap focusedBitmap;
    private Bitmap unfocusedBitmap;

    private Paint localPaint;
    private Paint unfocusedPaint;

    private int localWidth;
    private int localHeight;

    private int focusedWidth;

    private boolean isLocal;

    private int spacing;

    private Paint focusedPaint;

    public PageIndicatorView(Context context) {
        super(context);
        initBitmaps(context);
    }

    /**
     * The bitmaps are decoded here and again on reattach, and the view is sized from the
     * local-focused bitmap. All
     * four drawables must decode, or the width reads throw.
     */
    private void initBitmaps(Context context) {
        decodeBitmaps();

        localWidth = localFocusedBitmap.getWidth();
        localHeight = localFocusedBitmap.getHeight();

        focusedWidth = focusedBitmap.getWidth();

        spacing = getResources().getDimensionPixelSize(R.dimen.city_nav_bar_interval);
        unfocusedPaint = new Paint();

        localPaint = new Paint();
        // SRC_IN keeps the paint color only where the indicator bitmap already has alpha, which
        // tints the shape.
        localPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        focusedPaint = new Paint();
        focusedPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    public void setIndicatorState(int totalCount, int selected, int color) {
        pageCount = totalCount;
        selectedIndex = selected;
        selectedColor = color;
        invalidate();
    }

    public void setIndicatorFocus(int totalCount, int selected, boolean isLocal) {
        pageCount = totalCount;
        selectedIndex = selected;
        this.isLocal = isLocal;
        invalidate();
    }

    /**
     * A color of 0 means no tint. In onDraw, focusedPaint then keeps whatever color it had before.
     */
    public void setIndicatorStateWithColor(int totalCount, int selected, boolean isLocal, int color) {
        pageCount = totalCount;
        selectedIndex = selected;
        this.isLocal = isLocal;
        selectedColor = color;

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored. The width is a fixed dimension and the height is the
        // local bitmap height.
        int width = getResources().getDimensionPixelSize(R.dimen.city_nav_bar_width);
        int height = localHeight;

        setMeasuredDimension(width, height);
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        boolean isRtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;

        // Slots 0 and 1 step by the local width. Later slots step by the focused width, shifted by
        // dw to account for the wider slot 0. For example, with local width 20, focused width 12
        // and spacing 4: slot 0 is at 0, slot 1 at 24, slot 2 at 8 + 32 = 40, and slot 3 at 56.
        // RTL mirrors these from the right edge of the view.
        int dw = localWidth - focusedWidth;

        for (int i = 0; i < pageCount; i++) {
            float left;
            if (isRtl) {
                int right = getWidth() - ((isLocal && i == 0) ? localWidth : focusedWidth);
                if (i > 1) {
                    left = right - dw - (focusedWidth + spacing) * i;
                } else {
                    left = right - (localWidth + spacing) * i;
                }
            } else {
                if (i > 1) {
                    left = 0 + dw + (focusedWidth + spacing) * i;
                } else {
                    left = 0 + (localWidth + spacing) * i;
                }
            }


            if (isLocal && i == 0) {
                // The local city.
                if (selectedColor != 0 && i == selectedIndex) {
                    localPaint.setColor(WeatherUtils.getColorCompat(mContext, selectedColor));
                    localPaint.setAlpha(255);
                } else {
                    localPaint.setColor(Color.TRANSPARENT);
                    localPaint.setAlpha(255);
                }

                // Prepare an empty bitmap-layer to draw to.
                Bitmap localbitmap = Bitmap.createBitmap(localWidth, localHeight, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(localbitmap);

                if (selectedIndex != i) {
                    c.drawBitmap(localUnfocusedBitmap, 0, 0, null);
                } else {
                    c.drawBitmap(localFocusedBitmap, 0, 0, null);
                }

                // The local-indicator uses its own alpha-channel to refine its color.
                if (selectedColor != 0 && i == selectedIndex) {
                    c.drawRect(0, 0, localWidth, localHeight, localPaint);
                }

                // The temporary bitmap-layer attached with new alpha-mask is drawn at here.
                canvas.drawBitmap(localbitmap, left, 0, null);

            } else {
                // Other cities of bookmark.
                if (i == selectedIndex) {
                    if (selectedColor != 0) {
                        focusedPaint.setColor(WeatherUtils.getColorCompat(mContext, selectedColor));
                    }

                    // Prepare an empty bitmap-layer to draw to.
                    Bitmap bitmap = Bitmap.createBitmap(focusedBitmap.getWidth(),
                            focusedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(bitmap);
                    c.drawBitmap(focusedBitmap, 0, 0, null);
                    // The indicator uses its own alpha-channel to refine its color.
                    c.drawRect(0, 0, focusedBitmap.getWidth(), focusedBitmap.getHeight(), focusedPaint);

                    // The temporary bitmap-layer attached with new alpha-mask is drawn at here.
                    canvas.drawBitmap(bitmap, left, 0, null);

                    focusedPaint.setAlpha(255);
                } else {
                    canvas.drawBitmap(unfocusedBitmap, left, 0, unfocusedPaint);
                }
            }

        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (localFocusedBitmap == null || localFocusedBitmap.isRecycled()) {
            decodeBitmaps();
        }
    }

    private void decodeBitmaps() {
        focusedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.indicator_focused);
        unfocusedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.indicator_unfocused);

        localFocusedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.local_indicator_focused);
        localUnfocusedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.local_indicator_unfocused);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The bitmaps are decoded in the constructor and reloaded on reattach after being
        // recycled here.
        if (localFocusedBitmap != null && !localFocusedBitmap.isRecycled()) {
            localFocusedBitmap.recycle();
        }
        if (focusedBitmap != null && !focusedBitmap.isRecycled()) {
            focusedBitmap.recycle();
        }
        if (unfocusedBitmap != null && !unfocusedBitmap.isRecycled()) {
            unfocusedBitmap.recycle();
        }

        if (localUnfocusedBitmap != null && !localUnfocusedBitmap.isRecycled()) {
            localUnfocusedBitmap.recycle();
        }
        super.onDetachedFromWindow();
    }
}
