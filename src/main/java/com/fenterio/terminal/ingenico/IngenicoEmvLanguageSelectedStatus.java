package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * One flag of the reader's EMV status (M33.01): whether the cardholder's language is selected. Ids the reader doesn't
 * send, and a missing flag, give UNKNOWN.
 */
public enum IngenicoEmvLanguageSelectedStatus {

    UNKNOWN("-1"),

    NOT_SELECTED("0"),

    SELECTED("1");

    private static final Map<String, IngenicoEmvLanguageSelectedStatus> statusesById = new HashMap<>();
    static {
        for (final IngenicoEmvLanguageSelectedStatus status : EnumSet.allOf(IngenicoEmvLanguageSelectedStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private final String id;

    IngenicoEmvLanguageSelectedStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoEmvLanguageSelectedStatus getStatusById(String id) {
        final IngenicoEmvLanguageSelectedStatus status = statusesById.get(id);
        return status != null ? status : UNKNOWN;
    }
}
