package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * One flag of the reader's EMV status (M33.01): whether the EMV transaction has completed. Ids the reader doesn't
 * send, and a missing flag, give UNKNOWN.
 */
public enum IngenicoEmvCompletedStatus {

    UNKNOWN("-1"),

    NOT_COMPLETED("0"),

    COMPLETED("1");

    private static final Map<String, IngenicoEmvCompletedStatus> statusesById = new HashMap<>();
    static {
        for (final IngenicoEmvCompletedStatus status : EnumSet.allOf(IngenicoEmvCompletedStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private final String id;

    IngenicoEmvCompletedStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoEmvCompletedStatus getStatusById(String id) {
        final IngenicoEmvCompletedStatus status = statusesById.get(id);
        return status != null ? status : UNKNOWN;
    }
}
