/*
 * Tree table of continents and their countries, built once from the two maps provided by the
 * TimezoneManager. Each continent becomes a root row with only Area set, and each country becomes
 * a leaf child with only Country set. That difference lets the click handler and
 * getSelectedCountryName tell the two kinds of row apart. Clicking a continent row toggles whether
 * it is expanded. init collapses everything.
 */
package com.draratro.xwc.gui.config.time.layout;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.time.TimezoneManager;
import com.draratro.xwc.config.time.model.Continent;
import com.draratro.xwc.gui.common.LayoutSize;
import com.draratro.xwc.gui.common.SpringContextHelper;
import com.draratro.xwc.gui.config.time.service.TimeServices;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.server.VaadinServlet;
import com.vaadin.ui.TreeTable;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * TimezoneTreeTable has a tree structure which has country name and area that belong to.<br>
 * For example, Asia {COUNTRY NAME1, COUNTY NAME2, .... },<br>
 *                   Europe {}<br>
 *
 * The table content are generated from Continent enum and ArrayList of country name.
 */
public class TimezoneTreeTable extends TreeTable {
	private static final long serialVersionUID = -3501789137793688435L;
	protected static CustomLogger logger = new CustomLogger(TimezoneTreeTable.class);

	// Property id in the container table (for addContainerProperty)
	private static final String AREA_PROPERTY = "Area";
	/**
	 * A null Country value marks a continent row. Both the click handler and
	 * getSelectedCountryName depend on this.
	 */
	private static final String COUNTRY_PROPERTY = "Country";

	public TimezoneTreeTable() {
		this.setSizeFull();
		this.setColumnWidth(AREA_PROPERTY, LayoutSize.TIME_LAYOUT_AREA_COLUMN_WIDTH);
		this.setColumnWidth(COUNTRY_PROPERTY, LayoutSize.TIME_LAYOUT_COUNTRY_COLUMN_WIDTH);
		this.setSortEnabled(false);
		this.setSelectable(true);

		this.addContainerProperty(AREA_PROPERTY, String.class, null);
		this.addContainerProperty(COUNTRY_PROPERTY, String.class, null);

		SpringContextHelper helper = new SpringContextHelper(VaadinServlet.getCurrent().getServletContext());
		TimeServices timeServices = (TimeServices) helper.getBean("timeServices");
		TimezoneManager timezoneManager = timeServices.getTimezoneManager();

		EnumMap<Continent, String> continentMap = timezoneManager.getContinentNameMap();
		EnumMap<Continent, ArrayList<String>> continentCountryMap = timezoneManager.getContinentCountryMap();
		// Only the name map is checked. When it is null or empty, the table stays empty and
		// nothing can be selected.
		if (continentMap == null || continentMap.isEmpty()) {
			logger.warn(LogMarkerId.USER_OUTPUT, "[TimeozoneTreeTable] continentMap is null or empty");
		} else {
			// Rows follow the enum's declaration order, not the maps' contents. A country list is
			// read for each constant, so both maps need an entry for every Continent.
			for (Continent continent : Continent.values()) {
				String continentStr = continentMap.get(continent);
				// Passing a null id makes the table generate an id and return it. That id is later
				// used as the parent of the country rows.
				Object continentItem = this.addItem(new Object[] { continentStr, null }, null);
				List<String> countryList = continentCountryMap.get(continent);
				for (String country : countryList) {
					Object countryItem = this.addItem(new Object[] { null, country }, null);
					this.setParent(countryItem, continentItem);
					// Leaf rows get no expand control.
					this.setChildrenAllowed(countryItem, false);
				}
			}
		}

		this.addItemClickListener(new ItemClickEvent.ItemClickListener() {
			private static final long serialVersionUID = 6257373851792911565L;

			@Override
			public void itemClick(ItemClickEvent event) {
				logger.info(LogMarkerId.USER_INPUT, "[itemClick] Clicked item : " + event.getItem().getItemProperty(AREA_PROPERTY).getValue() + ", " + event.getItem().getItemProperty(COUNTRY_PROPERTY).getValue());
				// Only continent rows toggle; clicks on country rows just select them.
				if (event.getItem().getItemProperty(COUNTRY_PROPERTY).getValue() == null) {
					Object itemId = event.getItemId();
					setCollapsed(event.getItemId(), !isCollapsed(itemId));
				}
			}
		});
	}

	public void init() {
		logger.info(LogMarkerId.USER_OUTPUT, "[init] init layout");
		// Collapses every row, leaving only the continents visible.
		for (Object item : this.getItemIds().toArray()) {
			this.setCollapsed(item, true);
		}
	}

	/**
	 * Get country name which is selected by user from this table
	 *
	 * @return Region and country name, e.g. "Asia/Japan"
	 */
	public String getSelectedCountryName() {
		// The table is selectable, so its value is the selected item id, or null when nothing is
		// selected.
		Object itemId = this.getValue();
		if (itemId == null)
			return null;

		Object countryItem = this.getItem(itemId).getItemProperty(COUNTRY_PROPERTY).getValue();
		if (countryItem == null)
			return null;

		// A country row's parent is its continent row. The result joins the parent's Area text and
		// the country with "/".
		return this.getItem(this.getParent(itemId)).getItemProperty(AREA_PROPERTY).getValue() + "/" + countryItem;
	}
}
