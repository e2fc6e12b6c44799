/*
 * Holds one group's module configuration: an SCS module plus a list of UnitModuleData, one per
 * unit, each with its own SIU, panel and menu modules.
 */
package com.draratro.xwc.config.system.model;

import java.util.ArrayList;
import java.util.List;

public class GroupModuleData {

	private Module scs;
	private List<UnitModuleData> unitModuleDataList;
	
	public GroupModuleData() {
		// Four is only a capacity hint; the list starts empty and grows past four if needed.
		unitModuleDataList = new ArrayList<UnitModuleData>(4);
	}
	
	public Module getScs() {
		return scs;
	}
	public void setScs(Module scs) {
		this.scs = scs;
	}
	public List<UnitModuleData> getUnitModuleDataList() {
		return unitModuleDataList;
	}
	public void setUnitModuleDataList(List<UnitModuleData> unitModuleDataList) {
		this.unitModuleDataList = unitModuleDataList;
	}
}
