/*
 * Holds the version list reported for one module, identified by a device id and a line id. The
 * list stays null until the setter is called.
 */
package com.draratro.xwc.config.version.model;

import java.util.List;

public class ModuleVersionData {

    /**
     * Both ids are stored as short, so values outside the short range cannot be held.
     */
    private short deviceId;
    private short lineId;
    private List<VersionData> versionDataList;

    public ModuleVersionData() {
    }

    public short getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(short deviceId) {
        this.deviceId = deviceId;
    }

    public short getLineId() {
        return lineId;
    }

    public void setLineId(short lineId) {
        this.lineId = lineId;
    }

    public List<VersionData> getVersionDataList() {
        return versionDataList;
    }

    public void setVersionDataList(List<VersionData> versionDataList) {
        this.versionDataList = versionDataList;
    }
}
