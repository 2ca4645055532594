/*
 * Turns the reader's PIN session key load status id into a constant through a map filled once from
 * each constant's id. There is no fallback constant here.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The reader's answer to a PIN session key load (P03_RES_SESSION_KEY_STATUS); null for an id it
 * doesn't give.
 */
public enum IngenicoPinSessionKeyLoadResponseStatus {

    SUCCESS("0"),

    FAILURE("1");

    private static final Map<String, IngenicoPinSessionKeyLoadResponseStatus> valuesById = new HashMap<>();
    static {
        for (final IngenicoPinSessionKeyLoadResponseStatus value : EnumSet.allOf(IngenicoPinSessionKeyLoadResponseStatus.class)) {
            valuesById.put(value.getId(), value);
        }
    }

    private final String id;

    IngenicoPinSessionKeyLoadResponseStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoPinSessionKeyLoadResponseStatus getStatusById(String id) {
        // Returns null for a null or unlisted id such as "2", so callers must check the result
        // before dereferencing or switching on it.
        return valuesById.get(id);
    }
}
