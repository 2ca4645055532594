package com.fenterio.commerce;

/**
 * Callbacks of a transaction sent to the gateway: exactly one of them ends it.
 */
public interface ECLGatewayTransactionCallback {
    void transactionDone(ECLTransactionInterface transaction, ECLTransactionOutcome outcome);

    void transactionFailed(ECLTransactionInterface transaction, ECCError error);
}
