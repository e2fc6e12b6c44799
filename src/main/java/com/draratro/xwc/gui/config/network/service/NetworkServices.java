/*
 * Spring service that receives the NetworkConfig bean by field injection and hands it to callers,
 * such as GUI code that looks this service up by name.
 */
package com.draratro.xwc.gui.config.network.service;

import com.draratro.xwc.config.network.NetworkConfig;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NetworkServices {

    @Autowired
    private NetworkConfig networkConfig;

    /**
     * @return the networkConfig
     */
    public NetworkConfig getNetworkConfig() {
        return networkConfig;
    }

}
