package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * One flag of the reader's EMV status (M33.01): whether the authorization response was received. Ids the reader doesn't
 * send, and a missing flag, give UNKNOWN.
 */
public enum IngenicoEmvAuthResponseReceivedStatus {

    UNKNOWN("-1"),

    NOT_RECEIVED("0"),

    RECEIVED("1");

    private static final Map<String, IngenicoEmvAuthResponseReceivedStatus> statusesById = new HashMap<>();
    static {
        for (final IngenicoEmvAuthResponseReceivedStatus status : EnumSet.allOf(IngenicoEmvAuthResponseReceivedStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private final String id;

    IngenicoEmvAuthResponseReceivedStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoEmvAuthResponseReceivedStatus getStatusById(String id) {
        final IngenicoEmvAuthResponseReceivedStatus status = statusesById.get(id);
        return status != null ? status : UNKNOWN;
    }
}
