package com.fenterio.commerce.datatype;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Enumerated indicator of CAT level
 *
 */
public enum ECLCatLevelIndicatorE4 implements Serializable {
    // Unset object value
    UNSET(null),

    // No defined match
    NO_MATCH("NOMATCH"),

    // Unknown CAT indicator
    UNKNOWN(""),

    // Transaction not applicable
    TRANSACTION_NOT_APPLICABLE("00"),

    // Limited amount terminal
    LIMITED_AMOUNT_TERMINAL("01"),

    // Automated dispensing machine
    AUTOMATED_DISPENSING_MACHINE("02"),

    // Self service terminal
    SELF_SERVICE_TERMINAL("03"),

    // In-flight commerce
    IN_FLIGHT_TERMINAL("04"),

    // E-commerce level
    INTERNET("05"),

    // Transponder
    TRANSPONDER("06"),

    // Remote terminal
    REMOTE("07");

    /**
     * Keyed by the upper-cased constant name so lookupByName ignores case. Lookups by code go
     * through fromCode instead.
     */
    private static final Map<String, ECLCatLevelIndicatorE4> indicatorsByName =
            new HashMap<String, ECLCatLevelIndicatorE4>();

    static {
        for (ECLCatLevelIndicatorE4 indicator : ECLCatLevelIndicatorE4.values()) {
            indicatorsByName.put(indicator.name().toUpperCase(), indicator);
        }
    }

    /**
     * Codes differ from ECLCatLevelIndicator for the same names. For example,
     * LIMITED_AMOUNT_TERMINAL is "01" here but "03" there, and TRANSPONDER is "06" against "07".
     */
    private String code;

    ECLCatLevelIndicatorE4(String code) {
        this.code = code;

    }

    /**
     * Finds the {@code ECLCatLevelIndicatorE4} value matching the specified code value.
     * @param code The code value matching the CAT level indicator type
     * @return {@code ECLCatLevelIndicatorE4} value on the specified code value
     */
    public static ECLCatLevelIndicatorE4 fromCode(String code) {
        // Codes match without case, and the first hit wins. "" gives UNKNOWN and "NOMATCH" gives
        // NO_MATCH. A null or unknown code also gives NO_MATCH, because UNSET's null code is never
        // matched.
        ECLCatLevelIndicatorE4 result = NO_MATCH;

        if (code != null) {
            for (ECLCatLevelIndicatorE4 indicator : ECLCatLevelIndicatorE4.values()) {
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
        return ECLCatLevelIndicatorE4.isKnownValue(this);
    }

    /**
     * null, UNSET, NO_MATCH and UNKNOWN are placeholders, not real indicators.
     */
    public static boolean isKnownValue(ECLCatLevelIndicatorE4 op) {
        return ((op != null) && (op != UNSET) && (op != NO_MATCH) && (op != UNKNOWN));
    }

    public static ECLCatLevelIndicatorE4 lookupByName(String category) {
        ECLCatLevelIndicatorE4 result = NO_MATCH;

        if (category != null) {
            if (indicatorsByName.containsKey(category.toUpperCase())) {
                result = indicatorsByName.get(category.toUpperCase());
            }
        }

        return result;
    }
}
