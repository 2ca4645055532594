package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * One flag of the reader's EMV status (M33.01): whether the EMV transaction has started. Ids the reader doesn't
 * send, and a missing flag, give UNKNOWN.
 */
public enum IngenicoEmvStartedStatus {

    UNKNOWN("-1"),

    NOT_STARTED("0"),

    STARTED("1");

    private static final Map<String, IngenicoEmvStartedStatus> statusesById = new HashMap<>();
    static {
        for (final IngenicoEmvStartedStatus status : EnumSet.allOf(IngenicoEmvStartedStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private final String id;

    IngenicoEmvStartedStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoEmvStartedStatus getStatusById(String id) {
        final IngenicoEmvStartedStatus status = statusesById.get(id);
        return status != null ? status : UNKNOWN;
    }
}
