package com.fenterio.commerce;

/**
 * Callbacks of a negation sent to the gateway, which voids a transaction or refunds it.
 */
public interface ECLGatewayNegateCallback {
    /**
     * How the transaction was negated.
     */
    enum NegateType {
        VOID,
        REFUND
    }

    void negateDone(ECLTransactionInterface transaction, ECLTransactionOutcome outcome, NegateType negateType);

    void negateFailed(ECLTransactionInterface transaction, ECCError error);
}
