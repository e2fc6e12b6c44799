/*
 * Powers off or reboots the host by running poweroff or reboot through sudo with Apache Commons
 * Exec. Each method builds its own command and executor and reports success as a boolean.
 */
package com.draratro.xwc.config.util;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.springframework.stereotype.Service;

/**
 * SystemShutdownManagerImpl
 */
@Service
public class SystemShutdownManagerImpl implements SystemShutdownManager {
   protected static CustomLogger logger = new CustomLogger(SystemShutdownManagerImpl.class);

   /**
    * Powers off the system
    */
   
   @Override
   public boolean shutdownSystem() {
      
      CommandLine command = new CommandLine("sudo");
      command.addArgument("poweroff");
      
      DefaultExecutor executor = new DefaultExecutor();
      // Exit values 0 and 143 both count as success; any other exit value makes execute throw,
      // which the catch below turns into false.
      executor.setExitValues(new int[]{0, 143});
      try {
         logger.info(LogMarkerId.OUTPUT, "[shutdownSystem] Execute command : " + command.toString());
         
         int ret = executor.execute(command);
         logger.info(LogMarkerId.INPUT, "[shutdownSystem] Result : " + ret);
         
         // 143 is only noted at debug level; both accepted values reach return true.
         if (ret == 143) {
            logger.debug(LogMarkerId.INFO, "[shutdownSystem] Return : " + ret);
         }
         
         return true;
      } catch (Exception e) {
         // Any failure to run the command, including a rejected exit value, is logged and printed,
         // and the method returns false.
         logger.warn(LogMarkerId.INPUT, "[shutdownSystem] Failed to shutdown system");
         e.printStackTrace();
      }
      
      return false;
   }

   /**
    * Reboots the system
    */
   
   @Override
   public boolean rebootSystem() {
      
      // Same steps as shutdownSystem, with reboot as the sudo argument and the same accepted exit
      // values.
      CommandLine command = new CommandLine("sudo");
      command.addArgument("reboot");
      
      DefaultExecutor executor = new DefaultExecutor();
      executor.setExitValues(new int[]{0, 143});
      try {
         logger.info(LogMarkerId.OUTPUT, "[rebootSystem] Execute command : " + command.toString());
         
         int ret = executor.execute(command);
         logger.info(LogMarkerId.INPUT, "[rebootSystem] Result : " + ret);
         
         if (ret == 143) {
            logger.debug(LogMarkerId.INFO, "[rebootSystem] Return : " + ret);
         }
         
         return true;
      } catch (Exception e) {
         logger.warn(LogMarkerId.INPUT, "[rebootSystem] Failed to reboot system");
         e.printStackTrace();
      }
      
      return false;
   }
}
