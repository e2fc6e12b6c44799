/*
 * Groups version data for one group: a single SCS module entry plus a list of unit entries. The
 * unit list starts empty with initial capacity 4, which is not a size limit.
 */
package com.draratro.xwc.config.version.model;

import java.util.ArrayList;
import java.util.List;

public class GroupVersionData {
    private ModuleVersionData scsVersion;
    private List<UnitVersionData> unitVersionDataList = new ArrayList<UnitVersionData>(4);

    public GroupVersionData() {
    }

    public ModuleVersionData getScsVersion() {
        return scsVersion;
    }

    public void setScsVersion(ModuleVersionData scsVersion) {
        this.scsVersion = scsVersion;
    }

    /**
     * Returns the live list rather than a copy, so callers can add units to it directly.
     */
    public List<UnitVersionData> getUnitVersionDataList() {
        return unitVersionDataList;
    }

    public void setUnitVersionDataList(List<UnitVersionData> unitVersionDataList) {
        this.unitVersionDataList = unitVersionDataList;
    }
}
