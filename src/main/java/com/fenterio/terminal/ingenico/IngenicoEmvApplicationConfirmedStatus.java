package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * One flag of the reader's EMV status (M33.01): whether the card application is confirmed. Ids the reader doesn't
 * send, and a missing flag, give UNKNOWN.
 */
public enum IngenicoEmvApplicationConfirmedStatus {

    UNKNOWN("-1"),

    NOT_CONFIRMED("0"),

    CONFIRMED("1");

    private static final Map<String, IngenicoEmvApplicationConfirmedStatus> statusesById = new HashMap<>();
    static {
        for (final IngenicoEmvApplicationConfirmedStatus status : EnumSet.allOf(IngenicoEmvApplicationConfirmedStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private final String id;

    IngenicoEmvApplicationConfirmedStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoEmvApplicationConfirmedStatus getStatusById(String id) {
        final IngenicoEmvApplicationConfirmedStatus status = statusesById.get(id);
        return status != null ? status : UNKNOWN;
    }
}
