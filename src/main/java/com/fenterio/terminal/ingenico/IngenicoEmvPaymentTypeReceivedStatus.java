package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * One flag of the reader's EMV status (M33.01): whether the payment type was received. Ids the reader doesn't
 * send, and a missing flag, give UNKNOWN.
 */
public enum IngenicoEmvPaymentTypeReceivedStatus {

    UNKNOWN("-1"),

    NOT_RECEIVED("0"),

    RECEIVED("1");

    private static final Map<String, IngenicoEmvPaymentTypeReceivedStatus> statusesById = new HashMap<>();
    static {
        for (final IngenicoEmvPaymentTypeReceivedStatus status : EnumSet.allOf(IngenicoEmvPaymentTypeReceivedStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private final String id;

    IngenicoEmvPaymentTypeReceivedStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoEmvPaymentTypeReceivedStatus getStatusById(String id) {
        final IngenicoEmvPaymentTypeReceivedStatus status = statusesById.get(id);
        return status != null ? status : UNKNOWN;
    }
}
