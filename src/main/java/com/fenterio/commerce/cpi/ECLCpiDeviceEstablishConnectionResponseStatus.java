package com.fenterio.commerce.cpi;

import com.fenterio.commerce.datatype.ECLStringUtil;

import java.util.HashMap;

/**
 * Represents the status of an establish connection response from the server.
 */
public enum ECLCpiDeviceEstablishConnectionResponseStatus {
    NOT_REGISTERED("5"),
    NO_MESSAGE_AVAILABLE("N"),
    MESSAGE_AVAILABLE("Y");

    /**
     * Reverse lookup from wire value to constant, filled once when the enum class initializes.
     * Each string value must be unique, or a later constant would replace an earlier one.
     */
    private static final HashMap<String, ECLCpiDeviceEstablishConnectionResponseStatus> statusByStringValue;

    static {
        statusByStringValue = new HashMap<>();
        final ECLCpiDeviceEstablishConnectionResponseStatus[] values = values();
        for (ECLCpiDeviceEstablishConnectionResponseStatus status : values) {
            statusByStringValue.put(status.getStatusStringValue(), status);
        }
    }

    private final String statusStringValue;

    /**
     * Constructor.
     */
    ECLCpiDeviceEstablishConnectionResponseStatus(String statusStringValue) {
        this.statusStringValue = statusStringValue;
    }

    /**
     * Retrieves the establish connection status string value.
     *
     * @return The status string value.
     */
    public String getStatusStringValue() {
        return statusStringValue;
    }

    /**
     * Parses the given status string into a status enumeration.
     *
     * @param statusString The string to parse.
     * @return The status enumeration that matches the given string, could be null if the string is null, empty, or doesn't match any known value.
     */
    public static ECLCpiDeviceEstablishConnectionResponseStatus getStatus(String statusString) {
        ECLCpiDeviceEstablishConnectionResponseStatus status = null;

        if (!ECLStringUtil.isNullOrEmpty(statusString, true)) {
            // Null or empty input returns null. The match is case-sensitive after trimming: " Y "
            // gives MESSAGE_AVAILABLE, but "y" gives null.
            status = statusByStringValue.get(statusString.trim());
        }

        return status;
    }
}
