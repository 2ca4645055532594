package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * One flag of the reader's EMV status (M33.01): whether the reader detected an error. Ids the reader doesn't
 * send, and a missing flag, give UNKNOWN.
 */
public enum IngenicoEmvErrorDetectedStatus {

    UNKNOWN("-1"),

    NO_ERROR("0"),

    ERROR_DETECTED("1");

    private static final Map<String, IngenicoEmvErrorDetectedStatus> statusesById = new HashMap<>();
    static {
        for (final IngenicoEmvErrorDetectedStatus status : EnumSet.allOf(IngenicoEmvErrorDetectedStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private final String id;

    IngenicoEmvErrorDetectedStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoEmvErrorDetectedStatus getStatusById(String id) {
        final IngenicoEmvErrorDetectedStatus status = statusesById.get(id);
        return status != null ? status : UNKNOWN;
    }
}
