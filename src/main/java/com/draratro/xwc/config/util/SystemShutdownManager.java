/*
 * Declares operations to power off and reboot the system, each returning a success flag.
 */
package com.draratro.xwc.config.util;

/**
 * SystemShutdownManager
 *
 */
public interface SystemShutdownManager {
   public boolean shutdownSystem();
   public boolean rebootSystem();
}
