package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * One flag of the reader's EMV status (M33.01): whether the authorization request was sent. Ids the reader doesn't
 * send, and a missing flag, give UNKNOWN.
 */
public enum IngenicoEmvAuthRequestSentStatus {

    UNKNOWN("-1"),

    NOT_SENT("0"),

    SENT("1");

    private static final Map<String, IngenicoEmvAuthRequestSentStatus> statusesById = new HashMap<>();
    static {
        for (final IngenicoEmvAuthRequestSentStatus status : EnumSet.allOf(IngenicoEmvAuthRequestSentStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private final String id;

    IngenicoEmvAuthRequestSentStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoEmvAuthRequestSentStatus getStatusById(String id) {
        final IngenicoEmvAuthRequestSentStatus status = statusesById.get(id);
        return status != null ? status : UNKNOWN;
    }
}
