/*
 * Declares the module configuration operations: reading a group's module layout and the modules
 * available after a given time, changing the SCS group id, configuring and rebooting modules,
 * signalling panels by MAC, and deleting, listing, backing up and restoring module records. Most
 * change calls report success as a boolean, while the configure and reboot calls return a list of
 * modules.
 */
package com.draratro.xwc.config.system;

import com.draratro.xwc.config.system.model.GroupModuleData;
import com.draratro.xwc.config.system.model.Module;

import java.util.Calendar;
import java.util.List;

// ===============================
// Module config related functions
// ===============================
public interface ModuleConfigManager {

	public void showGroupModuleData(GroupModuleData groupModuleData);
	public GroupModuleData getModuleConfigDataFromDB(Calendar timestamp);
	
	public List<Module> getAvailableModules(short groupId, Calendar timestamp);
	public List<Module> getAvailableModules(Calendar timestamp);
	public List<Integer> getErrorLines(short unitId, Calendar timestamp);

	public boolean changeScsGroupId(short newId);

	public boolean updateModuleConfigDB();
	public List<Module> setConfigAndRebootModules(List<Module> config);
	public List<Module> rebootModules(List<Module> modules);

	
	/**
	 * As a varargs method, a call with no ids passes an empty array, not null.
	 */
	public boolean rebootModule(short... groupIds);
	// turn off event display in Panel
	public boolean turnOffLightOfModules(List<String> moduleMacs);
	// blink panel in line of module
	public boolean blinkModule(String moduleMac);

	public int deleteModuleFromDB(String moduleMac);	// delete module in DB

	public List<Module> getAllModulesFromDB();	// get all modules in DB

	public boolean backupData();

	public boolean restoreData();

	public Module getScsModule();

}
