package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * One flag of the reader's EMV status (M33.01): whether a signature is requested. Ids the reader doesn't
 * send, and a missing flag, give UNKNOWN.
 */
public enum IngenicoEmvSignatureRequestStatus {

    UNKNOWN("-1"),

    NOT_REQUESTED("0"),

    REQUESTED("1");

    private static final Map<String, IngenicoEmvSignatureRequestStatus> statusesById = new HashMap<>();
    static {
        for (final IngenicoEmvSignatureRequestStatus status : EnumSet.allOf(IngenicoEmvSignatureRequestStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private final String id;

    IngenicoEmvSignatureRequestStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoEmvSignatureRequestStatus getStatusById(String id) {
        final IngenicoEmvSignatureRequestStatus status = statusesById.get(id);
        return status != null ? status : UNKNOWN;
    }
}
