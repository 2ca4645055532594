package com.fenterio.commerce.datatype;

import java.util.HashMap;
import java.util.Map;

public enum ECLTerminalCardholderInputMode {

    UNSET,
    UNKNOWN,
    NO_MATCH,
    IN_POS, // Terminal is connected to the POS so we need to ask the POS for confirmation for input.
    CARD_READER;  // The in person input can/is dealt with by the terminal.

    /**
     * Keyed by the upper-cased constant name, so lookupByName ignores case.
     */
    private static final Map<String, ECLTerminalCardholderInputMode> nameLookup = new HashMap<String, ECLTerminalCardholderInputMode>();

    static {
        for (ECLTerminalCardholderInputMode inputMode: values() ) {
            nameLookup.put(inputMode.name().toUpperCase(), inputMode);
        }
    }
    public boolean isKnownValue() {
        return ECLTerminalCardholderInputMode.isKnownValue(this);
    }

    public static boolean isKnownValue(final ECLTerminalCardholderInputMode mode) {
        return(mode != null
               && mode != UNSET
               && mode != NO_MATCH
               && mode != UNKNOWN);
    }

    /**
     * Never returns null. Null or unlisted names give NO_MATCH, which isKnownValue counts as not
     * known, the same as UNSET and UNKNOWN.
     */
    public static ECLTerminalCardholderInputMode lookupByName(final String modeName) {
        ECLTerminalCardholderInputMode inputMode = NO_MATCH;
        if(modeName != null
           && nameLookup.containsKey(modeName.toUpperCase())) {
            inputMode = nameLookup.get(modeName.toUpperCase());
        }
        return inputMode;
    }

}
