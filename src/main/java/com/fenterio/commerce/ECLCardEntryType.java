package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Specifies a card entry type.
 */
@SupportedSince(Version = "3.0.0")
public enum ECLCardEntryType {
    /**
     * No value has been set yet.
     */
    UNSET,

    /**
     * An unknown entry method was used.
     */
    UNKNOWN,

    /**
     * A magnetic stripe was swiped on a capable reader.
     */
    SWIPE,

    /**
     * Data was read using a proximity-based card reader, but the card did not contain an EMV chip.
     */
    MSD_PROXIMITY,

    /**
     * Data was entered manually.
     */
    MANUALLY_ENTERED,

    /**
     * Data was read using an EMV contact reader.
     */
    EMV_CONTACT,

    /**
     * Data was read using a proximity-based EMV card reader.
     */
    EMV_PROXIMITY,

    /**
     * Mobile wallet substitution in transaction
     */
    MOBILE,

    TOKEN,
    /**
     * This semicolon ends the constant list. Java requires it because a method follows the
     * constants.
     */
    ;

    /**
     * Only the two EMV chip entries count. MSD_PROXIMITY is contactless but not EMV, and null
     * returns false.
     */
    public static boolean isEmv(ECLCardEntryType source) {
        return source == EMV_CONTACT || source == EMV_PROXIMITY;
    }
}
