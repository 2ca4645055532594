package com.fenterio.commerce.cpi;

import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

import java.util.HashMap;

/**
 * Represents the status of an registration request with the server.
 */
@CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
public enum ECLCpiRegistrationStatus {
    SUCCESS(0),
    NOT_SUCCESS(1),
    SUCCESS_ALREADY_REGISTERED(6);

    /**
     * Reverse lookup from numeric value to constant, filled once when the enum class initializes.
     * Values must be unique or a later constant would replace an earlier one.
     */
    private static final HashMap<Integer, ECLCpiRegistrationStatus> registrationStatusByValue;

    static {
        registrationStatusByValue = new HashMap<>();
        final ECLCpiRegistrationStatus[] values = values();
        for (ECLCpiRegistrationStatus status : values) {
            registrationStatusByValue.put(status.getRegistrationStatusValue(), status);
        }
    }

    private final int registrationStatusValue;

    /**
     * Constructor.
     */
    ECLCpiRegistrationStatus(int registrationStatusValue) {
        this.registrationStatusValue = registrationStatusValue;
    }

    /**
     * Retrieves the registration status value.
     *
     * @return The registration status value.
     */
    public int getRegistrationStatusValue() {
        return registrationStatusValue;
    }

    /**
     * Parses the given status string into a status enumeration.
     *
     * @param statusString The string to parse.
     * @return The status enumeration that matches the given string, could be null if the string is null, empty, or doesn't match any known value.
     */
    public static ECLCpiRegistrationStatus getRegistrationStatus(String statusString) {
        ECLCpiRegistrationStatus status = null;

        if (!ECLStringUtil.isNullOrEmpty(statusString, true)) {
            // The trimmed text is parsed as an integer before lookup, so "6" and " 06 " both give
            // SUCCESS_ALREADY_REGISTERED. Values other than 0, 1 or 6 give null, and null or empty
            // input returns null.
            try {
                status = registrationStatusByValue.get(Integer.valueOf(statusString.trim()));
            } catch (NumberFormatException e) {
                status = null;
            }
        }

        return status;
    }
}
