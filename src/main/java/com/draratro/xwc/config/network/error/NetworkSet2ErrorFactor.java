/*
 * Names the parts of a decoded network setting error: the interface (IF_), the setting item
 * (ITEM_) and the cause (CAUSE_). UNKNOWN covers any code or digit that maps to none of these.
 */
package com.draratro.xwc.config.network.error;

public enum NetworkSet2ErrorFactor {

    IF_MVS,
    IF_USER,

    ITEM_IPV4_ADDR,
    ITEM_IPV4_PREFIX,
    ITEM_IPV4_GATEWAY,
    ITEM_DNS_DOMAIN,
    ITEM_DNS_PRIMARY,
    ITEM_DNS_SECONDARY,
    ITEM_IPV6_ADDR,
    ITEM_IPV6_PREFIX,
    ITEM_IPV6_GATEWAY,
    ITEM_HOSTNAME,
    ITEM_INTERFACE,

    CAUSE_INVALID_ADDR,
    CAUSE_INVALID_BITS,
    CAUSE_UNREACHABLE,
    CAUSE_INVALID_FQDN,
    CAUSE_SAME_AS_NETWORK,
    CAUSE_SAME_AS_BROADCAST,
    CAUSE_INVALID_PREFIX,
    CAUSE_INVALID_ADDR_SPACE,
    CAUSE_NOT_EXIST,
    CAUSE_OVERLAP,
    CAUSE_INCONSISTENCE,

    UNKNOWN
}
