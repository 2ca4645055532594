package com.fenterio.commerce.cpi;

import com.fenterio.commerce.datatype.ECLStringUtil;

import java.util.HashMap;

/**
 * Represents the action code from the payload response.
 */
public enum ECLCpiTerminalActionCode {
    /**
     * UNKNOWN has its own wire value "-1" and is returned only for that string. An unrecognised
     * code yields null, not UNKNOWN. No constant uses "2".
     */
    UNKNOWN("-1"),
    REGISTER("0"),
    ESTABLISH_CONNECTION("1"),
    DEREGISTER("3"),
    PAIRED_STATUS("4");

    private static final HashMap<String, ECLCpiTerminalActionCode> actionCodeByValue;

    static {
        actionCodeByValue = new HashMap<>();
        final ECLCpiTerminalActionCode[] values = values();
        for (ECLCpiTerminalActionCode actionCode : values) {
            actionCodeByValue.put(actionCode.getActionCodeValue(), actionCode);
        }
    }

    private final String actionCodeValue;

    /**
     * Constructor.
     */
    ECLCpiTerminalActionCode(String actionCodeValue) {
        this.actionCodeValue = actionCodeValue;
    }

    /**
     * Retrieves the action code value.
     *
     * @return The action code value.
     */
    public String getActionCodeValue() {
        return actionCodeValue;
    }

    /**
     * Parses the given action code string into an action code enumeration.
     *
     * @param actionCodeString The string to parse.
     * @return The action code enumeration that matches the given string, could be null if the string is null, empty, or doesn't match any known value.
     */
    public static ECLCpiTerminalActionCode getActionCode(String actionCodeString) {
        if (ECLStringUtil.isNullOrEmpty(actionCodeString, true)) {
            return null;
        }

        // Exact, case-sensitive match after trimming, so " 4 " gives PAIRED_STATUS.
        return actionCodeByValue.get(actionCodeString.trim());
    }
}
