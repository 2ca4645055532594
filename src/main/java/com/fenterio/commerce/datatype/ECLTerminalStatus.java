/*
 * Maps raw terminal status text to a fixed set of states, defaulting to UNKNOWN.
 */
package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

@SupportedSince(Version = "6.6.0")
public enum ECLTerminalStatus {
    UNKNOWN,
    ACTIVE,
    NOT_LIVE,
    SUSPENDED;

    public static ECLTerminalStatus getTerminalStatusFromString(final String rawTerminalStatus) {
        if (rawTerminalStatus == null) {
            return UNKNOWN;
        }
        final String terminalStatus = rawTerminalStatus.toUpperCase();

        // Matching is case-insensitive on the whole text; not live with a space gives NOT_LIVE,
        // but NOT_LIVE with an underscore falls to UNKNOWN.
        switch (terminalStatus) {
            case "ACTIVE":
                return ACTIVE;
            case "NOT LIVE":
                return NOT_LIVE;
            case "SUSPENDED":
                return SUSPENDED;
            default:
                return UNKNOWN;
        }
    }
}
