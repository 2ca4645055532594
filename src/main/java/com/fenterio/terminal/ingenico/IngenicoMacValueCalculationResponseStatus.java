/*
 * Turns the reader's MAC calculation status id into a constant through a map filled once from each
 * constant's id. This enum has no UNKNOWN constant to fall back on.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The reader's answer to a MAC calculation (P80_RES_STATUS); null for an id it doesn't give.
 */
public enum IngenicoMacValueCalculationResponseStatus {

    SUCCESS("0"),

    FAILURE("1"),

    SECURITY_APPLICATION_ERROR("2");

    private static final Map<String, IngenicoMacValueCalculationResponseStatus> valuesById = new HashMap<>();
    static {
        for (final IngenicoMacValueCalculationResponseStatus value : EnumSet.allOf(IngenicoMacValueCalculationResponseStatus.class)) {
            valuesById.put(value.getId(), value);
        }
    }

    private final String id;

    IngenicoMacValueCalculationResponseStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoMacValueCalculationResponseStatus getStatusById(String id) {
        // A null or unlisted id, e.g. "3", returns null, so callers must check before using the
        // result; a switch on a null enum throws NullPointerException.
        return valuesById.get(id);
    }
}
