package com.fenterio.terminal.roam;

import com.fenterio.commerce.datatype.HexDataUtil;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Unlike CardholderValidationMethod, the whole byte is compared with no bit masking, so codes run
 * 00 to 05.
 */
public enum CardholderValidationRule {
    UNKNOWN(""),
    APPLY_WITH_NO_RESTRICTION("00"),
    APPLY_TO_TXN_WITH_CASH_OR_CASHBACK("01"),
    APPLY_TO_TXN_WITH_NO_CASH_AND_NO_CASHBACK("02"),
    APPLY_ALWAYS_IF_SUPPORTED_BY_TERMINAL("03"),
    APPLY_TO_TXN_WITH_CASH("04"),
    APPLY_TO_TXN_WITH_CASHBACK("05");

    private String code;
    private static final Map<String, CardholderValidationRule> rulesByCode =
            new HashMap<>();

    static {
        // Built once at class load; codes must stay unique or a later constant replaces an earlier
        // one in the map.
        for (CardholderValidationRule e : EnumSet.allOf(CardholderValidationRule.class)) {
            CardholderValidationRule.rulesByCode.put(e.getId(), e);
        }
    }

    CardholderValidationRule(String code) { this.code = code; }

    /**
     * @return String that identifies this enum on messages.
     */
    public String getId() { return this.code; }

    /**
     * Retrieves a CardholderValidationRule from the specified byte value.
     *
     * @param val byte value of the stream of bits that corresponds to the code.
     * @return CardholderValidationRule if found, otherwise UNKNOWN is returned
     */
    public static CardholderValidationRule getCardholderValidationRuleByByte(byte val) {
        String hex = HexDataUtil.byteArrayToHexString(new byte[]{val});
        return CardholderValidationRule.getCardholderValidationRuleByHexString(hex);
    }

    /**
     * Retrieves a CardholderValidationRule from the specified hexadecimal string.
     *
     * @param hexString hexadecimal string for the stream of bits that corresponds to the code.
     * @return CardholderValidationRule if found, otherwise UNKNOWN is returned
     */
    public static CardholderValidationRule getCardholderValidationRuleByHexString(String hexString) {
        // Exact, case-sensitive match; a single digit such as "3" or any value from 06 up gives
        // UNKNOWN.
        if (CardholderValidationRule.rulesByCode.containsKey(hexString)) {
            return CardholderValidationRule.rulesByCode.get(hexString);
        }
        return CardholderValidationRule.UNKNOWN;
    }

}
