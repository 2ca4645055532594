package com.fenterio.terminal.roam;

import com.fenterio.commerce.datatype.HexDataUtil;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Codes are two-digit hex strings of the whole byte, with no masking.
 */
public enum CardholderValidationResult {
    UNKNOWN(""),
    RESULT_UNKNOWN("00"),
    RESULT_FAILED("01"),
    RESULT_SUCCESSFUL("02");

    private String code;
    private static final Map<String, CardholderValidationResult> resultsByCode =
            new HashMap<>();

    static {
        // populate the map with the values in the enum
        for (CardholderValidationResult e : EnumSet.allOf(CardholderValidationResult.class)) {
            CardholderValidationResult.resultsByCode.put(e.getId(), e);
        }
    }

    CardholderValidationResult(String code) { this.code = code; }

    /**
     * @return String that identifies this enum on messages.
     */
    public String getId() { return this.code; }

    /**
     * Retrieves a CardholderValidationResult from the specified byte value.
     *
     * @param val byte value of the stream of bits for that corresponds to the code
     * @return CardholderValidationResult if found, otherwise UNKNOWN is returned
     */
    public static CardholderValidationResult getCardholderValidationResultByByte(byte val) {
        // Matches only if the hex form has two digits per byte, as the codes do.
        String hex = HexDataUtil.byteArrayToHexString(new byte[]{val});
        return CardholderValidationResult.getCardholderValidationResultByHexString(hex);
    }

    public static CardholderValidationResult getCardholderValidationResultByHexString(String hexString) {
        // Exact string match: "2" does not find RESULT_SUCCESSFUL, only "02"; 03 and above give
        // UNKNOWN.
        if (CardholderValidationResult.resultsByCode.containsKey(hexString)) {
            return CardholderValidationResult.resultsByCode.get(hexString);
        }
        return CardholderValidationResult.UNKNOWN;
    }
}
