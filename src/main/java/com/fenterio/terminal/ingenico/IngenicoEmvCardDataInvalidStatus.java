package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * One flag of the reader's EMV status (M33.01): whether the card data can't be read. Ids the reader doesn't
 * send, and a missing flag, give UNKNOWN.
 */
public enum IngenicoEmvCardDataInvalidStatus {

    UNKNOWN("-1"),

    VALID("0"),

    INVALID("1");

    private static final Map<String, IngenicoEmvCardDataInvalidStatus> statusesById = new HashMap<>();
    static {
        for (final IngenicoEmvCardDataInvalidStatus status : EnumSet.allOf(IngenicoEmvCardDataInvalidStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private final String id;

    IngenicoEmvCardDataInvalidStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoEmvCardDataInvalidStatus getStatusById(String id) {
        final IngenicoEmvCardDataInvalidStatus status = statusesById.get(id);
        return status != null ? status : UNKNOWN;
    }
}
