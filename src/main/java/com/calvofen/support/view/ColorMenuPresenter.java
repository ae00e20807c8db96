package com.calvofen.support.view;

import color.support.v7.internal.view.menu.SubMenuBuilder;

/**
 * Receives menu-state callbacks; the boolean results report whether the call was handled, so
 * implementations returning false let others handle it.
 */
public interface ColorMenuPresenter {
    /**
     * Called when menu mode changed
     *
     * @param menu menu
     * @param cascade true if menu coming as cascade menu, otherwise false
     */
    void onMenuModeChanged(ColorMenuBuilder menu, boolean cascade);

    /**
     * Called when new submenu opened if cascade menu,otherwise do nothing
     *
     * @param colorMenu menu
     * @return true if handled, otherwise false
     */
    boolean onSubMenuSelected(SubMenuBuilder colorMenu);

    /**
     * Set if menu opened.
     *
     * @param open true if menu is opened, otherwise false
     */
    void setOverflowOpen(boolean open);

    /**
     * Called when menu items changed
     *
     * @param menu menu builder of the item
     * @param colorMenuItem menu item
     * @return true if handled, otherwise false if menu item not changed
     */
    boolean onItemChanged(ColorMenuBuilder menu, ColorMenuItemImpl colorMenuItem);

    /**
     * Called when menu item selected
     *
     * @param menu selected item menu builder
     * @param colorMenuItem selected menu item
     * @return true if handled, otherwise false
     */
    public boolean onItemSelected(ColorMenuBuilder menu, ColorMenuItemImpl colorMenuItem);

    /**
     * Return if menu is opened.
     * @return true if menu is opened, otherwise false
     */
    boolean isOverflowOpen();
}
