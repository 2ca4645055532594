/*
 * Converts between byte arrays, hex strings, text and zero-padded binary strings. Byte arrays are
 * written as two lowercase hex digits per byte.
 */
package com.fenterio.commerce.datatype;

import java.math.BigInteger;

public class HexDataUtil {

	public static String byteArrayToHexString(byte[] bytes) {

		if (bytes == null) {
			return null;
		}

		if (bytes.length == 0) {
			return "";
		}

		StringBuilder hexStringBuilder = new StringBuilder();

		for (byte b : bytes) {
			// Masking yields 0..255, so each byte gives exactly two digits. For example, -1
			// becomes "ff".
			hexStringBuilder.append(String.format("%02x", b & 0xFF));
		}

		return hexStringBuilder.toString();
	}

	public static byte[] hexStringToByteArray(String hexString) {
		int len = hexString.length();

		// Expects an even number of hex digits, with each pair becoming one byte. For example,
		// "4f20" becomes {0x4f, 0x20}.
		byte data[] = new byte[len / 2];
		for (int i = 0, j = 0; i < len; i += 2, j++) {
			data[j] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character
					.digit(hexString.charAt(i + 1), 16));
		}

		return data;
	}

	public static String hexStringToString(String hexString) {

		if (hexString != null) {
			byte[] bytes = hexStringToByteArray(hexString);
			// The decoded bytes are turned into text with the platform default charset.
			return new String(bytes);
		}

		return null;
	}

	public static String hexStringToBinaryString(String value, int length) {

		String binaryString = new BigInteger(value, 16).toString(2);
		// Left-pads with zeros to the given width. For example, "20" at width 8 is "100000" padded
		// to "00100000". Longer results are not truncated.
		return String.format("%" + length + "s", binaryString).replace(' ', '0');
	}
}
