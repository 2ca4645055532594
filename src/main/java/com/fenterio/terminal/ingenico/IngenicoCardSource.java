package com.fenterio.terminal.ingenico;

/**
 * Where the reader took the card data from.
 */
public enum IngenicoCardSource {
    UNSET,
    UNKNOWN,
    SWIPE,
    /** A swipe read through the reader's second magnetic head. */
    SWIPE2,
    MANUAL_ENTRY,
    MOBILE,
    MSD_PROXIMITY,
    CHIP_PROXIMITY,
    CHIP_CONTACT,
    QUICK_CHIP_CONTACT;

    public static boolean isChipContact(IngenicoCardSource cardSource) {
        return cardSource == CHIP_CONTACT || cardSource == QUICK_CHIP_CONTACT;
    }

    public static boolean isQuickChip(IngenicoCardSource cardSource) {
        return cardSource == QUICK_CHIP_CONTACT;
    }

    public static boolean isChipProximity(IngenicoCardSource cardSource) {
        return cardSource == CHIP_PROXIMITY;
    }

    /** Tapped: chip or magnetic-stripe data over proximity, or a mobile wallet. */
    public static boolean isContactless(IngenicoCardSource cardSource) {
        return cardSource == CHIP_PROXIMITY || cardSource == MSD_PROXIMITY || cardSource == MOBILE;
    }
}
