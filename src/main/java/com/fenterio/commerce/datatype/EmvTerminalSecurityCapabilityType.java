/*
 * Maps each bit of a one-byte terminal security capability field to a constant, using a
 * mask-to-constant map built once at class load. The string and byte lookups parse the input to an
 * int and return a constant only on an exact match with one mask, otherwise null.
 * getTypesForHexValue decodes a full field into every constant whose bit is set.
 */
package com.fenterio.commerce.datatype;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public enum EmvTerminalSecurityCapabilityType {
	SDA(0x80),
    DDA(0x40),
    CARD_CAPTURE(0x20),
    CDA(0x08);

	private Integer bitValue;

	private static final Map<Integer, EmvTerminalSecurityCapabilityType> typesByBitValue;

	static {
        typesByBitValue = new HashMap<Integer, EmvTerminalSecurityCapabilityType>();
        for (EmvTerminalSecurityCapabilityType type : EnumSet.allOf(EmvTerminalSecurityCapabilityType.class)) {
	    	typesByBitValue.put(type.getBitValue(), type);
	    }
	}

	EmvTerminalSecurityCapabilityType(Integer bitValue) {
	      this.bitValue = bitValue;
	}

	public Integer getBitValue() {
		return bitValue;
	}

	public static EmvTerminalSecurityCapabilityType getSecurityCapabilityTypeByBinaryString(String binaryString) {
		// Anything over eight binary digits is refused. Parse failures fall through to null.
		if (binaryString == null || binaryString.isEmpty() || binaryString.length() > 8)
			return null;
		try {
			int bitValue = Integer.parseInt(binaryString, 2);
			// A combined value such as "10001000" (0x88) matches no single mask and gives null.
			// Use getTypesForHexValue for combined values.
			if (typesByBitValue.containsKey(bitValue)) {
				return typesByBitValue.get(bitValue);
			}
		} catch (NumberFormatException e) {

		}
		return null;
	}

    public static EmvTerminalSecurityCapabilityType getSecurityCapabilityTypeByHexString(String hexString) {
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

    public static EmvTerminalSecurityCapabilityType getSecurityCapabilityTypeByByte(byte value) {
        // Going through the two-digit hex form maps a negative byte like (byte) 0x80 to 128, which
        // gives SDA.
        return getSecurityCapabilityTypeByHexString(HexDataUtil.byteArrayToHexString(new byte[]{value}));
	}

	public static Set<EmvTerminalSecurityCapabilityType> getTypesForHexValue(int value) {
		// Set order follows declaration order. For 0x88 the result is {SDA, CDA}, and the unmapped
		// bits 0x10 and 0x07 are ignored.
		Set<EmvTerminalSecurityCapabilityType> enabledTypes = new TreeSet<EmvTerminalSecurityCapabilityType>();
		for (Integer bit : typesByBitValue.keySet()) {
			if ((value & bit.intValue()) != 0) {
				enabledTypes.add(typesByBitValue.get(bit));
			}
		}
		return enabledTypes;
	}
}
