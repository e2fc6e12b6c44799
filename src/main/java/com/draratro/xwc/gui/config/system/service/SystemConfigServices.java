/*
 * Spring service that receives a ModuleConfigManager by field injection and returns it through a
 * getter to callers that hold this service.
 */
package com.draratro.xwc.gui.config.system.service;

import com.draratro.xwc.config.system.ModuleConfigManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SystemConfigServices {

	@Autowired
	ModuleConfigManager moduleConfigManager;

	public ModuleConfigManager getModuleConfigManager() {
		return moduleConfigManager;
	}
}
