package com.draratro.xwc.config.network.model;

/**
 * The controller's host name, as handed to hostname_set.
 */
public class HostName {

    private String hostName;

    public HostName(String hostName) {
        this.hostName = hostName;
    }

    public String getHostName() {
        return hostName;
    }
}
