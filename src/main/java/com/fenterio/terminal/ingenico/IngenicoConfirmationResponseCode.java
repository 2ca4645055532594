package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The reader's confirmation of an EMV authorization, by the code of its non-EMV tag; null for a
 * code it doesn't give.
 */
public enum IngenicoConfirmationResponseCode {

    APPROVED("A"),

    DECLINED("D"),

    COMPLETED("C"),

    ERROR("E");

    private static final Map<String, IngenicoConfirmationResponseCode> valuesById = new HashMap<>();
    static {
        for (final IngenicoConfirmationResponseCode value : EnumSet.allOf(IngenicoConfirmationResponseCode.class)) {
            valuesById.put(value.getId(), value);
        }
    }

    private final String id;

    IngenicoConfirmationResponseCode(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoConfirmationResponseCode getByCode(String id) {
        return valuesById.get(id);
    }
}
