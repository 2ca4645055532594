/*
 * Maps each bit of a one-byte terminal CVM capability field to a constant, using a lookup map from
 * bit mask to constant that is filled once at class load. The binary, hex and byte lookups all
 * parse the input to an int and return a constant only on an exact match with a single mask,
 * otherwise null. getTypesForHexValue instead decodes a whole field into the set of constants
 * whose bits are set.
 */
package com.fenterio.commerce.datatype;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public enum EmvTerminalCvmCapabilityType {
	PLAINTEXT_PIN_VERIFICATION_BY_ICC(0x80),
    ENCIPHERED_PIN_VERIFICATION_ONLINE(0x40),
    SIGNATURE_VERIFICATION(0x20),
    ENCIPHERED_PIN_VERIFICATION_OFFLINE(0x10),
    NO_CVM_REQUIRED(0x08);

	private Integer bitValue;

	/**
	 * Keyed by mask. Filled after the constants are constructed, so getBitValue is already set
	 * when the loop reads it.
	 */
	private static final Map<Integer, EmvTerminalCvmCapabilityType> typesByBitValue;

	static {
        typesByBitValue = new HashMap<Integer, EmvTerminalCvmCapabilityType>();
        for (EmvTerminalCvmCapabilityType type : EnumSet.allOf(EmvTerminalCvmCapabilityType.class)) {
	    	typesByBitValue.put(type.getBitValue(), type);
	    }
	}

	EmvTerminalCvmCapabilityType(Integer bitValue) {
	      this.bitValue = bitValue;
	}

	public Integer getBitValue() {
		return bitValue;
	}

	public static EmvTerminalCvmCapabilityType getCvmCapabilityTypeByBinaryString(String binaryString) {
		// Inputs longer than eight digits are rejected before parsing. Unparsable text is caught
		// below and also yields null.
		if (binaryString == null || binaryString.isEmpty() || binaryString.length() > 8)
			return null;
		try {
			int bitValue = Integer.parseInt(binaryString, 2);
			// Exact match only: "00100000" gives 0x20 and SIGNATURE_VERIFICATION, but "01100000"
			// gives 0x60, which has no entry, so the result is null.
			if (typesByBitValue.containsKey(bitValue)) {
				return typesByBitValue.get(bitValue);
			}
		} catch (NumberFormatException e) {

		}
		return null;
	}

    public static EmvTerminalCvmCapabilityType getCvmCapabilityTypeByHexString(String hexString) {
        if (hexString == null || hexString.isEmpty() || hexString.length() > 2)
            return null;
        try {
            int bitValue = Integer.parseInt(hexString, 16);
            if (typesByBitValue.containsKey(bitValue)) {
                return typesByBitValue.get(bitValue);
            }
        } catch (NumberFormatException e) {

        }
        return null;
    }


    public static EmvTerminalCvmCapabilityType getCvmCapabilityTypeByByte(byte value) {
        // The byte is rendered as two hex digits, so a negative byte such as (byte) 0x80 is read
        // as 128 and gives PLAINTEXT_PIN_VERIFICATION_BY_ICC.
        return getCvmCapabilityTypeByHexString(HexDataUtil.byteArrayToHexString(new byte[]{value}));
    }

	public static Set<EmvTerminalCvmCapabilityType> getTypesForHexValue(int value) {
		// TreeSet orders enum constants by declaration order. For 0x60 the result is
		// {ENCIPHERED_PIN_VERIFICATION_ONLINE, SIGNATURE_VERIFICATION}. Bits with no constant,
		// such as 0x07, are ignored.
		Set<EmvTerminalCvmCapabilityType> enabledTypes = new TreeSet<EmvTerminalCvmCapabilityType>();
		for (Integer bit : typesByBitValue.keySet()) {
			if ((value & bit.intValue()) != 0) {
				enabledTypes.add(typesByBitValue.get(bit));
			}
		}
		return enabledTypes;
	}
}
