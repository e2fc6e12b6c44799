package com.draratro.xwc.config.version.model;

/**
 * Represents the type of a device.
 */
public enum DeviceType {
    /**
     * valueOf lookups are case-sensitive and must use these mixed-case names exactly, such as
     * "Menu".
     */
    SCS,
    Menu,
    Switcher,
    DME,
    SIU,
    Panel,
    PanelCtrl;
}
