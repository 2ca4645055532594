package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * One flag of the reader's EMV status (M33.01): whether an online PIN is requested. Ids the reader doesn't
 * send, and a missing flag, give UNKNOWN.
 */
public enum IngenicoEmvOnlinePinRequestedStatus {

    UNKNOWN("-1"),

    NOT_REQUESTED("0"),

    REQUESTED("1");

    private static final Map<String, IngenicoEmvOnlinePinRequestedStatus> statusesById = new HashMap<>();
    static {
        for (final IngenicoEmvOnlinePinRequestedStatus status : EnumSet.allOf(IngenicoEmvOnlinePinRequestedStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private final String id;

    IngenicoEmvOnlinePinRequestedStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoEmvOnlinePinRequestedStatus getStatusById(String id) {
        final IngenicoEmvOnlinePinRequestedStatus status = statusesById.get(id);
        return status != null ? status : UNKNOWN;
    }
}
