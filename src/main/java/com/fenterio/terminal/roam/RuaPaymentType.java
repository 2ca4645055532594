/*
 * Payment types, each tied to a one-letter code, with a reverse lookup map built once in the
 * static initializer from every constant.
 */
package com.fenterio.terminal.roam;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum RuaPaymentType {
    DEBIT("A"),
    CREDIT("B"),
    EBT_CASH("C"),
    EBT_FOOD_STAMP("D"),
    STORE_CHARGE("E"),
    LOYALTY("F"),
    PAYPAL("G"),
    EMV("H");

    private String code;
    private static final Map<String, RuaPaymentType> typesByCode = new HashMap<>();

    static {
        for (RuaPaymentType type : EnumSet.allOf(RuaPaymentType.class)) {
            typesByCode.put(type.getId(), type);
        }
    }

    private RuaPaymentType(String code) {
        this.code = code;
    }

    public static RuaPaymentType getPaymentTypeById(String id) {
        // An exact, case-sensitive match: an unknown code such as "Z", a lowercase "a" or null
        // gives null.
        return typesByCode.get(id);
    }

    public String getId() {
        return code;
    }
}
