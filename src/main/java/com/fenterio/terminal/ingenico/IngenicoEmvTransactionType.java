package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The transaction type the reader reports for an EMV transaction, by its EMV code (tag 9C).
 * Codes it doesn't know give UNKNOWN.
 */
public enum IngenicoEmvTransactionType {

    UNKNOWN("-1"),

    PURCHASE("00"),

    CASH("01"),

    PURCHASE_WITH_CASHBACK("09"),

    REFUND("20"),

    BALANCE_INQUIRY("31");

    private static final Map<String, IngenicoEmvTransactionType> valuesById = new HashMap<>();
    static {
        for (final IngenicoEmvTransactionType value : EnumSet.allOf(IngenicoEmvTransactionType.class)) {
            valuesById.put(value.getId(), value);
        }
    }

    private final String id;

    IngenicoEmvTransactionType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoEmvTransactionType getTransactionTypeById(String id) {
        final IngenicoEmvTransactionType status = valuesById.get(id);
        return status != null ? status : UNKNOWN;
    }
}
