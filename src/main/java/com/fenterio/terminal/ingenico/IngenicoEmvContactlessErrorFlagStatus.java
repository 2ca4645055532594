package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * One flag of the reader's EMV status (M33.01): whether the contactless read failed. Ids the reader doesn't
 * send, and a missing flag, give UNKNOWN.
 */
public enum IngenicoEmvContactlessErrorFlagStatus {

    UNKNOWN("-1"),

    NO_ERROR("0"),

    ERROR("1");

    private static final Map<String, IngenicoEmvContactlessErrorFlagStatus> statusesById = new HashMap<>();
    static {
        for (final IngenicoEmvContactlessErrorFlagStatus status : EnumSet.allOf(IngenicoEmvContactlessErrorFlagStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private final String id;

    IngenicoEmvContactlessErrorFlagStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoEmvContactlessErrorFlagStatus getStatusById(String id) {
        final IngenicoEmvContactlessErrorFlagStatus status = statusesById.get(id);
        return status != null ? status : UNKNOWN;
    }
}
