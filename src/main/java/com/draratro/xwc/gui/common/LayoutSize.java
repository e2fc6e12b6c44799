/*
 * Keeps fixed pixel sizes for the main layout and derives the main content area's size from the
 * current browser window.
 */
package com.draratro.xwc.gui.common;

import com.vaadin.server.Page;

public class LayoutSize {
    public static final int MAIN_LAYOUT_MARGINS_SIZE_PX = 10;
    public static final int MENU_LAYOUT_WIDTH_PX = 200;
    public static final int V_SEPARATOR_WIDTH_PX = 5;
    public static final int TIME_LAYOUT_AREA_COLUMN_WIDTH = 130;
    public static final int TIME_LAYOUT_COUNTRY_COLUMN_WIDTH = 300;
    public static final int NETWORK_LAYOUT_FIELD_WIDTH = 250;
    public static final int NETWORK_LAYOUT_MVSLAN_IPV4_FIELD_WIDTH = 200;
    public static final int WIZARD_BUTTON_PANEL_SIZE = 50;

    /**
     * Needs a current Page, as during request handling; for example, a 1280-pixel window gives
     * 1280-200-5-20-40 = 1015.
     */
    public static int getCurrentMainContentWidth() {
        return Page.getCurrent().getBrowserWindowWidth() - MENU_LAYOUT_WIDTH_PX - V_SEPARATOR_WIDTH_PX - 2 * MAIN_LAYOUT_MARGINS_SIZE_PX - 40;
    }

    /**
     * For example, an 800-pixel window height gives 800-20-20 = 760.
     */
    public static int getCurrentMainContentHeight() {
        return Page.getCurrent().getBrowserWindowHeight() - 2 * MAIN_LAYOUT_MARGINS_SIZE_PX - 20;
    }
}
