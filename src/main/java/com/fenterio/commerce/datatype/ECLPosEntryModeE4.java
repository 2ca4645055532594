package com.fenterio.commerce.datatype;

/**
 * Card entry mode in the E4 (gateway entry mode) coding. See {@link ECLPosEntryModeUtil}.
 */
public enum ECLPosEntryModeE4 {
    // No defined match
    NO_MATCH("NOMATCH"),

    MANUAL_ENTRY_CARD_NOT_PRESENT("01"),
    MANUAL_ENTRY_CARD_PRESENT("02"),
    SWIPED("03"),
    MSD_PROXIMITY("04"),
    EMV_CHIP_WITH_CVV_OR_ICVV("05"),
    EMV_CHIP_PROXIMITY("06"),
    EMV_CHIP_WITH_NO_CVV_OR_ICVV("07"),
    EMV_CHIP_MSR_FALLBACK("08");

    private final String code;

    ECLPosEntryModeE4(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * null and NO_MATCH are placeholders, not real entry modes.
     */
    public static boolean isKnownValue(ECLPosEntryModeE4 mode) {
        return mode != null && mode != NO_MATCH;
    }
}
