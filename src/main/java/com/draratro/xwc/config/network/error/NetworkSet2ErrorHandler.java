/*
 * Turns an int error code into enum factors and a display message by reading its hexadecimal
 * digits. The first digit gives the interface, the second the item and the third the cause. Every
 * method converts the stored code to hex anew, and nothing else is shared, so they can be called
 * in any order. getErrorMessage pairs an English item label with cause text looked up through
 * StrResource. It falls back to the raw hex code when either digit has no mapping.
 */
package com.draratro.xwc.config.network.error;

import com.draratro.xwc.gui.common.StrResource;

/**
 * Decodes a three hex digit error code: interface, item and cause.
 */
public class NetworkSet2ErrorHandler {

    /**
     * Only values from 0x100 to 0xFFF produce exactly three hex digits, so anything else decodes
     * to UNKNOWN. Negative values give eight digits and fail the same check.
     */
    int errorCode;

    public NetworkSet2ErrorHandler(int errorCode) {
        this.errorCode = errorCode;
    }

    public NetworkSet2ErrorFactor getErrorItem() {
        String errorCodeStr = Integer.toHexString(errorCode);
        // This length check guards the substring calls below. For example, 0x15 gives "15" and
        // returns UNKNOWN instead of reading a third digit that does not exist.
        if(errorCodeStr.length() != 3) { return NetworkSet2ErrorFactor.UNKNOWN; }

        // For 0x215 the string is "215", so the middle digit 1 maps to ITEM_IPV4_ADDR. Hex digits
        // c to f (12 to 15) fall to UNKNOWN.
        int digit = Integer.parseInt(errorCodeStr.substring(1, 2), 16);
        switch(digit) {
        case 1:
            return NetworkSet2ErrorFactor.ITEM_IPV4_ADDR;
        case 2:
            return NetworkSet2ErrorFactor.ITEM_IPV4_PREFIX;
        case 3:
            return NetworkSet2ErrorFactor.ITEM_IPV4_GATEWAY;
        case 4:
            return NetworkSet2ErrorFactor.ITEM_DNS_DOMAIN;
        case 5:
            return NetworkSet2ErrorFactor.ITEM_DNS_PRIMARY;
        case 6:
            return NetworkSet2ErrorFactor.ITEM_DNS_SECONDARY;
        case 7:
            return NetworkSet2ErrorFactor.ITEM_IPV6_ADDR;
        case 8:
            return NetworkSet2ErrorFactor.ITEM_IPV6_PREFIX;
        case 9:
            return NetworkSet2ErrorFactor.ITEM_IPV6_GATEWAY;
        case 10:
            return NetworkSet2ErrorFactor.ITEM_HOSTNAME;
        case 11:
            return NetworkSet2ErrorFactor.ITEM_INTERFACE;
        default:
            return NetworkSet2ErrorFactor.UNKNOWN;
        }
    }

    public NetworkSet2ErrorFactor getErrorInterface() {
        String errorCodeStr = Integer.toHexString(errorCode);
        if(errorCodeStr.length() != 3) { return NetworkSet2ErrorFactor.UNKNOWN; }

        // A three-digit hex string never starts with 0, so only 1 and 2 map to an interface. For
        // example, 0x215 gives IF_USER.
        int digit = Integer.parseInt(errorCodeStr.substring(0, 1), 16);
        switch(digit) {
        case 1:
            return NetworkSet2ErrorFactor.IF_MVS;
        case 2:
            return NetworkSet2ErrorFactor.IF_USER;
        default:
            return NetworkSet2ErrorFactor.UNKNOWN;
        }
    }

    public NetworkSet2ErrorFactor getErrorCause() {
        String errorCodeStr = Integer.toHexString(errorCode);
        if(errorCodeStr.length() != 3) { return NetworkSet2ErrorFactor.UNKNOWN; }

        // For 0x215 the last digit is 5, giving CAUSE_SAME_AS_NETWORK. The digits 0 and c to f
        // give UNKNOWN.
        int digit = Integer.parseInt(errorCodeStr.substring(2, 3), 16);
        switch(digit) {
        case 1:
            return NetworkSet2ErrorFactor.CAUSE_INVALID_ADDR;
        case 2:
            return NetworkSet2ErrorFactor.CAUSE_INVALID_BITS;
        case 3:
            return NetworkSet2ErrorFactor.CAUSE_UNREACHABLE;
        case 4:
            return NetworkSet2ErrorFactor.CAUSE_INVALID_FQDN;
        case 5:
            return NetworkSet2ErrorFactor.CAUSE_SAME_AS_NETWORK;
        case 6:
            return NetworkSet2ErrorFactor.CAUSE_SAME_AS_BROADCAST;
        case 7:
            return NetworkSet2ErrorFactor.CAUSE_INVALID_PREFIX;
        case 8:
            return NetworkSet2ErrorFactor.CAUSE_INVALID_ADDR_SPACE;
        case 9:
            return NetworkSet2ErrorFactor.CAUSE_NOT_EXIST;
        case 10:
            return NetworkSet2ErrorFactor.CAUSE_OVERLAP;
        case 11:
            return NetworkSet2ErrorFactor.CAUSE_INCONSISTENCE;
        default:
            return NetworkSet2ErrorFactor.UNKNOWN;
        }
    }

    /**
     * The interface digit plays no part in the message. Only the item and cause digits are read.
     */
    public String getErrorMessage() {

        String errorCodeStr = Integer.toHexString(errorCode);
        // A malformed code is shown raw; for example, 0x15 becomes "Error code : 0x15".
        if(errorCodeStr.length() != 3) { return "Error code : 0x" + errorCodeStr; }

        String item = null;
        String detailRsc = null;

        int digit = Integer.parseInt(errorCodeStr.substring(1, 2), 16);
        switch(digit) {
        case 1:
            item = "IPv4 Address";
            break;
        case 2:
            item = "IPv4 Prefix";
            break;
        case 3:
            item = "IPv4 Default Gateway";
            break;
        case 4:
            item = "DNS Doman Name";
            break;
        case 5:
            item = "DNS Primary Server";
            break;
        case 6:
            item = "DNS Secondary Server";
            break;
        case 7:
            item = "IPv6 Address";
            break;
        case 8:
            item = "IPv6 Prefix";
            break;
        case 9:
            item = "IPv6 Default Gateway";
            break;
        case 10:
            item = "Host Name";
            break;
        case 11:
            item = "Interface";
            break;
        default:
            // An unmapped item digit returns at once, so the cause lookup is skipped.
            return "Error code : 0x" + errorCodeStr;
        }

        // The same digit variable is reused, now reading the last character as the cause.
        digit = Integer.parseInt(errorCodeStr.substring(2, 3), 16);
        switch(digit) {
        case 1:
            detailRsc="NETWORK_ERR_CAUSE_INVALID_ADDR";
            break;
        case 2:
            detailRsc="NETWORK_ERR_CAUSE_INVALID_BITS";
            break;
        case 3:
            detailRsc="NETWORK_ERR_CAUSE_UNREACHABLE";
            break;
        case 4:
            detailRsc="NETWORK_ERR_CAUSE_INVALID_FQDN";
            break;
        case 5:
            detailRsc="NETWORK_ERR_CAUSE_SAME_AS_NETWORK";
            break;
        case 6:
            detailRsc="NETWORK_ERR_CAUSE_SAME_AS_BROADCAST";
            break;
        case 7:
            detailRsc="NETWORK_ERR_CAUSE_INVALID_PREFIX";
            break;
        case 8:
            detailRsc="NETWORK_ERR_CAUSE_INVALID_ADDR_SPACE";
            break;
        case 9:
            detailRsc="NETWORK_ERR_CAUSE_NOT_EXIST";
            break;
        case 10:
            detailRsc="NETWORK_ERR_CAUSE_OVERLAP";
            break;
        case 11:
            detailRsc="NETWORK_ERR_CAUSE_INVONSISTENCE";
            break;
        default:
            // A valid item with an unmapped cause still falls back to the raw code, not to a
            // partial message.
            return "Error code : 0x" + errorCodeStr;
        }

        // For 0x215 this yields "IPv4 Address : " followed by the resource text for
        // NETWORK_ERR_CAUSE_SAME_AS_NETWORK.
        return item + " : " + StrResource.getResourceStr(detailRsc);
    }
}
