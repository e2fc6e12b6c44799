package com.draratro.xwc.config.version.model;

/**
 * One version line of a module: its model, version and time stamp, each possibly empty.
 */
public class VersionData {

    private String model;

    private String version;

    private String timeStamp;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
