/*
 * Calls shutdown and reboot on the manager and checks that each returns true and adds a poweroff
 * and a reboot entry to the requests() log.
 */
package com.draratro.xwc.config.util;

import static org.junit.Assert.assertTrue;

import com.draratro.xwc.ControllerTestBase;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * SCS Shutdown and SCS Reboot of Others, against the poweroff and reboot stand-ins.
 */
public class SystemShutdownManagerTest extends ControllerTestBase {

    @Autowired
    private SystemShutdownManager systemShutdownManager;

    @Test
    public void shutdownAndRebootReachTheController() throws Exception {
        // Only text logged after this length counts, so entries from earlier tests are ignored.
        int before = requests().length();
        assertTrue(systemShutdownManager.shutdownSystem());
        assertTrue(systemShutdownManager.rebootSystem());
        String recorded = requests().substring(before);
        assertTrue(recorded.contains(" poweroff"));
        assertTrue(recorded.contains(" reboot"));
    }
}
