/*
 * Enumerates terminal device types, each tied to a short code, with lookups by code or by constant
 * name that fall back to NO_MATCH instead of null, plus checks for known and unattended types.
 */
package com.fenterio.commerce.datatype;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public enum ECLTerminalDeviceType  implements Serializable {
    UNSET(null),
    NO_MATCH("NOMATCH"),
    UNKNOWN(""),
    ATTENDED_TERMINAL("00"),
    LIMITED_AMOUNT_TERMINAL("01"),
    UNATTENDED_TERMINAL_ATM("02"),
    UNATTENDED_TERMINAL_CAT("03"),
    NO_TERMINAL("04"),
    MPOS("05"),
    UNRECOGNIZED("09");

    private static final Map<String, ECLTerminalDeviceType> nameLookup = new HashMap<String, ECLTerminalDeviceType>();

    static {
        for (ECLTerminalDeviceType deviceType: values()) {
            nameLookup.put(deviceType.name().toUpperCase(), deviceType);
        }
    }
    private String code;

    private ECLTerminalDeviceType(String newCode) {
        this.code = newCode;
    }

    /**
     * Scans every constant for a case-insensitive code match and keeps the first; 03 gives
     * UNATTENDED_TERMINAL_CAT, an empty string gives UNKNOWN, and UNSET is never returned because
     * its null code cannot match.
     */
    public static ECLTerminalDeviceType fromCode(final String deviceCode) {
        ECLTerminalDeviceType checkedType = ECLTerminalDeviceType.NO_MATCH;
        if(deviceCode != null) {
            for(ECLTerminalDeviceType type : values()) {
                if(deviceCode.equalsIgnoreCase(type.code)) {
                    checkedType = type;
                    break;
                }
            }
        }
        return(checkedType);
    }

    public String getCode() {
        return code;
    }


    public boolean isKnownValue() {
        return ECLTerminalDeviceType.isKnownValue(this);
    }

    /**
     * UNRECOGNIZED counts as known here; only null and the three placeholder constants are
     * rejected.
     */
    public static boolean isKnownValue(final ECLTerminalDeviceType deviceType) {
        return(deviceType != null
            && deviceType != UNSET
            && deviceType != NO_MATCH
            && deviceType != UNKNOWN);
    }

    /**
     * Accepts null and then returns false.
     */
    public static boolean isUnattended(final ECLTerminalDeviceType type) {
        return(type == ECLTerminalDeviceType.UNATTENDED_TERMINAL_ATM
               || type == ECLTerminalDeviceType.UNATTENDED_TERMINAL_CAT);
    }

    /**
     * Matches constant names, not codes, ignoring case: attended_terminal gives ATTENDED_TERMINAL,
     * while 00 gives NO_MATCH.
     */
    public static ECLTerminalDeviceType lookupByName(final String typeName) {
        ECLTerminalDeviceType type = NO_MATCH;

        if(typeName != null
           && nameLookup.containsKey(typeName.toUpperCase())) {
            type = nameLookup.get(typeName.toUpperCase());
        }
        return type;
    }

}
