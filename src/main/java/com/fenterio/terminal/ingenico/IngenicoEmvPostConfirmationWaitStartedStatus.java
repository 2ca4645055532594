package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * One flag of the reader's EMV status (M33.01): whether the wait after the confirmation has started. Ids the reader doesn't
 * send, and a missing flag, give UNKNOWN.
 */
public enum IngenicoEmvPostConfirmationWaitStartedStatus {

    UNKNOWN("-1"),

    NOT_STARTED("0"),

    STARTED("1");

    private static final Map<String, IngenicoEmvPostConfirmationWaitStartedStatus> statusesById = new HashMap<>();
    static {
        for (final IngenicoEmvPostConfirmationWaitStartedStatus status : EnumSet.allOf(IngenicoEmvPostConfirmationWaitStartedStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private final String id;

    IngenicoEmvPostConfirmationWaitStartedStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoEmvPostConfirmationWaitStartedStatus getStatusById(String id) {
        final IngenicoEmvPostConfirmationWaitStartedStatus status = statusesById.get(id);
        return status != null ? status : UNKNOWN;
    }
}
