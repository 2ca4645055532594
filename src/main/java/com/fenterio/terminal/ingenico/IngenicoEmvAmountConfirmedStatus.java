package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * One flag of the reader's EMV status (M33.01): whether the amount is confirmed. Ids the reader doesn't
 * send, and a missing flag, give UNKNOWN.
 */
public enum IngenicoEmvAmountConfirmedStatus {

    UNKNOWN("-1"),

    NOT_CONFIRMED("0"),

    CONFIRMED("1");

    private static final Map<String, IngenicoEmvAmountConfirmedStatus> statusesById = new HashMap<>();
    static {
        for (final IngenicoEmvAmountConfirmedStatus status : EnumSet.allOf(IngenicoEmvAmountConfirmedStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private final String id;

    IngenicoEmvAmountConfirmedStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoEmvAmountConfirmedStatus getStatusById(String id) {
        final IngenicoEmvAmountConfirmedStatus status = statusesById.get(id);
        return status != null ? status : UNKNOWN;
    }
}
