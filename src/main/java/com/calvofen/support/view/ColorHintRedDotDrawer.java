/*
 * Draws red indicator dots and numbered badges over the icons of a menu's items onto a given
 * canvas. The constructor loads colors, text size and sizes from resources into two paints and
 * several fields. drawDots and drawItems then walk the item list and read each item's indicator
 * type and number. They find the right edge of the item's icon and pass it to drawDot or
 * drawBadge. Both drawing methods move the indicator to the icon's left edge when the
 * configuration's layout direction is right-to-left.
 */
package com.calvofen.support.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextPaint;

import color.support.v7.appcompat.R;

import com.calvofen.support.widget.ColorMenuLayout;

public class ColorHintRedDotDrawer {
    private int bgColor;
    private int textColor;
    private int textSize;
    private ColorMenuLayout.MenuItemList menuItems;
    private TextPaint textPaint = null;
    private Paint paint = new Paint();

    private int normalRadius = 0;
    private int minRadius = 0;
    private int maxRectWidth = 0;
    private int minRectWidth = 0;
    private int maxIconSize = 0;

    private Context context;

    public ColorHintRedDotDrawer(Context context, ColorMenuLayout.MenuItemList menuItems){
        this.context = context;
        this.menuItems = menuItems;
        initResources();
    }


    /**
     * Must run before any drawing, because drawDot and drawBadge read the paints and sizes it
     * fills.
     */
    public void initResources(){
        bgColor = context.getResources().getColor(R.color.color_hint_red_dot_bg_color);
        textColor = context.getResources().getColor(R.color.color_hint_red_dot_text_color);
        textSize = (int) context.getResources().getDimension(R.dimen.color_hint_red_dot_text_size);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.FILL);
        normalRadius = (int)context.getResources().getDimension(R.dimen.color_split_menu_view_normal_point_radius);
        minRadius = (int)context.getResources().getDimension(R.dimen.color_split_menu_view_min_point_radius);
        maxRectWidth = (int)context.getResources().getDimension(R.dimen.color_split_menu_view_max_rect_width);
        minRectWidth = (int)context.getResources().getDimension(R.dimen.color_split_menu_view_min_rect_width);
        maxIconSize = (int)context.getResources().getDimension(R.dimen.color_bottom_menuview_max_icon_size);
    }

    public void drawDots(Canvas canvas){
        drawItems(canvas);
    }

    // draw the indicator dot or badge of every menu item
    public void drawItems(Canvas canvas) {
        int count = menuItems.size();
        if (count > 0 ){

            for (int index = 0; index < count; ++index) {
                ColorMenuLayout.MenuItemLayout item = menuItems.get(index);
                // Items whose menu item is not a ColorMenuItemImpl keep type 0, which matches no
                // case below, so nothing is drawn for them.
                int indicatorType = 0;
                int indicatorNumber = 0;
                if (item.getMenuItem() instanceof ColorMenuItemImpl) {
                    indicatorType = ((ColorMenuItemImpl) item.getMenuItem()).getIndicatorType();
                    indicatorNumber = ((ColorMenuItemImpl) item.getMenuItem()).getIndicatorNumber();
                }
                int totalWidth = item.getRight() - item.getLeft();
                int offsetX = item.getLeft();
                // Centres the largest icon size within the item. A 100-wide item with a 48 icon
                // gives an offset of 26, so drawX is left + 74, the icon's right edge.
                int iconOffset = (totalWidth - maxIconSize) / 2 ;

                // The item's Y position becomes the top edge of its dot or badge.
                int startY = (int) item.getY();
                int drawX = iconOffset+offsetX+maxIconSize;

                switch (indicatorType) {
                    case 1: // dot
                        drawDot(canvas,startY,drawX);
                        break;
                    case 2: // badge with number
                        drawBadge(canvas,startY,drawX,indicatorNumber);
                        break;
                }
            }
        }
    }

    // Draw indicate dot
    public void drawDot(Canvas canvas,int offsetY,int offsetX) {
        // The circle's top sits at offsetY. In right-to-left layouts, subtracting maxIconSize
        // moves the centre onto the icon's left edge.
        canvas.drawCircle(isLayoutRtl() ? offsetX - maxIconSize : offsetX, minRadius + offsetY, minRadius, paint);
    }

    public boolean isLayoutRtl(){
        boolean isLayoutRtl = false;
        // getLayoutDirection exists only from API 17, so older versions always report
        // left-to-right.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            int direction = context.getResources().getConfiguration().getLayoutDirection();
            if (direction == android.util.LayoutDirection.RTL) {
                isLayoutRtl = true;
            }
        }
        return isLayoutRtl;
    }

    // Draw badge number for item
    public void drawBadge(Canvas canvas,int offsetY,int offsetX,int number) {
            String indicatorStr = String.valueOf(number);
            // Zero or negative counts draw no badge.
            if (number <= 0) {
                return;
            }
            RectF rectf = new RectF();
            // The badge starts minRadius left of the icon's right edge, so it overlaps the icon's
            // corner. Its height is twice normalRadius.
            rectf.left =  offsetX - minRadius;
            rectf.top = offsetY;
            rectf.bottom = rectf.top + normalRadius * 2;
            int rectWidth = 0;

            // Widths step by digit count: one digit gives a circle of width normalRadius * 2, and
            // two digits give minRectWidth. A count of 100 or more shows "99+" in maxRectWidth.
            if (number < 10) {
                rectWidth = normalRadius * 2;
            }
            if (number >= 10 && number < 100) {
                rectWidth = minRectWidth;
            }
            if (number >= 100) {
                indicatorStr = "99+";
                rectWidth = maxRectWidth;
            }
            if (isLayoutRtl()) {
                // Mirrors the left-to-right overlap, so the badge's right end lies minRadius past
                // the icon's left edge.
                rectf.left = offsetX-maxIconSize-(rectWidth-minRadius);
            }
            rectf.right = rectf.left + rectWidth;
            canvas.drawRoundRect(rectf, normalRadius, normalRadius, paint);
            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            int strWidth = (int)textPaint.measureText(indicatorStr);
            // Centres the text vertically at the midpoint of top and bottom minus half of ascent
            // plus descent. Ascent is negative, so subtracting it moves the baseline down.
            int baseline = (int) ((rectf.bottom + rectf.top - fontMetrics.ascent - fontMetrics.descent) / 2);
            // Starts the text so that its measured width is centred inside the rectangle.
            canvas.drawText(indicatorStr, (int) (rectf.left+(rectf.right-rectf.left-strWidth)/2), baseline, textPaint);
    }
}
