package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The account a debit card pays from, as the card reports it (Interac account type). Ids it
 * doesn't give leave the account UNSET.
 */
public enum IngenicoAccountType {

    UNSET("-1"),

    /** The card gave an account type the reader doesn't know. */
    UNKNOWN("0"),

    CHECKING("1"),

    SAVINGS("2");

    private static final Map<String, IngenicoAccountType> accountTypesById = new HashMap<>();
    static {
        for (final IngenicoAccountType accountType : EnumSet.allOf(IngenicoAccountType.class)) {
            accountTypesById.put(accountType.getId(), accountType);
        }
    }

    private final String id;

    IngenicoAccountType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoAccountType getAccountTypeById(String id) {
        final IngenicoAccountType accountType = accountTypesById.get(id);
        return accountType != null ? accountType : UNSET;
    }
}
