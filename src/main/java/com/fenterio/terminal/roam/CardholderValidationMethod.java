package com.fenterio.terminal.roam;

import com.fenterio.commerce.datatype.HexDataUtil;

import java.math.BigInteger;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Codes are the six low bits of the byte as a binary string; the top two bits are ignored.
 */
public enum CardholderValidationMethod {
    UNKNOWN(""),
    FAIL_CVM_PROCESSING("000000"),
    PLAINTEXT_PIN_VERIFICATION_BY_ICC("000001"),
    ENCIPHERED_PIN_VERIFICATION_ONLINE("000010"),
    PLAINTEXT_PIN_VERIFICATION_BY_ICC_AND_SIGNATURE("000011"),
    ENCIPHERED_PIN_VERIFICATION_BY_ICC("000100"),
    ENCIPHERED_PIN_VERIFICATION_BY_ICC_AND_SIGNATURE("000101"),
    SIGNATURE("011110"),
    NO_CVM_REQUIRED("011111"),
    NO_CVM_PERFORMED("111111");

    private String code;
    private static final Map<String, CardholderValidationMethod> methodsByCode =
            new HashMap<>();

    static {
        for (CardholderValidationMethod e : EnumSet.allOf(CardholderValidationMethod.class))
            CardholderValidationMethod.methodsByCode.put(e.getId(), e);
    }

    CardholderValidationMethod(String code) { this.code = code; }

    /**
     * @return String that identifies this enum on messages.
     */
    public String getId() { return this.code; }

    /**
     * Retrieves a CardholderValidationMethod from the specified byte value.
     *
     * @param val byte value of the stream of bits that corresponds to the code
     * @return CardholderValidationMethod if found, otherwise UNKNOWN is returned
     */
    public static CardholderValidationMethod getCardholderValidationMethodByByte(byte val) {
        String hex = HexDataUtil.byteArrayToHexString(new byte[]{val});
        return CardholderValidationMethod.getCardholderValidationMethodByHexString(hex);
    }

    /**
     * Retrieves a CardholderValidationMethod from the specified hexadecimal string.
     *
     * @param hexString hexadecimal string for the stream of bits that corresponds to the code
     * @return CardholderValidationMethod if found, otherwise UNKNOWN is returned
     */
    public static CardholderValidationMethod getCardholderValidationMethodByHexString(String hexString) {
        // Input must be one byte, at most two hex digits, because the cut below works on positions
        // in an eight-bit string. Empty or non-hex input throws NumberFormatException.
        BigInteger big = new BigInteger(hexString, 16);

        String bitStream = big.toString(2);
        // Left-pads to eight bits, then keeps positions 2 to 7. Example: 5E is 1011110, padded
        // 01011110, kept 011110, SIGNATURE.
        bitStream = String.format("%8s", bitStream).replace(' ', '0');
        bitStream = bitStream.substring(2, 8); // only last 6 bits are used for its identification

        return CardholderValidationMethod.getCardholderValidationMethodByBinaryString(bitStream);
    }

    public static CardholderValidationMethod getCardholderValidationMethodByBinaryString(String bitStream) {
        // Exact match on six characters; anything else gives UNKNOWN.
        if (CardholderValidationMethod.methodsByCode.containsKey(bitStream)){
            return CardholderValidationMethod.methodsByCode.get(bitStream);
        }
        return UNKNOWN;
    }
}
