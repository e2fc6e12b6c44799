/*
 * Declares the time settings service: maps of continent names, of countries and of each
 * continent's countries, plus reading and changing the system timezone and date, with boolean
 * results on the two change calls.
 */
package com.draratro.xwc.config.time;

import com.draratro.xwc.config.time.model.Continent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.HashMap;

public interface TimezoneManager {

	//====
	// Map
	//====
	public EnumMap<Continent, String> getContinentNameMap();
	public HashMap<String, String> getCountryMap();
	public EnumMap<Continent, ArrayList<String>> getContinentCountryMap();
	
	
	public boolean changeSystemTimezone(String timezone);
	public String getSystemDate();
	public Calendar getSystemCalendar();
	public boolean changeSystemDate(Calendar systemCalendar);
	public String getCurrentTimezone();

}
