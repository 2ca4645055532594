/*
 * Turns the reader's configured PIN encryption id into a constant through a map filled once from
 * each constant's id. getMethodById never returns null.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The PIN encryption the reader is configured for (configuration group 6, index 7). Ids it
 * doesn't give are UNKNOWN.
 */
public enum IngenicoPinEntryEncryptionMethod {

    UNKNOWN("-1"),

    MASTER_SESSION("0"),

    DUKPT("1");

    private static final Map<String, IngenicoPinEntryEncryptionMethod> methodsById = new HashMap<>();
    static {
        for (final IngenicoPinEntryEncryptionMethod method : EnumSet.allOf(IngenicoPinEntryEncryptionMethod.class)) {
            methodsById.put(method.getId(), method);
        }
    }

    private final String id;

    IngenicoPinEntryEncryptionMethod(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * HashMap accepts a null key, so getMethodById(null) finds nothing and, like an unlisted id
     * such as "2", gives UNKNOWN; "0" gives MASTER_SESSION and "1" gives DUKPT.
     */
    public static IngenicoPinEntryEncryptionMethod getMethodById(String id) {
        final IngenicoPinEntryEncryptionMethod method = methodsById.get(id);
        return method != null ? method : UNKNOWN;
    }
}
