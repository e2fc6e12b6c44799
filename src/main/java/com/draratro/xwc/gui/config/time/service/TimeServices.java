package com.draratro.xwc.gui.config.time.service;

import com.draratro.xwc.config.time.TimezoneManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * This is a component class for time setting.
 */
@Service
public class TimeServices {

    /**
     * TimezoneManager instance
     */
    @Autowired
    TimezoneManager timezoneManager;

    /**
     * Get timezone manager
     * @return timezoneManager
     */
    public TimezoneManager getTimezoneManager() {
        // Holds the instance Spring injected into the field; null if this object was built outside
        // Spring.
        return timezoneManager;
    }
    
}
