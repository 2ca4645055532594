/*
 * Turns the reader's file-write answer id into a constant through a map filled once, in the static
 * block, from each constant's id. getFileWriteStatusById never returns null: a null or unlisted id
 * such as "2" gives UNKNOWN.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The reader's answer to a file written to it (P62_RES_STATUS). Ids it doesn't know give UNKNOWN.
 */
public enum IngenicoFileWriteStatus {

    UNKNOWN("-1"),

    SUCCESS("0"),

    WRITE_FAILED("1");

    private static final Map<String, IngenicoFileWriteStatus> valuesById = new HashMap<>();
    static {
        for (final IngenicoFileWriteStatus value : EnumSet.allOf(IngenicoFileWriteStatus.class)) {
            // The static block runs after all constants exist, so getId is valid here; the three
            // ids differ, so no put replaces another.
            valuesById.put(value.getId(), value);
        }
    }

    private final String id;

    IngenicoFileWriteStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoFileWriteStatus getFileWriteStatusById(String id) {
        final IngenicoFileWriteStatus status = valuesById.get(id);
        return status != null ? status : UNKNOWN;
    }
}
