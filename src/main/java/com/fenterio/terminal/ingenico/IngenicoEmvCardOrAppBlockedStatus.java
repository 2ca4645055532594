package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * One flag of the reader's EMV status (M33.01): whether the card or its application is blocked. Ids the reader doesn't
 * send, and a missing flag, give UNKNOWN.
 */
public enum IngenicoEmvCardOrAppBlockedStatus {

    UNKNOWN("-1"),

    NOT_BLOCKED("0"),

    BLOCKED("1");

    private static final Map<String, IngenicoEmvCardOrAppBlockedStatus> statusesById = new HashMap<>();
    static {
        for (final IngenicoEmvCardOrAppBlockedStatus status : EnumSet.allOf(IngenicoEmvCardOrAppBlockedStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private final String id;

    IngenicoEmvCardOrAppBlockedStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoEmvCardOrAppBlockedStatus getStatusById(String id) {
        final IngenicoEmvCardOrAppBlockedStatus status = statusesById.get(id);
        return status != null ? status : UNKNOWN;
    }
}
