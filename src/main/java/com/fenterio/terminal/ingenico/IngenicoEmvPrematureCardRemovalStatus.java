package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * One flag of the reader's EMV status (M33.01): whether the card was removed too early. Ids the reader doesn't
 * send, and a missing flag, give UNKNOWN.
 */
public enum IngenicoEmvPrematureCardRemovalStatus {

    UNKNOWN("-1"),

    NOT_REMOVED("0"),

    REMOVED("1");

    private static final Map<String, IngenicoEmvPrematureCardRemovalStatus> statusesById = new HashMap<>();
    static {
        for (final IngenicoEmvPrematureCardRemovalStatus status : EnumSet.allOf(IngenicoEmvPrematureCardRemovalStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private final String id;

    IngenicoEmvPrematureCardRemovalStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoEmvPrematureCardRemovalStatus getStatusById(String id) {
        final IngenicoEmvPrematureCardRemovalStatus status = statusesById.get(id);
        return status != null ? status : UNKNOWN;
    }
}
