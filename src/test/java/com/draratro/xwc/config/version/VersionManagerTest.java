/*
 * Checks the version data that the manager builds for group 3. Before each test, the module table
 * is reset to one row that makes the controller's own MAC the SCS of group 3. Old files and links
 * in the version directories are removed, an SCS version file is written under version2, and
 * firmware files are linked from version1/data into version1. The test then compares the parsed
 * SCS lines and the per-unit panel and other-device lists with what those files hold.
 */
package com.draratro.xwc.config.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.draratro.xwc.ControllerTestBase;
import com.draratro.xwc.config.version.model.GroupVersionData;
import com.draratro.xwc.config.version.model.ModuleVersionData;
import com.draratro.xwc.config.version.model.UnitVersionData;
import com.draratro.xwc.config.version.model.VersionData;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Version through VersionManager, on the version files that the test writes and the SCS row of
 * group 3.
 */
public class VersionManagerTest extends ControllerTestBase {

    /**
     * Unit firmware links go in this directory and point into its data subdirectory.
     */
    private static final Path VERSION1 = Paths.get("/var/tmp/version1");

    @Autowired
    private VersionManager versionManager;

    @Autowired
    private DataSource dataSource;

    private static void write(Path path, String... lines) throws Exception {
        Files.createDirectories(path.getParent());
        Files.write(path, Arrays.asList(lines));
    }

    /**
     * Writes the file under data and makes a relative link from version1/NAME to data/NAME, which
     * resolves against version1 itself.
     */
    private static void link(String name, String... lines) throws Exception {
        write(VERSION1.resolve("data").resolve(name), lines);
        Files.createSymbolicLink(VERSION1.resolve(name), Paths.get("data", name));
    }

    @Before
    public void writeVersionFilesAndScsRow() throws Exception {
        String scsMac = scsMac();
        JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        jdbc.update("delete from module");
        // The controller's MAC fills both macaddress and scsmac, so its own row is the SCS row of
        // group 3.
        jdbc.update("insert into module (macaddress, groupid, unitid, lineid, deviceid, function, runlevel, scsmac,"
                + " scsip4, timestamp, comment) values (?, 3, 0, 1, 0, 0, 0, ?, '192.168.10.3', now(), '')",
                scsMac, scsMac);

        // Regular files and links are deleted but directories are kept, so data itself survives in
        // version1. A missing directory is skipped, since listFiles would give null.
        for (String dir : new String[] { "/var/tmp/version1/data", "/var/tmp/version1", "/var/tmp/version2" }) {
            for (File f : new File(dir).exists() ? new File(dir).listFiles() : new File[0]) {
                if (!f.isDirectory() || Files.isSymbolicLink(f.toPath())) {
                    Files.delete(f.toPath());
                }
            }
        }
        // The fourth line holds no version and yields no entry, so the SCS list has three.
        write(Paths.get("/var/tmp/version2/SCS"), "SCS Application: Version 3.2.1 (2026/10/01 09:00:00)",
                "Kernel: Version 5.10.0", "Version 1.0.4 (2026/09/15)", "built by the release team");
        link("GUI030101", "GUI Firmware: Version 1.1.0 (2026/08/01 12:00:00)");
        link("PNL030101", "PNL Firmware: Version 1.1.0");
        link("PNL030103", "PNL Firmware: Version 1.3.0");
        link("SIU030201", "SIU Firmware: Version 2.0.0");
        // another group's link, a link for unit 00 and a regular file are left out
        link("PNL040101", "PNL Firmware: Version 9.9.9");
        link("PNL030001", "PNL Firmware: Version 9.9.9");
        write(VERSION1.resolve("PNL030104"), "PNL Firmware: Version 9.9.9");
    }

    private static String line(VersionData v) {
        // Joins model, trimmed version and timestamp with |, and a missing part shows as empty, as
        // the expected lines below rely on.
        return v.getModel() + "|" + v.getVersion().trim() + "|" + v.getTimeStamp();
    }

    @Test
    public void groupVersionDataHasTheScsAndEachUnitsModules() {
        GroupVersionData data = versionManager.getGroupVersionData();
        ModuleVersionData scs = data.getScsVersion();
        assertEquals(3, scs.getVersionDataList().size());
        assertEquals("SCS Application|Version 3.2.1|2026/10/01 09:00:00", line(scs.getVersionDataList().get(0)));
        assertEquals("Kernel|Version 5.10.0|", line(scs.getVersionDataList().get(1)));
        // A line with no name gives an empty model, and a date without a time is still kept as the
        // timestamp.
        assertEquals("|Version 1.0.4|2026/09/15", line(scs.getVersionDataList().get(2)));

        UnitVersionData unit1 = data.getUnitVersionDataList().get(0);
        assertEquals(1, unit1.getOtherVersionList().size());
        assertEquals(1, unit1.getOtherVersionList().get(0).getDeviceId());
        assertEquals(2, unit1.getPanelVersionList().size());
        // PNL030101 and PNL030103 give line ids 0 and 2, in that order.
        assertEquals(0, unit1.getPanelVersionList().get(0).getLineId());
        assertEquals(2, unit1.getPanelVersionList().get(1).getLineId());
        assertEquals("PNL Firmware|Version 1.3.0|", line(unit1.getPanelVersionList().get(1).getVersionDataList().get(0)));
        UnitVersionData unit2 = data.getUnitVersionDataList().get(1);
        assertEquals(13, unit2.getOtherVersionList().get(0).getDeviceId());
        assertEquals(0, unit2.getPanelVersionList().size());
        // No link names unit 03, so the third slot of the unit list is null.
        assertNull(data.getUnitVersionDataList().get(2));
    }
}
