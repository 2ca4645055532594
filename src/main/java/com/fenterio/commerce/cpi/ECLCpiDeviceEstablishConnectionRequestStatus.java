package com.fenterio.commerce.cpi;

import com.fenterio.commerce.datatype.ECLStringUtil;

import java.util.HashMap;

/**
 * Represents the status of an establish connection request for the PINpad device.
 */
public enum ECLCpiDeviceEstablishConnectionRequestStatus {

    INITIAL_CONNECTION("2"),
    RECONNECTION("3"),
    RECONNECTION_MID_MESSAGE("4");

    /**
     * Reverse lookup from wire value to constant, filled once when the enum class initializes.
     * Each string value must be unique, or a later constant would replace an earlier one in the
     * map.
     */
    private static final HashMap<String, ECLCpiDeviceEstablishConnectionRequestStatus> statusByStringValue;

    static {
        statusByStringValue = new HashMap<>();
        final ECLCpiDeviceEstablishConnectionRequestStatus[] values = values();
        for (ECLCpiDeviceEstablishConnectionRequestStatus status : values) {
            statusByStringValue.put(status.getStatusStringValue(), status);
        }
    }

    private final String statusStringValue;

    /**
     * Constructor.
     */
    ECLCpiDeviceEstablishConnectionRequestStatus(String statusStringValue) {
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
    public static ECLCpiDeviceEstablishConnectionRequestStatus getStatus(String statusString) {
        ECLCpiDeviceEstablishConnectionRequestStatus status = null;

        // Null or empty input returns null without a lookup. Surrounding whitespace is trimmed, so
        // " 3 " gives RECONNECTION, while "1" or any other unknown value gives null.
        if (!ECLStringUtil.isNullOrEmpty(statusString, true)) {
            status = statusByStringValue.get(statusString.trim());
        }

        return status;
    }
}
