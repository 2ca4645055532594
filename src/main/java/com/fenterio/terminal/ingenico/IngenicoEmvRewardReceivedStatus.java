package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * One flag of the reader's EMV status (M33.01): whether the reward request was received. Ids the reader doesn't
 * send, and a missing flag, give UNKNOWN.
 */
public enum IngenicoEmvRewardReceivedStatus {

    UNKNOWN("-1"),

    NOT_RECEIVED("0"),

    RECEIVED("1");

    private static final Map<String, IngenicoEmvRewardReceivedStatus> statusesById = new HashMap<>();
    static {
        for (final IngenicoEmvRewardReceivedStatus status : EnumSet.allOf(IngenicoEmvRewardReceivedStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private final String id;

    IngenicoEmvRewardReceivedStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoEmvRewardReceivedStatus getStatusById(String id) {
        final IngenicoEmvRewardReceivedStatus status = statusesById.get(id);
        return status != null ? status : UNKNOWN;
    }
}
