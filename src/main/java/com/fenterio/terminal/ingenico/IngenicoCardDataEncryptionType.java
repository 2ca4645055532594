package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The card data encryption the reader is set to (its card encryption variable). Ids it doesn't
 * give are UNKNOWN.
 */
public enum IngenicoCardDataEncryptionType {

    UNKNOWN("-1"),

    NONE("0"),

    ONGUARD("1");

    private static final Map<String, IngenicoCardDataEncryptionType> typesById = new HashMap<>();
    static {
        for (final IngenicoCardDataEncryptionType type : EnumSet.allOf(IngenicoCardDataEncryptionType.class)) {
            typesById.put(type.getId(), type);
        }
    }

    private final String id;

    IngenicoCardDataEncryptionType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoCardDataEncryptionType getEncryptionTypeById(String id) {
        final IngenicoCardDataEncryptionType type = typesById.get(id);
        return type != null ? type : UNKNOWN;
    }
}
