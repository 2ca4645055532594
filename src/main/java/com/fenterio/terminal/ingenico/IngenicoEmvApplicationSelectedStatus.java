package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * One flag of the reader's EMV status (M33.01): whether the card application is selected. Ids the reader doesn't
 * send, and a missing flag, give UNKNOWN.
 */
public enum IngenicoEmvApplicationSelectedStatus {

    UNKNOWN("-1"),

    NOT_SELECTED("0"),

    SELECTED("1");

    private static final Map<String, IngenicoEmvApplicationSelectedStatus> statusesById = new HashMap<>();
    static {
        for (final IngenicoEmvApplicationSelectedStatus status : EnumSet.allOf(IngenicoEmvApplicationSelectedStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private final String id;

    IngenicoEmvApplicationSelectedStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoEmvApplicationSelectedStatus getStatusById(String id) {
        final IngenicoEmvApplicationSelectedStatus status = statusesById.get(id);
        return status != null ? status : UNKNOWN;
    }
}
