package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * One flag of the reader's EMV status (M33.01): whether the authorization confirmation was sent. Ids the reader doesn't
 * send, and a missing flag, give UNKNOWN.
 */
public enum IngenicoEmvAuthConfirmationSentStatus {

    UNKNOWN("-1"),

    NOT_SENT("0"),

    SENT("1");

    private static final Map<String, IngenicoEmvAuthConfirmationSentStatus> statusesById = new HashMap<>();
    static {
        for (final IngenicoEmvAuthConfirmationSentStatus status : EnumSet.allOf(IngenicoEmvAuthConfirmationSentStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private final String id;

    IngenicoEmvAuthConfirmationSentStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoEmvAuthConfirmationSentStatus getStatusById(String id) {
        final IngenicoEmvAuthConfirmationSentStatus status = statusesById.get(id);
        return status != null ? status : UNKNOWN;
    }
}
