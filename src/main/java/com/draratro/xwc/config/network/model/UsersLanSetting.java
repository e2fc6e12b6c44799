/*
 * Mutable holder for user LAN settings: a name, a MAC address, IPv4 and IPv6 mode, address, prefix
 * and gateway, and a DNS mode, domain name and up to three servers. Every value, including the
 * modes and prefixes, is kept as a String. No getter or setter checks, trims or converts anything.
 */
package com.draratro.xwc.config.network.model;

public class UsersLanSetting {

    private String name;

    private String macAddress;

    /**
     * The mode is free text here, and nothing in this class ties it to NetworkSettingMode
     * constants.
     */
    private String ipv4Mode;

    private String ipv4Address;

    /**
     * The prefix stays a string such as "24" rather than an int, so no parsing or range check
     * happens in this class.
     */
    private String ipv4Prefix;

    private String ipv4DefaultGateway;

    private String ipv6Mode;

    private String ipv6Address;

    private String ipv6Prefix;

    private String ipv6DefaultGateway;

    /**
     * The DNS mode is held as text, separate from the IPv4 and IPv6 modes.
     */
    private String dnsMode;

    private String dnsDomainName;

    private String primaryDns;

    private String secondaryDns;

    private String tertiaryDns;

    /**
     * Every field starts as an empty string rather than null, so a fresh instance can be read or
     * concatenated without null checks. A setter given null will still store null afterwards.
     */
    public UsersLanSetting() {
        name = "";
        macAddress = "";
        ipv4Mode = "";
        ipv4Address = "";
        ipv4Prefix = "";
        ipv4DefaultGateway = "";
        ipv6Mode = "";
        ipv6Address = "";
        ipv6Prefix = "";
        ipv6DefaultGateway = "";
        dnsMode = "";
        dnsDomainName = "";
        primaryDns = "";
        secondaryDns = "";
        tertiaryDns = "";
    }

    public String getName() {
        return name;
    }

    /**
     * Setters assign the argument exactly as given, with no validation.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getIpv4Mode() {
        return ipv4Mode;
    }

    public void setIpv4Mode(String ipv4Mode) {
        this.ipv4Mode = ipv4Mode;
    }

    public String getIpv4Address() {
        return ipv4Address;
    }

    public void setIpv4Address(String ipv4Address) {
        this.ipv4Address = ipv4Address;
    }

    public String getIpv4Prefix() {
        return ipv4Prefix;
    }

    public void setIpv4Prefix(String ipv4Prefix) {
        this.ipv4Prefix = ipv4Prefix;
    }

    public String getIpv4DefaultGateway() {
        return ipv4DefaultGateway;
    }

    public void setIpv4DefaultGateway(String ipv4DefaultGateway) {
        // The gateway is stored as typed, and nothing here checks that it lies within the address
        // and prefix.
        this.ipv4DefaultGateway = ipv4DefaultGateway;
    }


    public String getIpv6Mode() {
        return ipv6Mode;
    }

    public void setIpv6Mode(String ipv6Mode) {
        this.ipv6Mode = ipv6Mode;
    }

    public String getIpv6Address() {
        return ipv6Address;
    }

    public void setIpv6Address(String ipv6Address) {
        this.ipv6Address = ipv6Address;
    }

    public String getIpv6Prefix() {
        return ipv6Prefix;
    }

    public void setIpv6Prefix(String ipv6Prefix) {
        this.ipv6Prefix = ipv6Prefix;
    }

    public String getIpv6DefaultGateway() {
        return ipv6DefaultGateway;
    }

    public void setIpv6DefaultGateway(String ipv6DefaultGateway) {
        this.ipv6DefaultGateway = ipv6DefaultGateway;
    }

    public String getDnsMode() {
        return dnsMode;
    }

    public void setDnsMode(String dnsMode) {
        this.dnsMode = dnsMode;
    }

    public String getDnsDomainName() {
        return dnsDomainName;
    }

    public void setDnsDomainName(String dnsDomainName) {
        this.dnsDomainName = dnsDomainName;
    }

    public String getPrimaryDns() {
        return primaryDns;
    }

    public void setPrimaryDns(String primaryDns) {
        this.primaryDns = primaryDns;
    }

    public String getSecondaryDns() {
        return secondaryDns;
    }

    public void setSecondaryDns(String secondaryDns) {
        this.secondaryDns = secondaryDns;
    }

    public String getTertiaryDns() {
        return tertiaryDns;
    }

    /**
     * Like every setter here, this stores the reference directly, with no change notification.
     */
    public void setTertiaryDns(String tertiaryDns) {
        this.tertiaryDns = tertiaryDns;
    }
}
