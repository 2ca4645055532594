// Stand-in for the ROAM reader SDK's HexUtils: hex conversions.
package com.valnetia.roamreaderunifiedapi.utils;

import java.nio.charset.StandardCharsets;

public class HexUtils {
    /** "00" gives "3030": each ASCII character as two hex digits. */
    public static String convertASCII2HexaDecimal(String ascii) {
        StringBuilder hex = new StringBuilder();
        for (byte b : ascii.getBytes(StandardCharsets.US_ASCII)) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
