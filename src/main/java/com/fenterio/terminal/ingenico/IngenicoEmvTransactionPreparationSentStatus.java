package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * One flag of the reader's EMV status (M33.01): whether the transaction preparation was sent. Ids the reader doesn't
 * send, and a missing flag, give UNKNOWN.
 */
public enum IngenicoEmvTransactionPreparationSentStatus {

    UNKNOWN("-1"),

    NOT_SENT("0"),

    SENT("1");

    private static final Map<String, IngenicoEmvTransactionPreparationSentStatus> statusesById = new HashMap<>();
    static {
        for (final IngenicoEmvTransactionPreparationSentStatus status : EnumSet.allOf(IngenicoEmvTransactionPreparationSentStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private final String id;

    IngenicoEmvTransactionPreparationSentStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoEmvTransactionPreparationSentStatus getStatusById(String id) {
        final IngenicoEmvTransactionPreparationSentStatus status = statusesById.get(id);
        return status != null ? status : UNKNOWN;
    }
}
