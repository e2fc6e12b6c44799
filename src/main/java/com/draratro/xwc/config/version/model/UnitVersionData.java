/*
 * Splits a unit's module version entries into panel modules and all other modules. Both lists are
 * null until their setters are called.
 */
package com.draratro.xwc.config.version.model;

import java.util.List;

public class UnitVersionData {

    private List<ModuleVersionData> panelVersionList;
    private List<ModuleVersionData> otherVersionList;

    public UnitVersionData() {
    }

    public List<ModuleVersionData> getPanelVersionList() {
        return panelVersionList;
    }

    public List<ModuleVersionData> getOtherVersionList() {
        return otherVersionList;
    }

    public void setPanelVersionList(List<ModuleVersionData> panelVersionList) {
        this.panelVersionList = panelVersionList;
    }

    public void setOtherVersionList(List<ModuleVersionData> otherVersionList) {
        this.otherVersionList = otherVersionList;
    }
}
