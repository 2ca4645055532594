package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * One flag of the reader's EMV status (M33.01): whether the transaction was cancelled. Ids the reader doesn't
 * send, and a missing flag, give UNKNOWN.
 */
public enum IngenicoEmvTransactionCancelledStatus {

    UNKNOWN("-1"),

    NOT_CANCELLED("0"),

    CANCELLED("1");

    private static final Map<String, IngenicoEmvTransactionCancelledStatus> statusesById = new HashMap<>();
    static {
        for (final IngenicoEmvTransactionCancelledStatus status : EnumSet.allOf(IngenicoEmvTransactionCancelledStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private final String id;

    IngenicoEmvTransactionCancelledStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoEmvTransactionCancelledStatus getStatusById(String id) {
        final IngenicoEmvTransactionCancelledStatus status = statusesById.get(id);
        return status != null ? status : UNKNOWN;
    }
}
