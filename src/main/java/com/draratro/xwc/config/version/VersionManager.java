package com.draratro.xwc.config.version;

import com.draratro.xwc.config.version.model.GroupVersionData;
import com.draratro.xwc.config.version.model.ModuleVersionData;

/**
 * VersionManager
 *
 */

public interface VersionManager {

   /**
    * Gets GroupVersionData
    * @return GroupVersionData
    */
   public GroupVersionData getGroupVersionData();
   
   /**
    * Logs the given ModuleVersionData
    * @param moduleVerData
    */
   public void showVersionData(ModuleVersionData moduleVerData);
}
