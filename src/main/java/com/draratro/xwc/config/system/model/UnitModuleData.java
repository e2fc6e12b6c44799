/*
 * Groups one unit's modules: a single SIU module and separate panel and menu lists, all null until
 * set, unlike GroupModuleData, which creates its list up front.
 */
package com.draratro.xwc.config.system.model;

import java.util.List;

public class UnitModuleData {

	private Module siu;
	private List<Module> panelList;
	private List<Module> menuList;
	
	public Module getSiu() {
		return siu;
	}
	public void setSiu(Module siu) {
		this.siu = siu;
	}
	public List<Module> getPanelList() {
		return panelList;
	}
	public void setPanelList(List<Module> panelList) {
		this.panelList = panelList;
	}

	public List<Module> getMenuList() {
		return menuList;
	}

	public void setMenuList(List<Module> menuList) {
		this.menuList = menuList;
	}

}
