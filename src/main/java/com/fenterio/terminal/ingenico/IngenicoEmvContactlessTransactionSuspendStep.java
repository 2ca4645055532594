package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The step at which the reader suspended a contactless transaction, by the step id of its EMV
 * status. Steps it doesn't suspend at give UNKNOWN.
 */
public enum IngenicoEmvContactlessTransactionSuspendStep {

    UNKNOWN("-1"),

    ONLINE_AUTHORIZATION("R"),

    CONTACTLESS_ONLINE_PIN("c");

    private static final Map<String, IngenicoEmvContactlessTransactionSuspendStep> valuesById = new HashMap<>();
    static {
        for (final IngenicoEmvContactlessTransactionSuspendStep value : EnumSet.allOf(IngenicoEmvContactlessTransactionSuspendStep.class)) {
            valuesById.put(value.getId(), value);
        }
    }

    private final String id;

    IngenicoEmvContactlessTransactionSuspendStep(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoEmvContactlessTransactionSuspendStep getTransactionStepById(String id) {
        final IngenicoEmvContactlessTransactionSuspendStep status = valuesById.get(id);
        return status != null ? status : UNKNOWN;
    }
}
