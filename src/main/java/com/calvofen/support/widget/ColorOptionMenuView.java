/*
 * Shows menu items through ColorMenuLayout and plugs into MenuBuilder both as its MenuView and as
 * the invoker that runs a chosen item. initialize stores the builder, and item selections from the
 * layout are passed to it through invokeItem. On the first draw a touch helper is created that
 * exposes each item as a virtual accessibility view, answering its queries with the layout's item
 * lookup, bounds, labels and click handling.
 */
package com.calvofen.support.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Button;

import color.support.v4.view.ViewCompat;
import color.support.v7.appcompat.R;
import color.support.v7.internal.view.menu.MenuBuilder;
import color.support.v7.internal.view.menu.MenuItemImpl;
import color.support.v7.internal.view.menu.MenuView;

import com.calvofen.support.internal.widget.ColorViewExplorerByTouchHelper;

public class ColorOptionMenuView extends ColorMenuLayout implements MenuBuilder.ItemInvoker,
        MenuView {

    /**
     * Only stored and returned by the setter and getter here.
     */
    private color.support.v7.internal.view.menu.b presenter = null;
    private MenuBuilder menuBuilder = null;
    private ColorViewExplorerByTouchHelper touchHelper;
    private ColorViewExplorerByTouchHelper.ExplorerCallback explorerCallback =
            new ColorViewExplorerByTouchHelper.ExplorerCallback() {

                // Last index returned by getVirtualViewAt; getDisablePosition reads it.
                private int hoveredIndex = -1;

                @Override
                public int getVirtualViewAt(float x, float y) {
                    // Stores the hit index before returning it, so a later disabled-item check
                    // refers to the item under the pointer.
                    return hoveredIndex = ColorOptionMenuView.this.findItemIndex((int) x, (int) y);
                }

                @Override
                public void getItemBounds(int i, Rect rect) {
                    ColorOptionMenuView.this.getItemRect(i, rect);
                }

                @Override
                public CharSequence getItemDescription(int position) {
                    return ColorOptionMenuView.this.getItemLabel(position);
                }

                @Override
                public void performAction(int i, int action, boolean b) {
                    // Clicks the item, then has the helper send event type 1 for that same virtual
                    // view.
                    ColorOptionMenuView.this.performItemClick(i);
                    touchHelper.sendEventForVirtualView(i, 1);
                }

                @Override
                public int getCurrentPosition() {
                    return currentIndex;
                }

                @Override
                public int getItemCount() {
                    return items.size();
                }

                @Override
                public CharSequence getClassName() {
                    return Button.class.getName();
                }

                // Returns hoveredIndex only when the last hovered item exists and is disabled, and
                // -1 otherwise.
                @Override
                public int getDisablePosition() {
                    MenuItem item = null;
                    // A negative index means no item was hit, so the lookup is skipped.
                    if (hoveredIndex >= 0) {
                        MenuItemLayout menuItemLayout = ColorOptionMenuView.this.getItemLayout(hoveredIndex);
                        if (menuItemLayout != null) {
                            item = menuItemLayout.getMenuItem();
                        }
                    }

                    if (item != null && !item.isEnabled()) {
                        return hoveredIndex;
                    }
                    return -1;
                }
            };

    public ColorOptionMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public ColorOptionMenuView(Context context) {
        this(context, null);
    }

    public ColorOptionMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.colorBottomMenuViewStyle);
    }

    @Override
    boolean onMenuItemSelected(MenuItem item) {
        if (getMenuBuilder() != null) {
            return invokeItem((MenuItemImpl) item);
        } else {
            return false;
        }
    }

    @Override
    public boolean invokeItem(MenuItemImpl item) {
        // Requires initialize to have run first, since menuBuilder is null before that.
        return menuBuilder.a(item, 0);
    }

    public int getWindowAnimations() {
        return 0;
    }

    public void setPresenter(color.support.v7.internal.view.menu.b presenter) {
        this.presenter = presenter;
    }

    public color.support.v7.internal.view.menu.b getPresenter() {
        return presenter;
    }

    public MenuBuilder getMenuBuilder() {
        return menuBuilder;
    }

    @Override
    public void initialize(MenuBuilder menuBuilder) {
        this.menuBuilder = menuBuilder;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (touchHelper == null) {
            touchHelper = new ColorViewExplorerByTouchHelper(this);
            touchHelper.setExplorerCallback(explorerCallback);
            ViewCompat.setAccessibilityDelegate(this, touchHelper);
        }
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        if (touchHelper != null && touchHelper.dispatchHoverEvent(event)) {
            return true;
        }
        return super.dispatchHoverEvent(event);
    }

    @Override
    public void clearAccessibilityFocus() {
        if (touchHelper != null) {
            touchHelper.clearFocusedVirtualView();
        }
    }
}
