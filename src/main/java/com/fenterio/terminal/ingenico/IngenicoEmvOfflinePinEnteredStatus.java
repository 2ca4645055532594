package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * One flag of the reader's EMV status (M33.01): whether the offline PIN was entered. Ids the reader doesn't
 * send, and a missing flag, give UNKNOWN.
 */
public enum IngenicoEmvOfflinePinEnteredStatus {

    UNKNOWN("-1"),

    NOT_ENTERED("0"),

    ENTERED("1");

    private static final Map<String, IngenicoEmvOfflinePinEnteredStatus> statusesById = new HashMap<>();
    static {
        for (final IngenicoEmvOfflinePinEnteredStatus status : EnumSet.allOf(IngenicoEmvOfflinePinEnteredStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private final String id;

    IngenicoEmvOfflinePinEnteredStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoEmvOfflinePinEnteredStatus getStatusById(String id) {
        final IngenicoEmvOfflinePinEnteredStatus status = statusesById.get(id);
        return status != null ? status : UNKNOWN;
    }
}
