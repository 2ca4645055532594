package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * One flag of the reader's EMV status (M33.01): whether the next PIN try is the last one. Ids the reader doesn't
 * send, and a missing flag, give UNKNOWN.
 */
public enum IngenicoEmvLastPinTryStatus {

    UNKNOWN("-1"),

    NOT_LAST_TRY("0"),

    LAST_TRY("1");

    private static final Map<String, IngenicoEmvLastPinTryStatus> statusesById = new HashMap<>();
    static {
        for (final IngenicoEmvLastPinTryStatus status : EnumSet.allOf(IngenicoEmvLastPinTryStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private final String id;

    IngenicoEmvLastPinTryStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoEmvLastPinTryStatus getStatusById(String id) {
        final IngenicoEmvLastPinTryStatus status = statusesById.get(id);
        return status != null ? status : UNKNOWN;
    }
}
