package com.draratro.xwc.config.system;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.common.UnitDataModel;
import com.draratro.xwc.config.network.NetworkConfig;
import com.draratro.xwc.config.network.NetworkConfigImpl;
import com.draratro.xwc.config.system.dao.ModuleDao;
import com.draratro.xwc.config.system.model.GroupModuleData;
import com.draratro.xwc.config.system.model.Module;
import com.draratro.xwc.config.system.model.UnitModuleData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteException;
import org.apache.commons.exec.ExecuteWatchdog;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Panel Module Manager Class Implementation
 *
 */
@Service
public class ModuleConfigManagerImpl implements ModuleConfigManager {

	/** Custom Logger */
	protected static CustomLogger logger = new CustomLogger(ModuleConfigManagerImpl.class);

	/** PostgreSQL Database Name */
	private static final String DATABASE_NAME = "mvs";

	/** PostgreSQL User Name */
	private static final String POSTGRES_USER_NAME = "postgres";

	/** PostgreSQL Table Name */
	private static final String TABLE_NAME = "module";

	/** File Name of PostgreSQL Backup File */
	private static final String BACKUP_FILE = "/sony/pgsql/data/mvs-module.bak";

	/** Module default value because it has no configuration value */
	private static final Short SHORT_ZERO = 0;

	/** Watchdog to execute xpp command default */
	private static final ExecuteWatchdog DEFAULT_WATCHDOG = new ExecuteWatchdog(60000);

	/** Exit value when xpp delete command is succeeded */
	private static final int XPP_DEL_SUCCESS = 0;

	/** Exit value when module does not exist */
	private static final int XPP_DEL_NOT_EXIST = 1;

	/** Exit value when module to delete is alive */
	private static final int XPP_DEL_ALIVE_MODULE = 2;

	/** Entity Manager for Module Configuration */
	@PersistenceContext
	private EntityManager em;

	/** DAO for Module Configuration */
	@Autowired
	private ModuleDao dao;

	/** Mutex for Executing XPP command */
	private Object systemConfigMutex = new Object();

	/**
	 * Execute command and check its exit value
	 *
	 * @param command command line to execute by external process
	 * @param exitValue expected exit value of the command
	 * @param watchdog watchdog to execute it (default watchdog if null)
	 * @throws ExecuteException Command execution exception
	 * @throws IOException Command execution exception
	 */
	void executeCommand(CommandLine command, int exitValue, ExecuteWatchdog watchdog) throws ExecuteException, IOException {
		// Every external command from this instance runs while holding this mutex, so at most one
		// xpp, pg_dump or psql call made here runs at a time. A slow command blocks the others for
		// up to the watchdog timeout.
		synchronized (systemConfigMutex) {
			DefaultExecutor executor = new DefaultExecutor();
			if (watchdog == null) {
				// The static default watchdog kills the process after 60000 ms, which is 60
				// seconds.
				executor.setWatchdog(DEFAULT_WATCHDOG);
			} else {
				executor.setWatchdog(watchdog);
			}
			// Any exit code other than exitValue makes execute throw ExecuteException. Every
			// caller treats that exception as a failure, so the expected code must match the
			// command's success code.
			executor.setExitValue(exitValue);

			logger.info(LogMarkerId.OUTPUT, "[executeCommand] Execute command : " + command.toString());

			int result = executor.execute(command);
			logger.info(LogMarkerId.INPUT, "[executeCommand] Result : " + result);
		}
	}

	/**
	 * Execute xpp command with exit code
	 *
	 * @param command command line to execute by external process
	 * @param exitValues array of allowed exit value
	 * @param watchdog watchdog to execute it (default watchdog if null)
	 * @return return value of exit code
	 * @throws ExecuteException Command execution exception
	 * @throws IOException Command execution exception
	 */
	private int executeCommand(CommandLine command, int[] exitValues, ExecuteWatchdog watchdog) throws ExecuteException, IOException {
		int result;
		synchronized (systemConfigMutex) {
			DefaultExecutor executor = new DefaultExecutor();
			if (watchdog == null) {
				executor.setWatchdog(DEFAULT_WATCHDOG);
			} else {
				executor.setWatchdog(watchdog);
			}
			// Only the listed exit codes return normally. Any other code, or a kill by the
			// watchdog, makes execute throw ExecuteException instead of returning a value.
			executor.setExitValues(exitValues);

			logger.info(LogMarkerId.OUTPUT, "[executeCommand] Execute command : " + command.toString());

			result = executor.execute(command);
			logger.info(LogMarkerId.INPUT, "[executeCommand] Result : " + result);
		}
		return result;
	}

	/**
	 * Get unit module data from DB for the specified unit ID
	 * @param groupId target group ID
	 * @param unitId target unit ID
	 * @param scsMac target SCS MAC address
	 * @param calendar calendar to search module data
	 * @return Unit module data (SIU, Panel list, Menu list)
	 */
	private UnitModuleData getUnitModuleConfigData(short groupId, short unitId, String scsMac, Calendar calendar) {
		logger.debug(LogMarkerId.INFO, "[getUnitModuleConfigData] Start to get Unit " + unitId + " config data");
		UnitModuleData unitModuleData = new UnitModuleData();

		// All three queries share one timestamp, so panel, menu and SIU results use the same
		// cut-off.
		Date time = calendar.getTime();
		// Get panel
		Query panelQuery = em.createNamedQuery("findConfiguredPanelModules")
				.setParameter("groupId", groupId)
				.setParameter("unitId", unitId)
				.setParameter("scsMac", scsMac)
				.setParameter("timeStamp", time);
		// Get menu
		Query menuQuery = em.createNamedQuery("findConfiguredMenuModules")
				.setParameter("groupId", groupId)
				.setParameter("unitId", unitId)
				.setParameter("scsMac", scsMac)
				.setParameter("timeStamp", time);
		// Get SIU
		Query siuQuery = em.createNamedQuery("findConfiguredModules")
				.setParameter("groupId", groupId)
				.setParameter("unitId", unitId)
				.setParameter("deviceId", UnitDataModel.SIU_ID)
				.setParameter("timeStamp", time);

		List<Module> panelList = null, menuList = null, siuList = null;
		Module siu = null;

		try {
			panelList = panelQuery.getResultList();
			debugLogShowFoundModules(panelList, "PANEL");
			menuList = menuQuery.getResultList();
			debugLogShowFoundModules(menuList, "MENU");
			siuList = siuQuery.getResultList();
			debugLogShowFoundModules(siuList, "SIU");
		} catch (Exception e) {
			logger.warn(LogMarkerId.OUTPUT, "[getUnitModuleConfigData] Failed to get SQL result");
			e.printStackTrace();
			// Any query failure yields null for the whole unit. getModuleConfigDataFromDB stores
			// that null in the unit's slot.
			return null;
		}

		logger.debug(LogMarkerId.INFO,
				"[getUnitModuleConfigData] Num found modules (Panel : " + panelList.size() +
				", Menu : " + menuList.size() + ", SIU : " + siuList.size() + ")");


		// Only the first SIU found is used
		if (!siuList.isEmpty()) {
			// Any further SIUs are ignored. Which one comes first depends on the query's ordering.
			siu = siuList.get(0);
		}

		unitModuleData.setSiu(siu);
		unitModuleData.setMenuList(menuList);
		unitModuleData.setPanelList(panelList);

		logger.debug(LogMarkerId.INFO, "[getUnitModuleConfigData] End to get Unit " + unitId + " config data");
		return unitModuleData;
	}

	/**
	 * Show all modules in the specified list by DEBUG level
	 * @param list list to print
	 * @param type module type
	 */
	private void debugLogShowFoundModules(List<Module> list, String type) {
		for (Module m : list) {
			logger.debug(LogMarkerId.INFO,
					"[debugLogShowFoundModule] " + "<" + type + "> " +
					"MAC:" + m.getMacAddress() + ", " +
					"GUL:" + m.getGroupId() + m.getUnitId() + m.getLineId() + ", " +
					"Time:" + m.getTimeStamp().toString() + ", " +
					"SCS:" + m.getScsMac() + "(" + m.getScsIp4() + ")" + ", " +
					"Dev:" + m.getDeviceId());
		}
	}

	/**
	 * Get Own MAC Address for MVS LAN
	 *
	 * @return MAC Address of MVS LAN
	 */
	private String getScsMacAddress() {
		NetworkConfig networkConfig = new NetworkConfigImpl();
		String macAddress = "";

		// Get Interface Name for MVS LAN I/F by alphabetical order
		String mvsLanName = networkConfig.getInterfaceNameByAlphabetical(NetworkConfigImpl.MVSLAN_INDEX);

		if (mvsLanName != null) {
			// Open MAC Address file
			File file = new File("/sys/class/net/" + mvsLanName + "/address");
			// A missing address file returns null. A null interface name, an empty file or a read
			// error returns "" instead, and getScsModule only rejects null.
			if (!file.exists()) {
				return null;
			}

			// Read MAC Address file
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(file));
				String str = br.readLine();

				// If file is not empty
				if (str != null) {
					macAddress = str;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			logger.warn(LogMarkerId.INPUT, "[getScsMacAddress] Failed to get Interface Name");
		}
		return macAddress;
	}

	/**
	 * Get SCS Module Data
	 *
	 * @return SCS Module Data
	 */
	@Override
	public Module getScsModule() {
		String macAddress = this.getScsMacAddress();
		List<Module> scsList;
		Module scs = null;

		if (macAddress != null) {
			// The query receives the address lower-cased, so mixed-case input matches the same
			// rows.
			macAddress = macAddress.toLowerCase();

			Query query = em.createNamedQuery("findByMacAddress").setParameter("macAddress", macAddress);
			try {
				scsList = query.getResultList();
			} catch (Exception e) {
				logger.warn(LogMarkerId.OUTPUT, "[getScsModule] Failed to get SQL result");
				e.printStackTrace();
				return null;
			}

			if (scsList.isEmpty()) {
				logger.warn(LogMarkerId.INPUT, "[getScsModule] Failed to get SCS Module Data From DB");
			} else {
				// Only the first matching row is used, in the order the query returns it.
				scs = scsList.get(0);
			}
		}
		return scs;
	}

	/**
	 * Execute set command to XPP
	 *
	 * @param macAddress MAC Address where set command is executed
	 * @param groupId Group ID to set
	 * @param unitId Unit ID to set
	 * @param lineId Line ID to set
	 * @param exitValue expected return code of command
	 *
	 * @throws ExecuteException
	 * @throws IOException
	 */
	private void executeSetCommand(String macAddress, short groupId, short unitId, short lineId, int exitValue) throws ExecuteException, IOException {
		// The argument order is fixed as "s", MAC, group, unit, line. The IDs are passed as
		// decimal strings.
		CommandLine command = new CommandLine("sudo");
        command.addArgument("xpp");
        command.addArgument("-q");
        command.addArgument("s");
        command.addArgument(macAddress);
        command.addArgument(Short.toString(groupId));
        command.addArgument(Short.toString(unitId));
        command.addArgument(Short.toString(lineId));

        logger.debug(LogMarkerId.INFO, "[executeSetCommand] Execute command : " + command.toString());

        executeCommand(command, exitValue, null);
	}

	/**
	 * Get all configuration data of devices in the specified group from DB
	 *
	 * @return Group configuration data of devices in the specified group
	 */
	@Override
	public GroupModuleData getModuleConfigDataFromDB(Calendar calendar) {
		GroupModuleData groupModuleData = null;

		Module scs = getScsModule();
		if (scs == null) {
			logger.warn(LogMarkerId.INPUT, "[getModuleConfigDataFromDB] Failed to get SCS data");
			return null;
		}

		groupModuleData = new GroupModuleData();
		short groupId = scs.getGroupId();
		groupModuleData.setScs(scs);

		logger.debug(LogMarkerId.INFO, "[getModuleConfigDataFromDB] Start to get Group " + groupId + " config data");

		// The search cut-off is the shifted time from getSearchTimestamp, not the caller's
		// calendar. It is logged in UTC.
		calendar = getSearchTimestamp(calendar);
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd H:mm:ss z" );
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		logger.debug(LogMarkerId.INFO, "[getModuleConfigDataFromDB] Search module data that is updated after " + sdf.format(calendar.getTime()) + calendar.getTimeZone().toString());

		// Index 0 to 3 holds units 1 to 4. For example, index 0 holds unit 1, which is why unitId
		// + 1 is passed below.
		List<UnitModuleData> unitModuleDataList = new ArrayList<UnitModuleData>(UnitDataModel.NUM_UNIT);

		// Get all Unit module data
		for (short unitId = 0; unitId < UnitDataModel.NUM_UNIT; unitId++) {
			// add(index, ...) matches append order here, because indices 0 to 3 are used in
			// sequence.
			unitModuleDataList.add( unitId, getUnitModuleConfigData(groupId, (short)(unitId + 1), scs.getMacAddress(), calendar));
		}

		groupModuleData.setUnitModuleDataList(unitModuleDataList);

		logger.debug(LogMarkerId.INFO, "[getModuleConfigDataFromDB] End to get Group " + groupId + " config data");

		return groupModuleData;
	}

	/**
	 * Change own SCS Group ID
	 *
	 * @param newGroupId new SCS group value
	 *
	 * @return True = success, False = failed
	 */
	@Override
	public boolean changeScsGroupId(short newGroupId) {
		boolean ret = false;
		Module scs = getScsModule();
		if (scs == null) {
			logger.warn(LogMarkerId.INPUT, "[changeScsGroupId] SCS is not found");
			return false;
		}

		try {
			// The SCS is set with unit 0 and line 1 in the new group. Exit code 0 is the only
			// accepted success.
			executeSetCommand(scs.getMacAddress(), newGroupId, SHORT_ZERO, (short)1, 0);
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
			logger.warn(LogMarkerId.INPUT, "[changeScsGroupId] Failed to change SCS Group ID "
					+ "(old:" + scs.getGroupId() + ", new:" + newGroupId + ")");
		}
		return ret;
	}

	/**
	 * Request update of Module DB
	 *
	 * @return True = success, False = failed
	 */
	@Override
	public boolean updateModuleConfigDB() {
		boolean ret = false;
		CommandLine command = new CommandLine("sudo");
        command.addArgument("xpp");
        command.addArgument("u");

		try {
			logger.debug(LogMarkerId.INFO, "[updateModuleConfigDB] Execute command : " + command.toString());
			// This uses a fresh watchdog with the same 60-second limit instead of the shared
			// default one.
			ExecuteWatchdog watchdog = new ExecuteWatchdog(60000);
			executeCommand(command, 0, watchdog);
            ret = true;
		} catch (Exception e) {
			e.printStackTrace();
			logger.warn(LogMarkerId.INPUT, "[updateModuleConfigDB] Failed to update DB");
		}
		return ret;
	}

	/**
	 * Get all modules from DB
	 *
	 * @return configuration data of whole modules
	 */
	@Override
	public List<Module> getAllModulesFromDB() {
		return dao.findAll();
	}

	/**
	 * Backup Module Data
	 *
	 * @return True = success, False = failed
	 */
	@Override
	public boolean backupData() {
		boolean ret = false;
		// backup DB
    	CommandLine command = new CommandLine("sudo");
        // pg_dump runs as the postgres user via sudo and dumps only the module table. Each backup
        // writes to the same BACKUP_FILE. --clean makes the dump drop the table before it is
        // created again, so that replaying it restores the rows into an existing table.
        command.addArgument("-u");
        command.addArgument(POSTGRES_USER_NAME);
        command.addArgument("pg_dump");
        command.addArgument("--clean");
        command.addArgument(DATABASE_NAME);
        command.addArgument("-t");
        command.addArgument(TABLE_NAME);
        command.addArgument("-f");
        command.addArgument(BACKUP_FILE);

        try {
        	logger.debug(LogMarkerId.INFO, "[backupData] Execute command : " + command.toString());
            executeCommand(command, 0, null);
            ret = true;
		} catch (Exception e) {
			e.printStackTrace();
			logger.warn(LogMarkerId.INPUT, "[backupData] Failed to backup data from DB");
		}
		return ret;
	}

	/**
	 * Restore Module Data
	 *
	 * @return True = success, False = failed
	 */
	@Override
	public boolean restoreData() {
		boolean ret = false;
		// restore DB
    	CommandLine command = new CommandLine("sudo");
        // psql replays BACKUP_FILE into the whole database as the postgres user, so it restores
        // whatever the last backup wrote.
        command.addArgument("-u");
        command.addArgument(POSTGRES_USER_NAME);
        command.addArgument("psql");
        command.addArgument("-d");
        command.addArgument(DATABASE_NAME);
        command.addArgument("-f");
        command.addArgument(BACKUP_FILE);

        try {
        	logger.debug(LogMarkerId.INFO, "[restoreData] Execute command : " + command.toString());
            executeCommand(command, 0, null);
            ret = true;
		} catch (Exception e) {
			e.printStackTrace();
			logger.warn(LogMarkerId.INPUT, "[restoreData] Failed to restore data to DB");
		}
		return ret;
	}

	/**
	 * Show the specified configuration data in log file
	 *
	 * @param groupModuleData configuration data for the specified group
	 */
	@Override
	public void showGroupModuleData(GroupModuleData groupModuleData) {
		if (groupModuleData != null) {
			Module scs = groupModuleData.getScs();
			if (scs == null) {
				logger.debug(LogMarkerId.INFO, "[SCS] Not found");
			} else {
				logger.debug(LogMarkerId.INFO, "[SCS]  MAC : " + scs.getMacAddress());
				logger.debug(LogMarkerId.INFO, "       GID : " + scs.getGroupId());
				logger.debug(LogMarkerId.INFO, "       DID : " + scs.getDeviceId());
			}

			int unitIndex = 1;
			// Units are numbered from 1 in the log, following the list order.
			for (UnitModuleData unitModuleData : groupModuleData.getUnitModuleDataList()) {
				logger.debug(LogMarkerId.INFO, "<Unit " + unitIndex + ">");
				// A unit whose module query failed holds null in its slot.
				if (unitModuleData == null) {
					logger.debug(LogMarkerId.INFO, "[UNIT] Not found");
					unitIndex++;
					continue;
				}
				Module siu = unitModuleData.getSiu();
				if (siu == null) {
					logger.debug(LogMarkerId.INFO, "[SIU] Not found");
				} else {
					logger.debug(LogMarkerId.INFO, "[SIU]  MAC : " + siu.getMacAddress());
					logger.debug(LogMarkerId.INFO, "       GID : " + siu.getGroupId());
					logger.debug(LogMarkerId.INFO, "       UID : " + siu.getUnitId());
					logger.debug(LogMarkerId.INFO, "       DID : " + siu.getDeviceId());
				}

				// getPanelList and getMenuList are expected to be non-null here.
				if (unitModuleData.getPanelList().isEmpty()) {
					logger.debug(LogMarkerId.INFO, "[PNL] Not found");
				} else {
					for (Module panel : unitModuleData.getPanelList()) {
						logger.debug(LogMarkerId.INFO, "[PNL]  MAC : " + panel.getMacAddress());
						logger.debug(LogMarkerId.INFO, "       GID : " + panel.getGroupId());
						logger.debug(LogMarkerId.INFO, "       UID : " + panel.getUnitId());
						logger.debug(LogMarkerId.INFO, "       LID : " + panel.getLineId());
						logger.debug(LogMarkerId.INFO, "       DID : " + panel.getDeviceId());
					}
				}

				if (unitModuleData.getMenuList().isEmpty()) {
					logger.debug(LogMarkerId.INFO, "[MENU] Not found");
				} else {
					for (Module menu : unitModuleData.getMenuList()) {
						logger.debug(LogMarkerId.INFO, "[MENU] MAC : " + menu.getMacAddress());
						logger.debug(LogMarkerId.INFO, "       GID : " + menu.getGroupId());
						logger.debug(LogMarkerId.INFO, "       UID : " + menu.getUnitId());
						logger.debug(LogMarkerId.INFO, "       LID : " + menu.getLineId());
						logger.debug(LogMarkerId.INFO, "       DID : " + menu.getDeviceId());
					}
				}

				unitIndex++;
			}
		}
	}

	/**
	 * Reboot modules in the specified list
	 *
	 * @param moduleList list of modules to reboot
	 * @return Failed modules to reboot
	 */
	@Override
	public List<Module> rebootModules(List<Module> moduleList) {
		// null is returned both for no input and when every reboot succeeded. Callers can treat
		// null as "nothing failed".
		if (moduleList == null || moduleList.isEmpty()) {
			return null;
		}

		List<Module> failedModuleList = new ArrayList<Module>();

		for (Module m : moduleList) {
			// Execute type 0 reboots the module. A failure is recorded and the loop continues with
			// the next module.
			if (!sendXppExecuteCommand(m.getMacAddress(), 0)) {
				failedModuleList.add(m);
			}
		}

		if (failedModuleList.isEmpty()) {
			failedModuleList = null;
		}

		return failedModuleList;
	}

	/**
	 * Reboot the specified module
	 * Format1 : rebootModule( short unitId )
	 * Format2 : rebootModule( short unitId, short lineId )
	 * Format3 : rebootModule( short unitId, short lineId, short deviceId )
	 *
	 * @param args IDs passed to the xpp reboot command (1 to 3 values)
	 *
	 * @return True = success, False = failed
	 */
	@Override
	public boolean rebootModule(short ... args) {
		boolean ret = false;

		CommandLine command = new CommandLine("sudo");
		command.addArgument("xpp");
		command.addArgument("r");

		// Zero arguments, or more than three, return false without running any command. The
		// warning text is the same for both cases.
		switch (args.length) {
		case 1:
			command.addArgument(Short.toString(args[0]));
			break;
		case 2:
			command.addArgument(Short.toString(args[0]));
			command.addArgument(Short.toString(args[1]));
			break;
		case 3:
			command.addArgument(Short.toString(args[0]));
			command.addArgument(Short.toString(args[1]));
			command.addArgument(Short.toString(args[2]));
			break;
		default:
			logger.warn(LogMarkerId.INPUT, "[rebootModule] Too many args");
			return ret;
		}

		try {
        	logger.debug(LogMarkerId.INFO, "[rebootModule] Execute command : " + command.toString());
            executeCommand(command, 0, null);
            ret = true;
		} catch (Exception e) {
			e.printStackTrace();
			logger.warn(LogMarkerId.INPUT, "[rebootModule] Failed to execute command : " + command.toString());
		}
		return ret;
	}

	/**
	 * Send execute command to the specified module via xpp
	 *
	 * @param macAddress MAC Address where set command is executed
	 * @param executeType execute type (0 = reboot, 1 = light-off, 2 = blink)
	 *
	 * @return True = success, False = failed
	 */
	private boolean sendXppExecuteCommand(String macAddress, int executeType) {
		boolean ret = false;

		CommandLine command = new CommandLine("sudo");
        command.addArgument("xpp");
        command.addArgument("x");
        command.addArgument(macAddress);
        command.addArgument(Integer.toString(executeType));

        try {
        	logger.debug(LogMarkerId.INFO, "[sendXppExecuteCommand] Execute command : " + command.toString());
            executeCommand(command, 0, null);
            ret = true;
		} catch (Exception e) {
			e.printStackTrace();
			logger.warn(LogMarkerId.INPUT, "[sendXppExecuteCommand] Failed to execute command : " + command.toString());
		}
        return ret;
	}

	/**
	 * Turn off Light of the specified modules
	 *
	 * @param macAddressList Target MAC Address List
	 *
	 * @return True = success, False = failed
	 */
	@Override
	public boolean turnOffLightOfModules(List<String> macAddressList) {
		// An empty or null list counts as success.
		if (macAddressList == null || macAddressList.isEmpty()) {
			return true;
		}

		for (String macAddress : macAddressList) {
			if (!sendXppExecuteCommand(macAddress, 1)) {
				// Stops at the first failure, so the remaining modules are not sent the light-off
				// command.
				return false;
			}
		}
		return true;
	}

	/**
	 * Blink Light on the specified module
	 *
	 * @param macAddress target MAC address to blink
	 *
	 * @return True = success, False = failed
	 */
	@Override
	public boolean blinkModule(String macAddress) {
		// A null address is rejected before xpp runs. An empty string is still passed through.
		if (macAddress == null) {
			return false;
		}

		return sendXppExecuteCommand(macAddress, 2);
	}

	/**
	 * Delete the specified module from DB
	 *
	 * @param macAddress target MAC Address to delete
	 *
	 * @return result code
	 */
	@Override
	public int deleteModuleFromDB(String macAddress) {
		// -1 is returned for a null address and also when the command throws, for example on an
		// exit code outside 0, 1 and 2. Otherwise the xpp exit code is returned unchanged.
		int ret = -1;
		if (macAddress == null) {
			return ret;
		}

		CommandLine command = new CommandLine("sudo");
		command.addArgument("xpp");
		command.addArgument("d");
		command.addArgument(macAddress);

		try {
			int[] allowedReturnValue = new int[] { XPP_DEL_SUCCESS, XPP_DEL_NOT_EXIST, XPP_DEL_ALIVE_MODULE };
			ret = executeCommand(command, allowedReturnValue, null);
			// Codes 1 and 2 still return normally and are passed back to the caller, but they are
			// logged as failures.
			if (ret != XPP_DEL_SUCCESS) {
				logger.warn(LogMarkerId.OUTPUT, "[deleteModuleFromDB] Failed to delete module from DB (Result : " + ret + ")");
			}
		} catch (Exception e) {
			logger.warn(LogMarkerId.INPUT, "[deleteModuleFromDB] Failed to delete module from DB");
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Set Module configurations and reboot them for the specified modules
	 *
	 * @param moduleList List of module to set configuration and reboot
	 *
	 * @return List of failed modules to reboot
	 */
	@Override
	public List<Module> setConfigAndRebootModules(List<Module> moduleList) {
		if (moduleList == null || moduleList.isEmpty()) {
			logger.debug(LogMarkerId.INFO, "[setConfigAndRebootModules] moduleList is null or empty");
			return null;
		}

		logger.debug(LogMarkerId.INFO, "[setConfigAndRebootModules] Start to set module configs");

		// Set config of each module
		List<Module> failedModuleList = new ArrayList<Module>();
		for (Module m : moduleList) {
			// Set configuration
			try {
				executeSetCommand(m.getMacAddress(), m.getGroupId(), m.getUnitId(), m.getLineId(), 0);
			} catch (Exception e) {
				failedModuleList.add(m);
				logger.warn(LogMarkerId.INPUT, "[setConfigAndRebootModules] Failed to set one module config "
						+ "(MAC : " + m.getMacAddress() + ", GUL : " + m.getGroupId() + m.getUnitId() + m.getLineId() + ")");
				e.printStackTrace();
			}
		}

		// Remove failed module from moduleList for reboot
		for (Module m : failedModuleList) {
			// This removes the failed entries from the caller's own list, so the caller sees
			// moduleList shrink. remove uses equals and drops the first matching element each
			// time.
			moduleList.remove(m);
		}

		logger.debug(LogMarkerId.INFO, "[setConfigAndRebootModules] Start to reboot modules");
		// Modules whose set command failed are not rebooted. The result joins the set failures
		// with the reboot failures. If every set failed, the list is now empty and rebootModules
		// returns null.
		List<Module> l = rebootModules(moduleList);
		if (l != null) {
			failedModuleList.addAll(l);
		}

		// null, never an empty list, means no module failed.
		if (failedModuleList.isEmpty()) {
			failedModuleList = null;
		}

		return failedModuleList;
	}

	/**
	 * Get Available Panel Modules for the specified target Unit
	 *
	 * @param unitId Target Unit ID
	 * @param calendar calendar to search module data
	 * @return List of Available Panel Modules
	 */
	@Override
	public List<Module> getAvailableModules(short unitId, Calendar calendar) {
		logger.debug(LogMarkerId.INFO, "[getAvailableModules] Start to get available module (Unit" + unitId + ")");

		Module scs = getScsModule();
		if (scs == null) {
			logger.warn(LogMarkerId.INPUT, "[getAvailableModules] Failed to get SCS data");
			return null;
		}

		calendar = getSearchTimestamp(calendar);
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd H:mm:ss z" );
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		logger.debug(LogMarkerId.INFO, "[getAvailableModules] Search module data that is updated after " + sdf.format(calendar.getTime()) + calendar.getTimeZone().toString());

		Query query = em.createNamedQuery("findAvailableModules")
				.setParameter("groupId", scs.getGroupId())
				.setParameter("unitId", unitId)
				.setParameter("scsMac", scs.getMacAddress())
				.setParameter("timeStamp", calendar.getTime());

		List<Module> result = null;
		try {
			result = query.getResultList();
			debugLogShowFoundModules(result, "PANEL");
		} catch (Exception e) {
			logger.warn(LogMarkerId.OUTPUT, "[getAvailableModules] Failed to get SQL result");
			e.printStackTrace();
		}

		// null here means the query failed. An empty list means no module matched.
		return result;
	}

	/**
	 * Get Available Panel Modules for all Unit
	 *
	 * @return List of Available Panel Modules in all unit
	 */
	@Override
	public List<Module> getAvailableModules(Calendar calendar) {
		logger.debug(LogMarkerId.INFO, "[getAvailableModules] Start to get available module (all unit)");

		Module scs = getScsModule();
		if (scs == null) {
			logger.warn(LogMarkerId.INPUT, "[getAvailableModules] Failed to get SCS data");
			return null;
		}

		calendar = getSearchTimestamp(calendar);
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd H:mm:ss z" );
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		logger.debug(LogMarkerId.INFO, "[getAvailableModules] Search module data that is updated after " + sdf.format(calendar.getTime()) + calendar.getTimeZone().toString());

		Query query = em.createNamedQuery("findAllAvailableModules")
				.setParameter("groupId", scs.getGroupId())
				.setParameter("scsMac", scs.getMacAddress())
				.setParameter("timeStamp", calendar.getTime());

		List<Module> result = null;
		try {
			result = query.getResultList();
			debugLogShowFoundModules(result, "PANEL");
		} catch (Exception e) {
			logger.warn(LogMarkerId.OUTPUT, "[getAvailableModules] Failed to get SQL result");
			e.printStackTrace();
		}

		// null here means the query failed. An empty list means no module matched.
		return result;
	}

	/**
	 * Get line IDs where mounted Panel Modules are duplicated in the specified unit
	 *
	 * @param unitId Target Unit ID
	 * @return List of duplicated line IDs (non-duplicated line ID is excluded)
	 */
	@Override
	public List<Integer> getErrorLines(short unitId, Calendar calendar) {
		List<Module> panelList;
		Module scs = getScsModule();
		if (scs == null) {
			logger.warn(LogMarkerId.INPUT, "[getErrorLines] Failed to get SCS data");
			return null;
		}

		calendar = getSearchTimestamp(calendar);
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd H:mm:ss z" );
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		logger.debug(LogMarkerId.INFO, "[getErrorLines] Search module data that is updated after " + sdf.format(calendar.getTime()) + calendar.getTimeZone().toString());

		Query query = em.createNamedQuery("findPanels")
				.setParameter("groupId", scs.getGroupId())
				.setParameter("unitId", unitId)
				.setParameter("scsMac", scs.getMacAddress())
				.setParameter("timeStamp", calendar.getTime());

		try {
			panelList = query.getResultList();
		} catch (Exception e) {
			logger.warn(LogMarkerId.OUTPUT, "[getErrorLines] Failed to get SQL result");
			e.printStackTrace();
			// null is returned on query failure, so it can be told apart from an empty list, which
			// means no duplicates.
			return null;
		}

		List<Integer> errorLines = new ArrayList<Integer>();

		// Count found module in same line ID
		int numPanel[] = new int[UnitDataModel.NUM_PANEL_MODULE];
		for (int i = 0; i < numPanel.length; i++) {
			numPanel[i] = 0;
		}

		for (Module m : panelList) {
			numPanel[m.getLineId()]++;
		}

		// Find duplicated line ID
		for (int i = 0; i < numPanel.length; i++) {
			// A line ID is reported only when two or more panels share it. For example, counts {0,
			// 1, 2, 0, ...} give [2].
			if (numPanel[i] > 1 ) {
				errorLines.add(i);
			}
		}

		return errorLines;
	}

	/**
	 * Get search timestamp for module queries
	 * (calendar - timezone offset - 5 seconds)
	 */
	private Calendar getSearchTimestamp(Calendar calendar) {
		Calendar ret = (Calendar) calendar.clone();
		// The clone keeps the caller's calendar unchanged. Subtracting the default zone's offset,
		// daylight saving included, gives the UTC wall-clock time that the column holds. For
		// example, in a UTC+9 default zone the offset is 32,400,000 ms, so 12:00:10 becomes
		// 03:00:10, and the next step makes it 03:00:05.
		ret.add(Calendar.MILLISECOND, -TimeZone.getDefault().getOffset(calendar.getTimeInMillis()));

		// Considering the time sync difference
		ret.add(Calendar.SECOND, -5);

		return ret;
	}
}
