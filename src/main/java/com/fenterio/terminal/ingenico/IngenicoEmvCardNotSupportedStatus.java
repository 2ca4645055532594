package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * One flag of the reader's EMV status (M33.01): whether the card is not supported. Ids the reader doesn't
 * send, and a missing flag, give UNKNOWN.
 */
public enum IngenicoEmvCardNotSupportedStatus {

    UNKNOWN("-1"),

    SUPPORTED("0"),

    NOT_SUPPORTED("1");

    private static final Map<String, IngenicoEmvCardNotSupportedStatus> statusesById = new HashMap<>();
    static {
        for (final IngenicoEmvCardNotSupportedStatus status : EnumSet.allOf(IngenicoEmvCardNotSupportedStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private final String id;

    IngenicoEmvCardNotSupportedStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoEmvCardNotSupportedStatus getStatusById(String id) {
        final IngenicoEmvCardNotSupportedStatus status = statusesById.get(id);
        return status != null ? status : UNKNOWN;
    }
}
