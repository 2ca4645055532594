package com.fenterio.commerce.datatype;

import java.util.HashMap;
import java.util.Map;

public enum ECLTransactionPaymentAndAccountType {

    CREDIT,
    DEBIT_CHECKING,
    DEBIT_SAVINGS;

    private static final Map<String, ECLTransactionPaymentAndAccountType> nameLookup = new HashMap<String, ECLTransactionPaymentAndAccountType>();

    static {
        for (ECLTransactionPaymentAndAccountType paymentAndAccountType : values()) {
            nameLookup.put(paymentAndAccountType.name().toUpperCase(), paymentAndAccountType);
        }
    }

    /**
     * Null or unlisted names give CREDIT, never null. Matching ignores case, so "debit_savings"
     * gives DEBIT_SAVINGS.
     */
    public static ECLTransactionPaymentAndAccountType lookupByName(final String typeName) {
        // Generically, in the absence of other factual information, the card type is CREDIT.
        // Bias towards returning a Credit-Card enum value rather than null.
        ECLTransactionPaymentAndAccountType type = CREDIT;

        if(typeName != null
           && nameLookup.containsKey(typeName.toUpperCase())) {
            type = nameLookup.get(typeName.toUpperCase());
        }
        return type;
    }

}
