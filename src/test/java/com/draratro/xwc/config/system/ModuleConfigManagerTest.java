package com.draratro.xwc.config.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draratro.xwc.ControllerTestBase;
import com.draratro.xwc.config.system.model.GroupModuleData;
import com.draratro.xwc.config.system.model.Module;
import com.draratro.xwc.config.system.model.UnitModuleData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The System Config jobs through ModuleConfigManager, on rows that the test writes and the xpp
 * stand-in.
 */
public class ModuleConfigManagerTest extends ControllerTestBase {

    private static final String MENU = "00:00:5e:00:53:11";
    private static final String PANEL_0 = "00:00:5e:00:53:20";
    private static final String PANEL_2A = "00:00:5e:00:53:22";
    private static final String PANEL_2B = "00:00:5e:00:53:23";
    private static final String FREE = "00:00:5e:00:53:40";
    private static final String GONE = "00:00:5e:00:53:50";

    @Autowired
    private ModuleConfigManager manager;

    @Autowired
    private DataSource dataSource;

    private JdbcTemplate jdbc;

    /**
     * The MVS LAN interface's MAC from scsMac(): the SCS row's own MAC and the scsmac of every
     * row.
     */
    private String scsMac;

    /** now, taken as the GUI takes it: just before `xpp u` re-stamps the connected modules */
    private Calendar now;

    @Before
    public void writeRows() throws Exception {
        // Rows of earlier tests, changed or deleted ones included, are wiped first, so each test
        // sees the same seven rows.
        jdbc = new JdbcTemplate(dataSource);
        scsMac = scsMac();
        jdbc.update("delete from module");
        row(scsMac, 3, 0, 1, 0);
        row(MENU, 3, 1, 0, 1);
        row(PANEL_0, 3, 1, 0, 14);
        row(PANEL_2A, 3, 1, 2, 14);
        row(PANEL_2B, 3, 1, 2, 14);
        row(FREE, 0, 0, 0, 14);
        // GONE is left out of the connected list below, so xpp u leaves its day-old stamp and it
        // is not live.
        row(GONE, 3, 1, 5, 14);
        writeState("connected", scsMac, MENU, PANEL_0, PANEL_2A, PANEL_2B, FREE);
        // The reference time passed to the manager's queries in the tests.
        now = Calendar.getInstance();
        assertTrue(manager.updateModuleConfigDB());
    }

    /** a row stamped a day ago: only `xpp u` makes it live */
    private void row(String mac, int group, int unit, int line, int device) {
        // The database computes the stamp, now() at time zone 'utc' minus one day, so it does not
        // depend on the JVM's default zone.
        jdbc.update("insert into module (macaddress, groupid, unitid, lineid, deviceid, function, runlevel, scsmac,"
                + " scsip4, timestamp, comment) values (?, ?, ?, ?, ?, 0, 0, ?, '192.168.10.3',"
                + " now() at time zone 'utc' - interval '1 day', '')",
                mac, group, unit, line, device, scsMac);
    }

    /**
     * Sorted so comparisons ignore the order in which the manager returns modules.
     */
    private static List<String> macs(List<Module> modules) {
        List<String> macs = new ArrayList<>();
        for (Module m : modules) {
            macs.add(m.getMacAddress());
        }
        java.util.Collections.sort(macs);
        return macs;
    }

    private short groupOf(String mac) {
        return jdbc.queryForObject("select groupid from module where macaddress = ?", Short.class, mac);
    }

    @Test
    public void configDataShowsEachUnitsLiveMenuAndPanelsByLine() {
        // Unit 1 is index 0 of the unit list; the second unit has no panels.
        GroupModuleData data = manager.getModuleConfigDataFromDB(now);
        assertEquals(scsMac, data.getScs().getMacAddress());
        UnitModuleData unit1 = data.getUnitModuleDataList().get(0);
        assertEquals(Arrays.asList(MENU), macs(unit1.getMenuList()));
        // one panel a line (the larger MAC of line 2); the panel that xpp u left unstamped is out
        assertEquals(Arrays.asList(PANEL_0, PANEL_2B), macs(unit1.getPanelList()));
        assertTrue(data.getUnitModuleDataList().get(1).getPanelList().isEmpty());
    }

    @Test
    public void modulesStayLiveAndKeepTheirTimeWhileTheServerZoneIsInDaylightSaving() {
        TimeZone zone = TimeZone.getDefault();
        // Sets a default zone in daylight saving: Sydney when Sydney is in daylight time,
        // otherwise Paris; the menu must still be live, its stamp within 60000 ms of the current
        // time, and the old zone is restored in finally.
        boolean sydneySummer = TimeZone.getTimeZone("Australia/Sydney").inDaylightTime(new Date());
        TimeZone.setDefault(TimeZone.getTimeZone(sydneySummer ? "Australia/Sydney" : "Europe/Paris"));
        try {
            List<Module> menus = manager.getModuleConfigDataFromDB(Calendar.getInstance()).getUnitModuleDataList().get(0).getMenuList();
            assertEquals(Arrays.asList(MENU), macs(menus));
            assertTrue(Math.abs(menus.get(0).getTimeStamp().getTime() - System.currentTimeMillis()) < 60000);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void twoPanelsOnOneLineMakeAnErrorLine() {
        assertEquals(Arrays.asList(2), manager.getErrorLines((short) 1, now));
    }

    @Test
    public void changeScsGroupIdSetsTheScsRow() {
        // The SCS row's group changes from 3 to 5.
        assertTrue(manager.changeScsGroupId((short) 5));
        assertEquals(5, groupOf(scsMac));
    }

    @Test
    public void setConfigAndRebootModulesStoresRowsRebootsAndReturnsFailures() throws Exception {
        Module moved = new Module();
        moved.setMacAddress(FREE);
        moved.setGroupId((short) 3);
        moved.setUnitId((short) 1);
        moved.setLineId((short) 7);
        Module unknown = new Module();
        unknown.setMacAddress("00:00:5e:00:53:99");
        List<Module> failed = manager.setConfigAndRebootModules(new ArrayList<>(Arrays.asList(moved, unknown)));
        assertEquals(Arrays.asList("00:00:5e:00:53:99"), macs(failed));
        assertEquals(7, (short) jdbc.queryForObject("select lineid from module where macaddress = ?", Short.class, FREE));
        // The stored module is rebooted through xpp x with its MAC and 0.
        assertTrue(requests().contains("xpp x " + FREE + " 0"));
        // When nothing fails, the call returns null instead of an empty list.
        assertNull(manager.setConfigAndRebootModules(new ArrayList<>(Arrays.asList(moved))));
    }

    @Test
    public void availableModulesAreFreeOrDuplicatedLivePanels() {
        // for unit 1: the free panel and the line-2 panel that lost to the other
        assertEquals(Arrays.asList(PANEL_2A, FREE), macs(manager.getAvailableModules((short) 1, now)));
        // The overload without a unit gives the same two modules here.
        assertEquals(Arrays.asList(PANEL_2A, FREE), macs(manager.getAvailableModules(now)));
        // another unit's configured panels are not offered
        assertEquals(Arrays.asList(FREE), macs(manager.getAvailableModules((short) 2, now)));
    }

    @Test
    public void deleteModuleFromDbAnswersDeletedNotFoundOrAlive() {
        // GONE is not live, so 0 deletes it and a second call finds no row (1); FREE is live and
        // gets 2, leaving 6 of the 7 rows.
        assertEquals(0, manager.deleteModuleFromDB(GONE));
        assertEquals(1, manager.deleteModuleFromDB(GONE));
        assertEquals(2, manager.deleteModuleFromDB(FREE));
        assertEquals(6, manager.getAllModulesFromDB().size());
    }

    @Test
    public void restoreDataGivesBackTheRowsOfTheBackup() {
        // After backup, the menu row is deleted and the SCS group changed; restore must bring back
        // all 7 rows and group 3.
        assertTrue(manager.backupData());
        jdbc.update("delete from module where macaddress = ?", MENU);
        jdbc.update("update module set groupid = 7 where macaddress = ?", scsMac);
        assertTrue(manager.restoreData());
        assertEquals(7, manager.getAllModulesFromDB().size());
        assertEquals(3, groupOf(scsMac));
    }
}
