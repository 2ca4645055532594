package com.fenterio.terminal.ingenico.util;

import com.fenterio.commerce.datatype.ECLStringUtil;

import java.math.BigInteger;

public abstract class HexDataUtil {
    /** Converts a byte array into a Hex String
     * @param rawData Data to convert
     * @return the hex string */
    public static String byteArrayToHexString(byte[] rawData) {
        StringBuilder sb = new StringBuilder();
        for (byte b : rawData) {
            // Masking with 0xff keeps negative bytes from printing a sign, e.g. (byte) -1 becomes
            // "FF". Output is upper case with two digits per byte.
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    /** Converts a Hex String into a byte array
     * @param stringToConvert the hex string to convert
     * @return byte array, or null for empty or odd-length input */
    public static byte[] hexStringToByteArray(String stringToConvert) {
        if (ECLStringUtil.isNullOrEmpty(stringToConvert, true)) {
            return null;
        }

        stringToConvert = stringToConvert.trim();
        int trimmedToConvert = stringToConvert.length();
        // Two hex digits make one byte, so an odd length has no byte layout and yields null.
        if (trimmedToConvert % 2 != 0) {
            return null;
        }

        byte[] stringToConvertBytes = new byte[trimmedToConvert / 2];
        for (int i = 0; i < trimmedToConvert; i += 2) {
            stringToConvertBytes[i / 2] = (byte) ((Character.digit(stringToConvert.charAt(i), 16) << 4)
                    + Character.digit(stringToConvert.charAt(i + 1), 16));
        }
        return stringToConvertBytes;
    }

    /** Converts a hex string to a binary string
     *
     * @param stringToConvert string os data to convert
     * @param precision string precision
     * @return converted string
     */
    public static String hexStringToBinaryString(String stringToConvert, int precision) {
        // Leading zeros of the input are lost here and restored by padding to precision, e.g. "0A"
        // with precision 8 gives "00001010". Longer results are not truncated.
        String binary = new BigInteger(stringToConvert, 16).toString(2);
        return String.format("%"+precision+"s", binary).replace(' ', '0');
    }
}
