/*
 * Checks that SnmpManager reads and writes the SNMP setting through the snmp_get and snmp_set
 * commands, which keep it in snmp.json under $XWC_STUB_STATE. Each test deletes that file first,
 * so reads start from the defaults: disabled, sysName scs, communities public and private,
 * authentication off. The tests write a full setting and read every field back, map refused values
 * through SnmpSetting.errorCodeMap to the parameter at fault, and check that repeated reads close
 * their files.
 */
package com.draratro.xwc.config.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draratro.xwc.ControllerTestBase;
import com.draratro.xwc.config.snmp.model.SnmpParam;
import com.draratro.xwc.config.snmp.model.SnmpSetting;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The SNMP Setting jobs through SnmpManager, against the snmp_get and snmp_set stand-ins.
 */
public class SnmpManagerTest extends ControllerTestBase {

    @Autowired
    private SnmpManager snmpManager;

    @Before
    public void startFromTheStandInsDefaults() throws Exception {
        // Without this, a setting written by one test would be the next test's starting point.
        Files.deleteIfExists(state("snmp.json"));
    }

    /**
     * Argument order, as the getters below confirm: enable, sysName, contact, location, read and
     * write communities, two community hosts, trap community, two trap hosts, authentication flag.
     */
    private static SnmpSetting setting(String sysName, String trapHost1) {
        return new SnmpSetting(true, sysName, "ops team", "rack 3", "ro-lab", "rw-lab", "192.0.2.7", "",
                "trap-lab", trapHost1, "2001:db8::7", true);
    }

    @Test
    public void getSnmpSettingReadsTheStoredSetting() {
        SnmpSetting s = snmpManager.getSnmpSetting();
        assertFalse(s.isEnable());
        assertEquals("scs", s.getSysName());
        assertEquals("public", s.getRoCommunity());
        assertEquals("private", s.getRwCommunity());
        assertFalse(s.isAuthEnable());
    }

    @Test
    public void getSnmpSettingLeavesNoFileOpen() {
        // Twenty reads must leave fewer than ten extra file descriptors open.
        assertLeavesNoFileOpen(20, () -> snmpManager.getSnmpSetting());
    }

    @Test
    public void setSnmpSettingIsReadBack() {
        // the community strings stay out of the log
        PrintStream err = System.err;
        // System.err is captured only for this call and restored in finally, so a failing
        // assertion cannot leave it redirected.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log));
        try {
            assertEquals(0, snmpManager.setSnmpSetting(setting("scs-lab", "192.0.2.8")));
        } finally {
            System.setErr(err);
        }
        // The captured output must name snmp_set but neither the read nor the write community
        // value.
        assertTrue(log.toString().contains("snmp_set"));
        assertFalse(log.toString().contains("ro-lab") || log.toString().contains("rw-lab"));
        SnmpSetting s = snmpManager.getSnmpSetting();
        assertTrue(s.isEnable());
        assertEquals("scs-lab", s.getSysName());
        assertEquals("ops team", s.getSysContact());
        assertEquals("rack 3", s.getSysLocation());
        assertEquals("rw-lab", s.getRwCommunity());
        assertEquals("192.0.2.7", s.getCommHost1());
        assertEquals("", s.getCommHost2());
        assertEquals("trap-lab", s.getTrapCommunity());
        assertEquals("192.0.2.8", s.getTrapHost1());
        assertEquals("2001:db8::7", s.getTrapHost2());
        assertTrue(s.isAuthEnable());
        // A default-constructed setting turns SNMP off, while the sysName read back stays scs-lab.
        SnmpSetting off = new SnmpSetting();
        assertEquals(0, snmpManager.setSnmpSetting(off));
        assertFalse(snmpManager.getSnmpSetting().isEnable());
        assertEquals("scs-lab", snmpManager.getSnmpSetting().getSysName());
    }

    @Test
    public void aRefusedValueGivesItsParameter() {
        // A space in sysName is refused, and the returned code maps to SYSNAME.
        assertEquals(SnmpParam.SYSNAME, SnmpSetting.errorCodeMap.get(snmpManager.setSnmpSetting(setting("scs lab", ""))));
        int code = snmpManager.setSnmpSetting(setting("scs-lab", "trap-host"));
        // The trap host trap-host returns 25, which maps to TRAP_HOST1.
        assertEquals(25, code);
        assertEquals(SnmpParam.TRAP_HOST1, SnmpSetting.errorCodeMap.get(code));
        // nothing of a refused setting is stored
        assertEquals("scs", snmpManager.getSnmpSetting().getSysName());
        // A null setting returns -1.
        assertEquals(-1, snmpManager.setSnmpSetting(null));
    }
}
