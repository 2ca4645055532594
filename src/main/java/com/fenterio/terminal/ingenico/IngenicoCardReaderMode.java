package com.fenterio.terminal.ingenico;

import java.util.EnumSet;

/**
 * A way the reader may take a card during a transaction.
 */
public enum IngenicoCardReaderMode {
    SWIPE,
    MANUAL_ENTRY,
    MOBILE,
    MSD_PROXIMITY,
    CHIP_PROXIMITY,
    CHIP_CONTACT;

    /** The modes of a transaction that names none: every card the reader reads by itself, no keyed entry. */
    public static EnumSet<IngenicoCardReaderMode> enumSetForDefaultCardReaderModes() {
        return EnumSet.of(SWIPE, MOBILE, MSD_PROXIMITY, CHIP_PROXIMITY, CHIP_CONTACT);
    }
}
