/*
 * Declares the listener a tab bar consults before switching; returning false keeps the old tab.
 */
package com.jaltator.gui.utils;

public interface ITabBar {

    public interface OnTabItemSelectedListener{
        public boolean onTabItemSelected(ITabBar tabBar, int index);
    }
}
