package com.fenterio.terminal.roam;

import java.util.EnumSet;

/**
 * A way the reader may take a card in a transaction.
 */
public enum RuaCardReaderMode {
    MSR,
    CHIP,
    CONTACTLESS,
    CHIP_CONTACTLESS,
    MANUAL_ENTRY;

    /** Every mode; the transaction flow removes those the device can't offer. */
    public static EnumSet<RuaCardReaderMode> enumSetForDefaultCardReaderModes() {
        return EnumSet.allOf(RuaCardReaderMode.class);
    }
}
