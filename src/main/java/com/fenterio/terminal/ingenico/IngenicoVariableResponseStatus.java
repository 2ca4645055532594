package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The reader's answer to setting or getting a variable (M28/M29); null for an id it doesn't give.
 */
public enum IngenicoVariableResponseStatus {

    SUCCESS("2"),

    INVALID_VARIABLE("3");

    private static final Map<String, IngenicoVariableResponseStatus> valuesById = new HashMap<>();
    static {
        for (final IngenicoVariableResponseStatus value : EnumSet.allOf(IngenicoVariableResponseStatus.class)) {
            valuesById.put(value.getId(), value);
        }
    }

    private final String id;

    IngenicoVariableResponseStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoVariableResponseStatus getStatusById(String id) {
        return valuesById.get(id);
    }
}
