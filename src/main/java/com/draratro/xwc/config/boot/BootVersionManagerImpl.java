/*
 * Manages boot versions kept as subdirectories under /tftpboot/panel and /tftpboot/menu, where a
 * symbolic link named current points at the active version. Every public method passes the panel
 * or menu root to one of three private helpers, so both trees follow the same rules. Listing and
 * reading use java.io and java.nio directly, while switching runs sudo ln through Commons Exec.
 * Failures are logged and come back as null or false instead of being thrown.
 */
package com.draratro.xwc.config.boot;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteWatchdog;
import org.springframework.stereotype.Service;

/**
 *  boot version管理クラス
 */
@Service
public class BootVersionManagerImpl implements BootVersionManager {

	private static CustomLogger logger = new CustomLogger(BootVersionManagerImpl.class);

	/**
	 * The roots are fixed absolute paths. The helpers append "/current" or "/" + version to them
	 * by string concatenation.
	 */
	private static String TFTP_BOOT_DIR = "/tftpboot";
	private static String PANEL_BOOT_DIR = TFTP_BOOT_DIR + "/panel";
	private static String MENU_BOOT_DIR = TFTP_BOOT_DIR + "/menu";

	/**
	 * バージョンリスト取得
	 * @param versionRootPath
	 * @return
	 */
	private List<String> getVersionList(String versionRootPath) {
		List<String> versionList;

		// A missing root, or a root that is not a directory, returns null rather than an empty
		// list, so callers must check for null.
		File versionRoot = new File(versionRootPath);
		if (!versionRoot.isDirectory()) {
			logger.warn(LogMarkerId.CONFIG, "[getVersionList] " + versionRootPath + " is not directory");
			return null;
		}

		versionList= new ArrayList<String>();
		// Symbolic links are skipped, so the current link, which points at a version directory, is
		// not listed as a version of its own.
		for (File versionDir: versionRoot.listFiles()) {
			if (versionDir.isDirectory() && !Files.isSymbolicLink(versionDir.toPath())) {
				versionList.add(versionDir.getName());
			}
		}

		return versionList;
	}

	/**
	 * カレントバージョン取得
	 * @param versionRootPath
	 * @return
	 */
	private String getCurrentVersion(String versionRootPath) {
		Path currentPath = new File(versionRootPath + "/current").toPath();
		try {
			if (!Files.isSymbolicLink(currentPath)) {
				logger.warn(LogMarkerId.CONFIG, "[getCurrentVersion] " + versionRootPath + "/current is not symbolic link");
				return null;
			}
			// readSymbolicLink gives the stored target and getFileName keeps only its last
			// element. A target of "abc" or "/tftpboot/panel/abc" both yield "abc".
			return Files.readSymbolicLink(currentPath).getFileName().toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public List<String> getPanelVersionList() {
		return getVersionList(PANEL_BOOT_DIR);
	}

	@Override
	public String getCurrentPanelVersion() {
		String currentVersion = getCurrentVersion(PANEL_BOOT_DIR);
		logger.debug(LogMarkerId.INFO, "[getCurrentPanelVersion] Current panel version is " + currentVersion);
		return currentVersion;
	}

	@Override
	public List<String> getMenuVersionList() {
		return getVersionList(MENU_BOOT_DIR);
	}

	@Override
	public String getCurrentMenuVersion() {
		String currentVersion = getCurrentVersion(MENU_BOOT_DIR);
		logger.debug(LogMarkerId.INFO, "[getCurrentMenuVersion] Current menu version is " + currentVersion);
		return currentVersion;
	}

	/**
	 * カレントバージョン設定
	 * @param versionRootPath
	 * @param version
	 * @return
	 */
	private boolean setCurrentVersion(String versionRootPath, String version) {
		if (version == null) {
			logger.warn(LogMarkerId.CONFIG, "[setCurrentVersion] version is not specified");
			return false;
		}
		try {
			// After normalizing, the version must be a direct child of the root. "abc" gives
			// /tftpboot/panel/abc and passes. "../menu/abc" (parent /tftpboot/menu), "abc/def"
			// (parent /tftpboot/panel/abc) and "." (normalizes to the root, parent /tftpboot) are
			// all rejected.
			Path rootPath = Paths.get(versionRootPath).toAbsolutePath().normalize();
			Path versionPath = rootPath.resolve(version).normalize();
			if (!rootPath.equals(versionPath.getParent())) {
				logger.warn(LogMarkerId.CONFIG, "[setCurrentVersion] " + version + " is not a version in " + versionRootPath);
				return false;
			}
		} catch (InvalidPathException e) {
			logger.warn(LogMarkerId.CONFIG, "[setCurrentVersion] " + version + " is not a valid version");
			return false;
		}

		// This existence check runs only after the path test, so it only ever looks inside the
		// root.
		File versionDir = new File(versionRootPath + "/" + version);
		if (!versionDir.isDirectory()) {
			logger.warn(LogMarkerId.CONFIG, "[setCurrentVersion] " + versionRootPath + "/" + version + " is not directory");
			return false;
		}

		// With exit value 0 as success, any other exit code makes execute throw, which lands in
		// the catch below and returns false. The watchdog kills the process after 60000 ms.
		DefaultExecutor executor = new DefaultExecutor();
		executor.setExitValue(0);
		executor.setWatchdog(new ExecuteWatchdog(60000)); // 1 min.

		// The target is the bare version name, so current becomes a relative link inside the root,
		// which is what getCurrentVersion reads back. -n replaces an existing current link instead
		// of following it into the old version directory.
		CommandLine command = new CommandLine("sudo");
		command.addArgument("ln");
		command.addArgument("-snf");
		command.addArgument(version);
		command.addArgument(versionRootPath + "/" + "current");
		try {
			logger.info(LogMarkerId.CONFIG, "[setCurrentVersion] Execute command : " + command.toString());
			executor.execute(command);
		} catch (Exception e) {
			logger.warn(LogMarkerId.CONFIG, "[setCurrentVersion] Failed to execute command : " + command.toString());
			e.printStackTrace();
			return false;
		}

		return true;
	}

	@Override
	public boolean setCurrentPanelVersion(String version) {
		return setCurrentVersion(PANEL_BOOT_DIR, version);
	}

	@Override
	public boolean setCurrentMenuVersion(String version) {
		return setCurrentVersion(MENU_BOOT_DIR, version);
	}

}
