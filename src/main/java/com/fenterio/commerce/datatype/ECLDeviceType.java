package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

@SupportedSince (Version = "3.0.0")
public enum ECLDeviceType {

    CARD_READER,
    CHECK_READER,
    PRINTER;

    /**
     * Returns the ECLDeviceType enumeration that matches the provided string value.
     * (It does a case-insensitive search.)
     *
     * @param local The string value to compare with the enumerations.
     *
     * @return A ECLDeviceType enumeration value that matches the provided string.
     *         Returns null if no enumeration is a match.
     */
    public static ECLDeviceType getDeviceTypeFromString(String local) {
        ECLDeviceType deviceType = null;
        try {
            // Upper-cases before matching, so "printer" gives PRINTER. Null and unmatched names
            // give null.
            deviceType = ECLDeviceType.valueOf(local.toUpperCase());
        } catch (Exception e) {
            // NOP
        }
        return deviceType;
    }

}
