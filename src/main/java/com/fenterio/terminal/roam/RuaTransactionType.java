/*
 * Transaction types keyed by two-digit string codes, with UNKNOWN ("-1") as the fallback and a
 * check for purchase-like types.
 */
package com.fenterio.terminal.roam;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum RuaTransactionType {
    UNKNOWN("-1"), SALE("00"), CASH_ADVANCE("01"), REVERSAL("02"), SALE_WITH_CASHBACK("09"), REFUND("20");

    private String code;
    private static final Map<String, RuaTransactionType> typesByCode = new HashMap<>();

    static {
        for (RuaTransactionType type : EnumSet.allOf(RuaTransactionType.class)) {
            typesByCode.put(type.getId(), type);
        }
    }

    private RuaTransactionType(String code) {
        this.code = code;
    }

    public static RuaTransactionType getTransactionTypeById(String id) {
        // Never returns null: a code not in the map, such as "99" or null, yields UNKNOWN, just as
        // "-1" does.
        RuaTransactionType transactionType = RuaTransactionType.UNKNOWN;
        if (typesByCode.containsKey(id)) {
            transactionType = typesByCode.get(id);
        }
        return transactionType;
    }

    static public boolean isPurchase(final RuaTransactionType ruaTransactionType) {
        // REFUND, REVERSAL, UNKNOWN and null all give false.
        return (ruaTransactionType == RuaTransactionType.SALE || ruaTransactionType == RuaTransactionType.SALE_WITH_CASHBACK || ruaTransactionType == RuaTransactionType.CASH_ADVANCE);
    }

    public String getId() {
        return code;
    }


}
