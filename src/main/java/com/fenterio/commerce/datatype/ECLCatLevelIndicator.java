package com.fenterio.commerce.datatype;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public enum ECLCatLevelIndicator implements Serializable {
    // Unset object value
    UNSET(null),

    // No defined match
    NO_MATCH("NOMATCH"),

    // Unknown CAT indicator
    UNKNOWN(""),

    // Transaction not applicable
    TRANSACTION_NOT_APPLICABLE("00"),

    // Automated dispensing machine
    AUTOMATED_DISPENSING_MACHINE("01"),

    // Self service terminal
    SELF_SERVICE_TERMINAL("02"),

    // Limited amount terminal
    LIMITED_AMOUNT_TERMINAL("03"),

    // In-flight commerce
    IN_FLIGHT_TERMINAL("04"),

    // Transponder
    TRANSPONDER("07"),

    // Mobile POS
    MPOS("09");


    /**
     * Keyed by the upper-cased constant name for lookupByName. Codes are matched separately in
     * fromCode.
     */
    private static final Map<String, ECLCatLevelIndicator> indicatorsByName =
            new HashMap<String, ECLCatLevelIndicator>();

    static {
        for (ECLCatLevelIndicator indicator : ECLCatLevelIndicator.values()) {
            indicatorsByName.put(indicator.name().toUpperCase(), indicator);
        }
    }

    /**
     * The same names carry different codes in ECLCatLevelIndicatorE4. For example,
     * SELF_SERVICE_TERMINAL is "02" here but "03" there, so convert by name, never by code.
     */
    private String code;

    ECLCatLevelIndicator(String code) {
        this.code = code;

    }

    /**
     * Finds the {@code ECLCatLevelIndicator} value matching the specified code value.
     * @param code The code value matching the CAT level indicator type
     * @return {@code ECLCatLevelIndicator} value on the specified code value
     */
    public static ECLCatLevelIndicator fromCode(String code) {
        // Codes match without case, and the first hit wins. "" gives UNKNOWN and "NOMATCH" gives
        // NO_MATCH. UNSET's null code never matches, so null or unknown codes give NO_MATCH.
        ECLCatLevelIndicator result = NO_MATCH;

        if (code != null) {
            for (ECLCatLevelIndicator indicator : ECLCatLevelIndicator.values()) {
                if (code.equalsIgnoreCase(indicator.code)) {
                    result = indicator;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Gets the code value associated with the CAT level indicator
     * @return Code associated with the CAT level indicator
     */
    public String getCode() {
        return this.code;
    }

    public boolean isKnownValue() {
        return ECLCatLevelIndicator.isKnownValue(this);
    }

    /**
     * null, UNSET, NO_MATCH and UNKNOWN are placeholders, not real indicators.
     */
    public static boolean isKnownValue(ECLCatLevelIndicator op) {
        return ((op != null) && (op != UNSET) && (op != NO_MATCH) && (op != UNKNOWN));
    }

    public static ECLCatLevelIndicator lookupByName(String category) {
        ECLCatLevelIndicator result = NO_MATCH;

        if (category != null) {
            if (indicatorsByName.containsKey(category.toUpperCase())) {
                result = indicatorsByName.get(category.toUpperCase());
            }
        }

        return result;
    }
}
