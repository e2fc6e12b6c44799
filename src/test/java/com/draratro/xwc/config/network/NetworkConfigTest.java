/*
 * Drives NetworkConfig against the network2, network_set2, dhcp_set, change_chrony_allow_ip,
 * hostname and hostname_set commands, which keep their settings in network.json under
 * $XWC_STUB_STATE and append their calls to requests.log. Deleting network.json before each test
 * lets every test start from the same defaults, which the first test checks field by field. The
 * others apply a host name, the User's LAN, the MVS LAN or both, then read the values back through
 * network2, check the recorded command lines, or split a refused value's code with
 * NetworkSet2ErrorHandler.
 */
package com.draratro.xwc.config.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draratro.xwc.ControllerTestBase;
import com.draratro.xwc.config.network.error.NetworkSet2ErrorFactor;
import com.draratro.xwc.config.network.error.NetworkSet2ErrorHandler;
import com.draratro.xwc.config.network.model.HostName;
import com.draratro.xwc.config.network.model.MvsLanSetting;
import com.draratro.xwc.config.network.model.UsersLanSetting;
import com.draratro.xwc.gui.common.StrResource;

import java.nio.file.Files;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The Network Setting jobs through NetworkConfig, against the network2, network_set2, dhcp_set,
 * change_chrony_allow_ip, hostname and hostname_set stand-ins.
 */
public class NetworkConfigTest extends ControllerTestBase {

    @Before
    public void startFromTheStandInsDefaults() throws Exception {
        // Without this, a setting applied in one test would be what the next test reads.
        Files.deleteIfExists(state("network.json"));
    }

    /**
     * Builds a User's LAN with the three given modes; address, prefix, gateway and DNS fields are
     * filled even for modes that do not use them.
     */
    private static UsersLanSetting usersLan(String v4Mode, String v6Mode, String dnsMode) {
        UsersLanSetting s = new UsersLanSetting();
        s.setIpv4Mode(v4Mode);
        s.setIpv6Mode(v6Mode);
        s.setDnsMode(dnsMode);
        s.setIpv4Address("192.0.2.20");
        s.setIpv4Prefix("25");
        s.setIpv4DefaultGateway("192.0.2.126");
        s.setIpv6Address("2001:db8:1::20");
        s.setIpv6Prefix("48");
        s.setDnsDomainName("lab.example");
        s.setPrimaryDns("192.0.2.153");
        return s;
    }

    /**
     * Only the IPv4 mode and address are set; every other field stays as constructed.
     */
    private static MvsLanSetting mvsLan(String address) {
        MvsLanSetting s = new MvsLanSetting();
        s.setIpv4Mode("MANUAL");
        s.setIpv4Address(address);
        return s;
    }

    @Test
    public void thePageReadsBothLansAndTheHostName() {
        // Index 2 is eth9, the User's LAN interface, index 1 is the MVS LAN's and index 0 gives
        // null, so the numbering starts at 1.
        assertEquals(networkConfig.getInterfaceNameByAlphabetical(2), "eth9");
        UsersLanSetting users = networkConfig.getUsersLanSettingByNetwork2();
        assertEquals("eth9", users.getName());
        assertEquals("02:00:5e:00:53:09", users.getMacAddress());
        assertEquals("MANUAL", users.getIpv4Mode());
        assertEquals("192.0.2.10", users.getIpv4Address());
        assertEquals("24", users.getIpv4Prefix());
        assertEquals("192.0.2.1", users.getIpv4DefaultGateway());
        assertEquals("2001:db8::10", users.getIpv6Address());
        assertEquals("64", users.getIpv6Prefix());
        assertEquals("2001:db8::1", users.getIpv6DefaultGateway());
        assertEquals("domain.example", users.getDnsDomainName());
        assertEquals("192.0.2.54", users.getSecondaryDns());
        MvsLanSetting mvs = networkConfig.getMvsLanSettingByNetwork2();
        assertEquals(networkConfig.getInterfaceNameByAlphabetical(1), mvs.getName());
        assertEquals("MANUAL", mvs.getIpv4Mode());
        assertEquals("192.168.10.1", mvs.getIpv4Address());
        assertEquals("24", mvs.getIpv4Prefix());
        // The host name comes from the system and only has to be non-empty.
        assertTrue(networkConfig.getHostNameFromSystem().length() > 0);
        assertEquals(null, networkConfig.getInterfaceNameByAlphabetical(0));
    }

    @Test
    public void commandsLeaveNoFileOpen() {
        // Ten rounds each start several commands; fewer than ten extra file descriptors may remain
        // open afterwards, so the streams of each run have to be closed.
        assertLeavesNoFileOpen(10, () -> {
            networkConfig.getHostNameFromSystem();
            networkConfig.applyNewHostName(new HostName("scs-lab"));
            networkConfig.applyNewUsersLanSetting(usersLan("MANUAL", "MANUAL", "MANUAL"));
        });
    }

    @Test
    public void applyNewHostNameSetsTheNameOrRefusesItWith420() {
        // 0 means the name was applied; a name starting with a hyphen gets 420 and the name read
        // back stays scs-lab.
        assertEquals(0, networkConfig.applyNewHostName(new HostName("scs-lab")));
        assertEquals("scs-lab", networkConfig.getHostNameFromSystem());
        assertEquals(420, networkConfig.applyNewHostName(new HostName("-scs")));
        assertEquals("scs-lab", networkConfig.getHostNameFromSystem());
    }

    @Test
    public void applyNewUsersLanSettingIsReadBack() {
        // With all three modes MANUAL, every value of usersLan must come back through network2.
        assertEquals(0, networkConfig.applyNewUsersLanSetting(usersLan("MANUAL", "MANUAL", "MANUAL")));
        UsersLanSetting users = networkConfig.getUsersLanSettingByNetwork2();
        assertEquals("192.0.2.20", users.getIpv4Address());
        assertEquals("25", users.getIpv4Prefix());
        assertEquals("192.0.2.126", users.getIpv4DefaultGateway());
        assertEquals("2001:db8:1::20", users.getIpv6Address());
        assertEquals("48", users.getIpv6Prefix());
        // an empty IPv6 gateway in MANUAL mode is loaded automatically
        assertEquals("", users.getIpv6DefaultGateway());
        assertEquals("lab.example", users.getDnsDomainName());
        assertEquals("192.0.2.153", users.getPrimaryDns());
        // The secondary DNS, not set in usersLan, reads back empty instead of keeping the default
        // 192.0.2.54.
        assertEquals("", users.getSecondaryDns());
    }

    @Test
    public void applyNewMvsLanSettingSetsTheAddressDhcpAndChrony() throws Exception {
        // One call must change the address, write it to the dhcp_server state file and pass it to
        // change_chrony_allow_ip with -r.
        assertEquals(0, networkConfig.applyNewMvsLanSetting(mvsLan("192.168.20.4")));
        assertEquals("192.168.20.4", networkConfig.getMvsLanSettingByNetwork2().getIpv4Address());
        assertEquals("192.168.20.4", new String(Files.readAllBytes(state("dhcp_server"))).trim());
        assertTrue(requests().contains("change_chrony_allow_ip -r 192.168.20.4"));
    }

    @Test
    public void applyAllNetworkSettingSetsBothLansInOneCall() {
        // Both LANs in one call returning 0; the IPv6 mode AUTO is read back as set.
        assertEquals(0, networkConfig.applyAllNetworkSetting(usersLan("MANUAL", "AUTO", "MANUAL"), mvsLan("192.168.30.2")));
        assertEquals("192.168.30.2", networkConfig.getMvsLanSettingByNetwork2().getIpv4Address());
        UsersLanSetting users = networkConfig.getUsersLanSettingByNetwork2();
        assertEquals("192.0.2.20", users.getIpv4Address());
        assertEquals("AUTO", users.getIpv6Mode());
    }

    @Test
    public void eachModeIsSentInItsFormAndReadBack() throws Exception {
        // DHCP, OFF, DHCP must appear as exactly this network_set2 line; the trailing newline
        // anchors its end, so an extra or reordered argument fails the check.
        assertEquals(0, networkConfig.applyNewUsersLanSetting(usersLan("DHCP", "OFF", "DHCP")));
        assertTrue(requests().contains("network_set2 -1 dhcp,off -4 1 -6 - -d dhcp\n"));
        UsersLanSetting users = networkConfig.getUsersLanSettingByNetwork2();
        assertEquals("DHCP", users.getIpv4Mode());
        assertEquals("OFF", users.getIpv6Mode());
        assertEquals("DHCP", users.getDnsMode());
        // In DHCP mode the IPv4 address reads back empty although usersLan set one.
        assertEquals("", users.getIpv4Address());
        assertEquals(0, networkConfig.applyNewUsersLanSetting(usersLan("OFF", "DHCP", "OFF")));
        assertTrue(requests().contains("network_set2 -1 off,dhcp -4 - -6 1 -d off\n"));
        assertEquals("OFF", networkConfig.getUsersLanSettingByNetwork2().getIpv4Mode());
        // a MANUAL address without its prefix is not sent at all
        UsersLanSetting noPrefix = usersLan("MANUAL", "OFF", "OFF");
        noPrefix.setIpv4Prefix("");
        // The refusal is -1, unlike the three-hex-digit codes network_set2 answers with.
        assertEquals(-1, networkConfig.applyNewUsersLanSetting(noPrefix));
    }

    @Test
    public void aRefusedValueGivesItsCodeItemAndCause() {
        // English resources, so the message compared below is the English text.
        StrResource.setResourceLocale(Locale.ENGLISH);
        UsersLanSetting outside = usersLan("MANUAL", "OFF", "OFF");
        outside.setIpv4DefaultGateway("198.51.100.1");
        int code = networkConfig.applyNewUsersLanSetting(outside);
        assertEquals(0x233, code);
        NetworkSet2ErrorHandler handler = new NetworkSet2ErrorHandler(code);
        assertEquals(NetworkSet2ErrorFactor.IF_USER, handler.getErrorInterface());
        assertEquals(NetworkSet2ErrorFactor.ITEM_IPV4_GATEWAY, handler.getErrorItem());
        assertEquals(NetworkSet2ErrorFactor.CAUSE_UNREACHABLE, handler.getErrorCause());
        // The message joins the item and the cause with " : ".
        assertEquals("IPv4 Default Gateway : Unreachable", handler.getErrorMessage());

        // the MVS LAN's network address is refused, and dhcp_set is not run
        int mvsCode = networkConfig.applyNewMvsLanSetting(mvsLan("192.168.40.0"));
        // The address ending in .0 is refused with 0x115, and the address read back stays
        // 192.168.10.1.
        assertEquals(0x115, mvsCode);
        assertEquals(NetworkSet2ErrorFactor.IF_MVS, new NetworkSet2ErrorHandler(mvsCode).getErrorInterface());
        assertEquals(NetworkSet2ErrorFactor.CAUSE_SAME_AS_NETWORK, new NetworkSet2ErrorHandler(mvsCode).getErrorCause());
        assertEquals("192.168.10.1", networkConfig.getMvsLanSettingByNetwork2().getIpv4Address());
        // a code that is not three hex digits is shown raw
        assertEquals(NetworkSet2ErrorFactor.UNKNOWN, new NetworkSet2ErrorHandler(1).getErrorItem());
        // Code 1 appears in hex after the label.
        assertEquals("Error code : 0x1", new NetworkSet2ErrorHandler(1).getErrorMessage());
    }
}
