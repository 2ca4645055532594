package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * One flag of the reader's EMV status (M33.01): whether a chip card is in the reader. Ids the reader doesn't
 * send, and a missing flag, give UNKNOWN.
 */
public enum IngenicoEmvCardInsertedStatus {

    UNKNOWN("-1"),

    NOT_INSERTED("0"),

    INSERTED("1");

    private static final Map<String, IngenicoEmvCardInsertedStatus> statusesById = new HashMap<>();
    static {
        for (final IngenicoEmvCardInsertedStatus status : EnumSet.allOf(IngenicoEmvCardInsertedStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private final String id;

    IngenicoEmvCardInsertedStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoEmvCardInsertedStatus getStatusById(String id) {
        final IngenicoEmvCardInsertedStatus status = statusesById.get(id);
        return status != null ? status : UNKNOWN;
    }
}
