/*
 * Translates a legacy CAT level indicator into the E4 enum by matching constant names, not codes,
 * because the two enums give different codes to the same category. For example,
 * LIMITED_AMOUNT_TERMINAL is "03" in the old enum and "01" in E4.
 */
package com.fenterio.commerce.datatype;

public class ECLCatLevelIndicatorUtil {

    /**
     * Convert the old ECLCatLevelIndicator value to an equivalent E4 value
     * @param indicator old indicator
     * @return equivalent E4 value
     */
    public static ECLCatLevelIndicatorE4 convertCatLevelIndicatorToE4(ECLCatLevelIndicator indicator) {
        // Null input, UNSET and UNKNOWN have no case below, so they keep this default of UNKNOWN.
        // The null check comes first because a switch on null would throw.
        ECLCatLevelIndicatorE4 result = ECLCatLevelIndicatorE4.UNKNOWN;

        if (indicator != null) {
            switch (indicator) {
                case NO_MATCH:
                    result = ECLCatLevelIndicatorE4.NO_MATCH;
                    break;
                case TRANSACTION_NOT_APPLICABLE:
                    result = ECLCatLevelIndicatorE4.TRANSACTION_NOT_APPLICABLE;
                    break;
                case AUTOMATED_DISPENSING_MACHINE:
                    result = ECLCatLevelIndicatorE4.AUTOMATED_DISPENSING_MACHINE;
                    break;
                case SELF_SERVICE_TERMINAL:
                    result = ECLCatLevelIndicatorE4.SELF_SERVICE_TERMINAL;
                    break;
                case LIMITED_AMOUNT_TERMINAL:
                    result = ECLCatLevelIndicatorE4.LIMITED_AMOUNT_TERMINAL;
                    break;
                case IN_FLIGHT_TERMINAL:
                    result = ECLCatLevelIndicatorE4.IN_FLIGHT_TERMINAL;
                    break;
                case TRANSPONDER:
                    result = ECLCatLevelIndicatorE4.TRANSPONDER;
                    break;
                // MPOS has no E4 counterpart, so it gives the same result as a NO_MATCH input.
                case MPOS:
                    // not valid in E4 platform
                    result = ECLCatLevelIndicatorE4.NO_MATCH;
                    break;
            }
        }

        return result;
    }
}
