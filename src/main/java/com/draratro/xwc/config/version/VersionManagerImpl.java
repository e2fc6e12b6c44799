/*
 * Builds a version report for one group: the SCS module's own version file plus, for each unit of
 * the group, version files found as symbolic links in a shared directory. getGroupVersionData
 * drives the path: it takes the group id from the SCS module given by the injected
 * ModuleConfigManager and reads the SCS file. Then getGroupVersionFileList sorts matching links
 * into per-unit lists, and makeUnitVersionData turns each list into panel and other-device
 * entries. Every version file is parsed line by line by getVersionDataList and getVersionData into
 * model, version and timestamp. Nothing is kept between calls besides the logger and the injected
 * manager.
 */
package com.draratro.xwc.config.version;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.common.UnitDataModel;
import com.draratro.xwc.config.system.ModuleConfigManager;
import com.draratro.xwc.config.system.model.Module;
import com.draratro.xwc.config.version.model.DeviceType;
import com.draratro.xwc.config.version.model.GroupVersionData;
import com.draratro.xwc.config.version.model.ModuleVersionData;
import com.draratro.xwc.config.version.model.UnitVersionData;
import com.draratro.xwc.config.version.model.VersionData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * VersionManagerImpl
 *
 */

@Service
public class VersionManagerImpl implements VersionManager {
   protected static CustomLogger logger = new CustomLogger(VersionManagerImpl.class);

   /**
    * Single file holding the SCS module's version lines, read by getScsVersion.
    */
   private static final String SCS_VERSION_PATH = "/var/tmp/version2/SCS";
   /**
    * Only symbolic links in this directory whose names match the prefix, group, unit and line
    * pattern are read.
    */
   private static final String VERSION1_DIR_PATH = "/var/tmp/version1/";

   /**
    * File-name prefixes that getGroupVersionFileList maps to DeviceType values; a name whose
    * prefix matches none of them is ignored.
    */
   private static final String MENU_PREFIX = "GUI";
   private static final String PANEL_CTRL_PREFIX = "PNC";
   private static final String PANEL_PREFIX = "PNL";
   private static final String SIU_PREFIX = "SIU";
   private static final String SWR_PREFIX = "SWR";
   private static final String DME_PREFIX = "DME";   
   
   /**
    * Supplies the SCS module whose group id selects which unit files are read.
    */
   @Autowired
   ModuleConfigManager moduleConfigManager;
   
   @Override
   public GroupVersionData getGroupVersionData() {
      // Get groupID
      Module scs = moduleConfigManager.getScsModule(); 
      // Without the SCS module there is no group id, so the whole result is null; a missing SCS
      // version file, by contrast, only leaves the SCS entry null.
      if (scs == null) {
         logger.warn(LogMarkerId.INPUT, "[getGroupVersionData] Failed to get SCS module data");
         return null;
      }

      GroupVersionData groupVersionData = new GroupVersionData();
      
      short groupId = scs.getGroupId();
      logger.debug(LogMarkerId.INFO, "[getGroupVersionData] SCS GroupID = " + groupId);
      
      // Set SCS version data
      ModuleVersionData scsVersion  = getScsVersion();
      groupVersionData.setScsVersion(scsVersion);
      
      // Get Unit(0x00 - 0x04) data of SCS
      ArrayList<ArrayList<VersionFileData>>unitVersionFileList   = getGroupVersionFileList(groupId);
      List<UnitVersionData> unitVersionDataList = new ArrayList<>(UnitDataModel.NUM_UNIT);

      // A missing version directory leaves the unit list empty rather than null; otherwise it gets
      // one entry per unit in order, null for a unit with no matching files.
      if (unitVersionFileList != null) {   
         for (ArrayList<VersionFileData> versionFileList : unitVersionFileList) {
            unitVersionDataList.add(makeUnitVersionData(versionFileList));
         }
      }
      groupVersionData.setUnitVersionDataList(unitVersionDataList);
      
      return groupVersionData;
   }
   
   /**
    * get Making list of version for Unit data 
    * 
    * @param versionFileList
    * @return
    */
   private UnitVersionData makeUnitVersionData(ArrayList<VersionFileData> versionFileList) {
      // A unit with no files yields null, which getGroupVersionData still stores so list positions
      // keep matching units.
      if (versionFileList.isEmpty()) {
         logger.debug(LogMarkerId.INFO, "[makeVersionDataList] versionFileList is empty");
         return null;
      }

      UnitVersionData unitVersionData = new UnitVersionData();
      
      // Initialize Panel data
      ModuleVersionData[] panelModuleVersions = new ModuleVersionData[UnitDataModel.NUM_PANEL_MODULE];
      // Panels go into an array indexed by line id, so they come out in line order whatever the
      // directory listing order, and a later file with the same line id replaces the earlier one;
      // other devices are kept in file order.
      List<ModuleVersionData> otherVersionList = new ArrayList<>();
      
      for (VersionFileData versionFileData : versionFileList) {
         DeviceType type = versionFileData.getType();
         if (type == DeviceType.Panel) {
            // Set Panel data
            ModuleVersionData panelVersion = new ModuleVersionData();
            panelVersion.setDeviceId(UnitDataModel.PANEL_ID);
            panelVersion.setVersionDataList(getVersionDataList(versionFileData.getVersionFile()));
            panelVersion.setLineId(versionFileData.getLineId());
            
            // The line id is already zero-based here, so a file with line part 02 lands at index
            // 1.
            panelModuleVersions[versionFileData.getLineId()] = panelVersion;
         }
         else {
            // Set other data
            short deviceId = -1;
            // deviceId stays -1 for a type with no case, and such entries are dropped below;
            // unlike panels, these entries carry no line id.
            switch (type) {
            case Menu:
               deviceId = UnitDataModel.MENU_ID;
               break;
            case PanelCtrl:
               deviceId = UnitDataModel.PANEL_CTRL_ID;
               break;
            case SIU:
               deviceId = UnitDataModel.SIU_ID;
               break;
            case Switcher:
               deviceId = UnitDataModel.SWR_ID;
               break;
            case DME:
               deviceId = UnitDataModel.DME_ID;
               break;
            }
            
            if (deviceId != -1) {
               ModuleVersionData versionData = new ModuleVersionData();
               versionData.setDeviceId(deviceId);
               versionData.setVersionDataList(getVersionDataList(versionFileData.getVersionFile()));
               otherVersionList.add(versionData);
            }
         }
         // The panel list is rebuilt from the array after every file, so the list left after the
         // last iteration holds all panels seen, in line order; both lists are set on the unit
         // object each pass.
         List<ModuleVersionData> panelVersionList = new ArrayList<>();
         for (int i = 0; i < UnitDataModel.NUM_PANEL_MODULE; i++) {
            ModuleVersionData panelVersion = panelModuleVersions[i];
            if (panelVersion != null) {
               panelVersionList.add(panelVersion);
            }
         }
         
         unitVersionData.setPanelVersionList(panelVersionList);
         unitVersionData.setOtherVersionList(otherVersionList);
      }

      return unitVersionData;
   }
   
   /**
    * Verification of Group file name
    * 
    * @return file list for each unit
    */
   private ArrayList<ArrayList<VersionFileData>> getGroupVersionFileList(short groupId) {
      
      File version1Dir = new File(VERSION1_DIR_PATH);
      // Returning null here makes the caller treat the group as having no units.
      if(!version1Dir.isDirectory()) {
         logger.warn(LogMarkerId.INPUT, "[getUnitVersionData] " + VERSION1_DIR_PATH + " is not directory or does not exist");
         return null;
      }
      
      File[] versionFiles = version1Dir.listFiles();
      
      // create list for each unit 
      ArrayList<ArrayList<VersionFileData>> lists = new ArrayList<>(UnitDataModel.NUM_UNIT);
      // Pre-filling one empty list per unit lets files be added by unit index in any order.
      for (int i = 0; i < UnitDataModel.NUM_UNIT; i++) {
         lists.add(i, new ArrayList<VersionFileData>());
      }

      for (File versionFile : versionFiles) {
         // Live symbolic links are processed and dead links are logged and skipped; regular files
         // and directories are skipped silently.
         if (Files.isSymbolicLink(versionFile.toPath())) {
            if (!Files.exists (versionFile.toPath())) {
               logger.warn(LogMarkerId.INPUT, "[getUnitVersionData] File \"" + versionFile.toString() + "\" is dead link");
               continue;
            }
         }
         else {
            continue;
         }
         
         String fileName = versionFile.getName();
         
         // <prefix><group id><unit id><line id>, ids in hex
         String regex = "^(.*)([0-9a-f]{2})(0[1-4])([0-9a-f]{2})$";
         
         Pattern p = Pattern.compile(regex);
         Matcher m = p.matcher(fileName);
                  
         if (m.find()) {
            short fGroupId = Short.parseShort(m.group(2), 16);
            short fUnitId  = Short.parseShort(m.group(3), 16);
            
            // Files belonging to other groups are ignored.
            if (fGroupId == groupId) {
               String prefix = m.group(1);
               
               DeviceType type = null;
               if (prefix.equals(MENU_PREFIX)) {
                  type = DeviceType.Menu;
               }
               else if (prefix.equals(PANEL_PREFIX)) {
                  type = DeviceType.Panel;
               }
               else if (prefix.equals(SIU_PREFIX)) {
                  type = DeviceType.SIU;
               }
               else if (prefix.equals(SWR_PREFIX)) {
                  type = DeviceType.Switcher;
               }
               else if (prefix.equals(DME_PREFIX)) {
                  type = DeviceType.DME;
               }
               else if (prefix.equals(PANEL_CTRL_PREFIX)) {
                  type = DeviceType.PanelCtrl;
               }
               else {
                  continue;
               }
               
               // Units 1 to 4 map to list indexes 0 to 3, and the line id is stored minus one, so
               // SIU0a0203 goes into index 1 with line id 2.
               lists.get(fUnitId - 1).add(new VersionFileData(type, versionFile, (short) (Integer.parseInt(m.group(4), 16) - 1)));
            }
         }         
      }
      
      return lists;
   }
   
   /**
    * Pairs a version file with the device type and zero-based line id parsed from its name.
    */
   private class VersionFileData {
      private DeviceType type;
      private File versionFile;
      private short lineId;
      
      public VersionFileData(DeviceType type, File versionFile, short lineId) {
         this.type = type;
         this.versionFile = versionFile;
         this.lineId = lineId;
      }
      
      public File getVersionFile() {
         return versionFile;
      }

      public DeviceType getType() {
         return type;
      }
      
      public short getLineId() {
         return lineId;
      }
   }
   
   @Override
   public void showVersionData(ModuleVersionData moduleVersionData) {
      
      // Logs at debug level only; a null argument just logs that fact.
      if (moduleVersionData != null) {
         logger.debug(LogMarkerId.INFO, "DeviceID : " + moduleVersionData.getDeviceId() + ", LineID : " + moduleVersionData.getLineId());
         List<VersionData> versionDataList = moduleVersionData.getVersionDataList();
         
         // The list is null when its version file could not be read.
         if (versionDataList != null) {
            for (VersionData version : versionDataList) {
               logger.debug(LogMarkerId.INFO, "    " + version.getModel() + " : " + version.getVersion() + " (" + version.getTimeStamp() + ")");
            }
         }
         
      }
      else {
         logger.debug(LogMarkerId.INFO, "[showVersionData] moduleVersionData is null");
      }
   }
   
   private ModuleVersionData getScsVersion() {
      File file = new File(SCS_VERSION_PATH);
      
      // Returns null when the path is not a regular file; the SCS entry always uses line id 1.
      if(!file.isFile()) {
         logger.warn(LogMarkerId.INPUT, "[getScsVersion] SCS version file does not exist");
         return null;
      }        

      ModuleVersionData scsVersion  = new ModuleVersionData();
      scsVersion.setDeviceId(UnitDataModel.SCS_ID);
      scsVersion.setLineId((short) 1);
      scsVersion.setVersionDataList(getVersionDataList(file));
      
      return scsVersion;
   }
   
   private List<VersionData> getVersionDataList(File file) {

      // Lines that getVersionData cannot parse are skipped, so an empty file gives an empty list;
      // any read failure discards the partial result and returns null.
      List<VersionData> versionDataList = new ArrayList<VersionData>();
      
      BufferedReader br = null;
      String line;
      
      try {
         br = new BufferedReader(new FileReader(file));

         while((line = br.readLine()) != null) {
            VersionData version = getVersionData(line);
            
            if ( version != null) {
               versionDataList.add(version);
            }
         }
   
      } catch (Exception e) {
         e.printStackTrace();
         versionDataList = null;
      }
      finally {
         // Closing in finally runs on both the success and failure paths; a close error is only
         // printed.
         if (br != null) {
            try {
               br.close();
            } catch (Exception ex) {
               ex.printStackTrace();
            }
         }
      }
      return versionDataList;
   }
      
   private VersionData getVersionData(String line) {
      
      String regex;
      
      boolean timeStampExist = true;
      
      // A trailing parenthesis selects the timestamp form. For example, CPU: Version 1.2 (b7)
      // gives model CPU, version "Version 1.2 " with its trailing space kept by the greedy group,
      // and timestamp b7. Without the parenthesis, everything from Version to the end of the line
      // is the version and the timestamp is empty.
      if (line.endsWith(")")) {
         // Timestamp exist
         regex = "^(.*):\\s*(Version.*)\\s*\\((.*)\\)";  
      }
      else {
         regex = "^(.*):\\s*(Version.*)";
         timeStampExist = false;
      }
      
      Pattern p = Pattern.compile(regex);
      Matcher m = p.matcher(line);
      
      // The model group is greedy, so with several colons it ends at the last colon that is
      // followed by optional spaces and Version.
      if (m.find()) {

         VersionData versionData = new VersionData();
         versionData.setModel(m.group(1));
         versionData.setVersion(m.group(2));
         if (timeStampExist) {
            versionData.setTimeStamp(m.group(3));   
         }
         else {
            versionData.setTimeStamp("");
         }
         return versionData;
      }
      
      // Model is not exist
      regex = "^(Version.*)\\s*\\((.*)\\)";  
      
      // Fallback for lines with no model and colon: the line must start with Version and contain a
      // parenthesised part, which becomes the timestamp, while the model is set to empty.
      p = Pattern.compile(regex);
      m = p.matcher(line);
      
      if (m.find()) {
         VersionData versionData = new VersionData();
         versionData.setModel("");
         versionData.setVersion(m.group(1));
         versionData.setTimeStamp(m.group(2));
         return versionData;
      }
      
      // Null here tells getVersionDataList to skip the line.
      logger.warn(LogMarkerId.INPUT, "[getVersionData] Failed to parse verion data");
      return null;
   }

}
