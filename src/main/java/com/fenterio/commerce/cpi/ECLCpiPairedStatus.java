package com.fenterio.commerce.cpi;

import com.fenterio.commerce.datatype.ECLStringUtil;

import java.util.HashMap;

/**
 * Represents the status of an paired request with the server.
 */
public enum ECLCpiPairedStatus {

    SUCCESS(0),
    NOT_SUCCESS(1);

    /**
     * Reverse lookup from numeric value to constant, filled once when the enum class initializes.
     * Values must be unique or a later constant would replace an earlier one.
     */
    private static final HashMap<Integer, ECLCpiPairedStatus> pairedStatusByValue;

    static {
        pairedStatusByValue = new HashMap<>();
        final ECLCpiPairedStatus[] values = values();
        for (ECLCpiPairedStatus status : values) {
            pairedStatusByValue.put(status.getPairedStatusValue(), status);
        }
    }

    private final int pairedStatusValue;

    /**
     * Constructor.
     */
    ECLCpiPairedStatus(int pairedStatusValue) {
        this.pairedStatusValue = pairedStatusValue;
    }

    /**
     * Retrieves the paired status value.
     *
     * @return The paired status value.
     */
    public int getPairedStatusValue() {
        return pairedStatusValue;
    }

    /**
     * Parses the given status string into a status enumeration.
     *
     * @param statusString The string to parse.
     * @return The status enumeration that matches the given string, could be null if the string is null, empty, or doesn't match any known value.
     */
    public static ECLCpiPairedStatus getPairedStatus(String statusString) {
        ECLCpiPairedStatus status = null;

        if (!ECLStringUtil.isNullOrEmpty(statusString, true)) {
            // The trimmed text is parsed as a decimal integer before lookup, so " 01 " gives
            // NOT_SUCCESS. Any number other than 0 or 1 gives null.
            try {
                status = pairedStatusByValue.get(Integer.valueOf(statusString.trim()));
            } catch (NumberFormatException e) {
                status = null;
            }
        }

        return status;
    }
}
