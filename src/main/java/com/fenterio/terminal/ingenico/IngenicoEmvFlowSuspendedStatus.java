package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * One flag of the reader's EMV status (M33.01): whether the EMV flow is suspended. Ids the reader doesn't
 * send, and a missing flag, give UNKNOWN.
 */
public enum IngenicoEmvFlowSuspendedStatus {

    UNKNOWN("-1"),

    NOT_SUSPENDED("0"),

    SUSPENDED("1");

    private static final Map<String, IngenicoEmvFlowSuspendedStatus> statusesById = new HashMap<>();
    static {
        for (final IngenicoEmvFlowSuspendedStatus status : EnumSet.allOf(IngenicoEmvFlowSuspendedStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private final String id;

    IngenicoEmvFlowSuspendedStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoEmvFlowSuspendedStatus getStatusById(String id) {
        final IngenicoEmvFlowSuspendedStatus status = statusesById.get(id);
        return status != null ? status : UNKNOWN;
    }
}
