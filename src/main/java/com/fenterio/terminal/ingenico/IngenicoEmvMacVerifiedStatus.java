package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * One flag of the reader's EMV status (M33.01): whether the MAC was verified. Ids the reader doesn't
 * send, and a missing flag, give UNKNOWN.
 */
public enum IngenicoEmvMacVerifiedStatus {

    UNKNOWN("-1"),

    NOT_VERIFIED("0"),

    VERIFIED("1");

    private static final Map<String, IngenicoEmvMacVerifiedStatus> statusesById = new HashMap<>();
    static {
        for (final IngenicoEmvMacVerifiedStatus status : EnumSet.allOf(IngenicoEmvMacVerifiedStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private final String id;

    IngenicoEmvMacVerifiedStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoEmvMacVerifiedStatus getStatusById(String id) {
        final IngenicoEmvMacVerifiedStatus status = statusesById.get(id);
        return status != null ? status : UNKNOWN;
    }
}
