/*
 * Maps EMV terminal card input capability bits to constants, each holding one bit of a byte.
 * Lookups parse binary or hex text, or a raw byte via hex text, and return a constant only when
 * the value equals exactly one bit, else null. getTypesForHexValue instead masks an int and
 * returns every constant whose bit is set.
 */
package com.fenterio.commerce.datatype;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public enum EmvTerminalCardInputCapabilityType {

    MANUAL(128),
    MSR(64),
    CHIP(32);

    private Integer bitValue;

    private EmvTerminalCardInputCapabilityType(Integer initBitValue) {
        this.bitValue = initBitValue;
    }

    public Integer getBitValue() {
        return this.bitValue;
    }

    private static final Map<Integer, EmvTerminalCardInputCapabilityType> typesByBitValue =
            new HashMap<Integer, EmvTerminalCardInputCapabilityType>();

    static {
        for (EmvTerminalCardInputCapabilityType terminalCardInputCapabilityType :
                EnumSet.allOf(EmvTerminalCardInputCapabilityType.class)) {
            typesByBitValue.put(terminalCardInputCapabilityType.getBitValue(), terminalCardInputCapabilityType);
        }
    }

    /**
     * Accepts up to eight binary digits: 10000000 is 128 and gives MANUAL, while 11000000 is 192,
     * not a single key, and gives null, as does text that fails to parse.
     */
    public static EmvTerminalCardInputCapabilityType getCardInputCapabilityTypeByBinaryString(String binaryValue) {
        EmvTerminalCardInputCapabilityType returnType = null;
        if (binaryValue != null && !binaryValue.isEmpty() && binaryValue.length() <= 8) {
            try {
                Integer value = Integer.parseInt(binaryValue, 2);
                if (typesByBitValue.containsKey(value)) {
                    returnType = typesByBitValue.get(value);
                }
            } catch (NumberFormatException nfe) {
                // not a binary number, no type matches
            }
        }

        return returnType;
    }

    public static EmvTerminalCardInputCapabilityType getCardInputCapabilityTypeByHexString(String hexValue) {
        EmvTerminalCardInputCapabilityType returnType = null;
        // Allows at most two hex digits, so 80 gives MANUAL and 40 gives MSR, but e0 or 080 give
        // null.
        if (hexValue != null && !hexValue.isEmpty() && hexValue.length() <= 2) {
            try {
                Integer value = Integer.parseInt(hexValue, 16);
                if (typesByBitValue.containsKey(value)) {
                    returnType = typesByBitValue.get(value);
                }
            } catch (NumberFormatException nfe) {
                // not a hex number, no type matches
            }
        }

        return returnType;

    }

    public static EmvTerminalCardInputCapabilityType getCardInputCapabilityTypeByByte(byte byteValue) {
        EmvTerminalCardInputCapabilityType returnType = null;
        // Delegates to the hex lookup, so the same exact-match rule applies to the byte.
        String hexValue = HexDataUtil.byteArrayToHexString(new byte[]{byteValue});
        returnType = getCardInputCapabilityTypeByHexString(hexValue);
        return returnType;
    }

    /**
     * Each bit is tested with AND: 0xE0 yields all three, 0x60 yields MSR and CHIP, and 0 yields
     * an empty set; the TreeSet orders results by declaration order.
     */
    public static Set<EmvTerminalCardInputCapabilityType> getTypesForHexValue(int byteValue) {
        Set<EmvTerminalCardInputCapabilityType> returnSet =
                new TreeSet<EmvTerminalCardInputCapabilityType>();
        for (Integer inputCapabilityBitValue : typesByBitValue.keySet()) {
            if ((byteValue & inputCapabilityBitValue) != 0) {
                returnSet.add(typesByBitValue.get(inputCapabilityBitValue));
            }
        }

        return returnSet;
    }
}
