package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * One flag of the reader's EMV status (M33.01): whether the account type is selected. Ids the reader doesn't
 * send, and a missing flag, give UNKNOWN.
 */
public enum IngenicoEmvAccountTypeSelectedStatus {

    UNKNOWN("-1"),

    NOT_SELECTED("0"),

    SELECTED("1");

    private static final Map<String, IngenicoEmvAccountTypeSelectedStatus> statusesById = new HashMap<>();
    static {
        for (final IngenicoEmvAccountTypeSelectedStatus status : EnumSet.allOf(IngenicoEmvAccountTypeSelectedStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private final String id;

    IngenicoEmvAccountTypeSelectedStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoEmvAccountTypeSelectedStatus getStatusById(String id) {
        final IngenicoEmvAccountTypeSelectedStatus status = statusesById.get(id);
        return status != null ? status : UNKNOWN;
    }
}
