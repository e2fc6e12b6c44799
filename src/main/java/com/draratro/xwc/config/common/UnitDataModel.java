/*
 * Constants shared by the configuration code: group and unit counts, short device-type
 * identifiers, and display names for the menu and fourteen panel rows. The private constructor
 * prevents instances.
 */
package com.draratro.xwc.config.common;

public class UnitDataModel {

	private UnitDataModel() {}

	public static final int NUM_GROUP = 8;
	public static final int NUM_UNIT = 4;
	public static final short SCS_ID = 0;
	public static final short MENU_ID = 1;
	public static final short SWR_ID = 2;
	public static final short DME_ID = 3;
	public static final short SIU_ID = 13;
	public static final short PANEL_ID = 14;
	public static final short PANEL_CTRL_ID = 100;
	public static final int NUM_DEVICE = 15; // Menu x1, Panel x14
	/**
	 * Index 0 is the menu and indexes 1 to 14 are panel rows, space-padded to equal width. The
	 * array length matches NUM_DEVICE.
	 */
	public static final String[] DEVICE_NAMES = { " Menu", " 1st Row", " 2nd Row", " 3rd Row", " 4th Row", " 5th Row",
		" 6th Row", " 7th Row", " 8th Row", " 9th Row", "10th Row", "11th Row", "12th Row", "13th Row", "14th Row" };

	public static final int NUM_PANEL_MODULE = 14;
	public static final String[] PANEL_MODULE_NAMES = { "1st Row", "2nd Row", "3rd Row", "4th Row", "5th Row",
		"6th Row", "7th Row", "8th Row", "9th Row", "10th Row", "11th Row", "12th Row", "13th Row", "14th Row" };
}
