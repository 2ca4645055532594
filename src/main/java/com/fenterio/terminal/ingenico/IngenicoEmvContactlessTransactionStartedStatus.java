package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * One flag of the reader's EMV status (M33.01): whether a contactless transaction has started. Ids the reader doesn't
 * send, and a missing flag, give UNKNOWN.
 */
public enum IngenicoEmvContactlessTransactionStartedStatus {

    UNKNOWN("-1"),

    NOT_STARTED("0"),

    STARTED("1");

    private static final Map<String, IngenicoEmvContactlessTransactionStartedStatus> statusesById = new HashMap<>();
    static {
        for (final IngenicoEmvContactlessTransactionStartedStatus status : EnumSet.allOf(IngenicoEmvContactlessTransactionStartedStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private final String id;

    IngenicoEmvContactlessTransactionStartedStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoEmvContactlessTransactionStartedStatus getStatusById(String id) {
        final IngenicoEmvContactlessTransactionStartedStatus status = statusesById.get(id);
        return status != null ? status : UNKNOWN;
    }
}
