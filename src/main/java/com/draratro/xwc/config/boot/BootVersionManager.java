/*
 * Lists and switches the installed boot versions for the panel and the menu. The setters report
 * success as a boolean.
 */
package com.draratro.xwc.config.boot;

import java.util.List;

public interface BootVersionManager {

	public List<String> getPanelVersionList();

	public String getCurrentPanelVersion();

	public List<String> getMenuVersionList();

	public String getCurrentMenuVersion();

	public boolean setCurrentPanelVersion(String version);

	public boolean setCurrentMenuVersion(String version);

}
