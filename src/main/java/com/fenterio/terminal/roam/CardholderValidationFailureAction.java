package com.fenterio.terminal.roam;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Codes are decimal digit strings, matched against Integer.toString of the input.
 */
public enum CardholderValidationFailureAction {
    UNKNOWN(""),
    FAIL_CVM("0"),
    APPLY_NEXT_METHOD("1");

    private String code;
    private static final Map<String, CardholderValidationFailureAction> actionsByCode =
            new HashMap<>();

    static {
        for (CardholderValidationFailureAction e : EnumSet.allOf(CardholderValidationFailureAction.class)){
            CardholderValidationFailureAction.actionsByCode.put(e.getId(), e);
        }
    }

    CardholderValidationFailureAction(String code) { this.code = code; }

    /**
     * @return String that identifies this enum on messages.
     */
    public String getId() { return this.code; }

    /**
     * Retrieves a CardholderValidationFailureAction from the specified bit value.
     *
     * @param hexVal value of the bit
     * @return CardholderValidationFailureAction if found, otherwise UNKNOWN is returned
     */
    public static CardholderValidationFailureAction getCardholderValidationMethodByBitValue(int hexVal) {
        // 0 gives "0", FAIL_CVM; 1 gives APPLY_NEXT_METHOD; any other value, including negatives,
        // gives UNKNOWN.
        String key = Integer.toString(hexVal);
        if (CardholderValidationFailureAction.actionsByCode.containsKey(key)){
            return CardholderValidationFailureAction.actionsByCode.get(key);
        }
        return UNKNOWN;
    }
}
