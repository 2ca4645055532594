/*
 * Maps issuer response code strings to constants, with UNSET for a blank code and UNKNOWN for any
 * unmatched one.
 */
package com.fenterio.commerce;

enum ConvergeIssuerResponseCode {

    UNSET(null),
    UNKNOWN("UNK"),
    DEFAULT_APPROVAL("00"),
    DEFAULT_DECLINE("05"),
    CARD_USAGE_EXCEEDED_COUNT("65")

    ;
    
    private final String value;

    ConvergeIssuerResponseCode(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value;
    }

    public static ConvergeIssuerResponseCode fromString(String code) {

        // Matching is case-insensitive but untrimmed: 00 gives DEFAULT_APPROVAL, while 51 or a
        // padded value falls back to UNKNOWN. UNSET's null value never matches.
        if(code == null || code.trim().isEmpty())
            return UNSET;

        for (ConvergeIssuerResponseCode responseCode : ConvergeIssuerResponseCode.values()) {
            if (code.equalsIgnoreCase(responseCode.value)) {
                return responseCode;
            }
        }
        return UNKNOWN;
    }
}
