/*
 * Supplies the default stage behavior, which subclasses override where an action is allowed. Here
 * start always fails with ECLTransactionAlreadyStarted. Finish validates the transaction and then
 * either continues it or reports the validation errors through a state-changing wrapper.
 * checkPrerequisites refuses with ECLTransactionUnavailable, and the stage reports itself as
 * neither started nor finished.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TransactionState implements TransactionStage {
    private static final Logger logger = LoggerFactory.getLogger(TransactionState.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, TransactionState.class.getName());

    @Override
    public void start(Transaction transaction, ECLTenderInterface tender, ECLTransactionProcessingListener listener, TransactionProcessor transactionProcessor) {
        // The failure goes to the caller's listener unwrapped, so no state change follows from it.
        listener.transactionDidFail(transaction, tender, Collections.singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionAlreadyStarted)));
    }

    @Override
    public void finish(Transaction transaction, ECLTenderInterface tender, ECLTransactionProcessingListener listener, TransactionProcessor transactionProcessor) {
        // The wrapper is passed on for both outcomes, so whichever path runs reports through the
        // processor's state-changing listener.
        ECLTransactionProcessingListener listenerWrapper = transactionProcessor.createTransactionStateChangingListener(listener);
        ECLValidationErrors result = transactionProcessor.validateTransaction(transaction, tender);
        // A null error from validation means the transaction is valid and may continue.
        if (result.getError() == null) {
            transactionProcessor.prvContinueTransaction(transaction, (Tender) tender, listenerWrapper);
        } else {
            transactionProcessor.reportValidationFailure(transaction, tender, result, listenerWrapper);
        }
    }

    @Override
    public ECCError checkPrerequisites(Transaction transaction, ECLTenderInterface tender, ECLTransactionProcessingListener listener, TransactionProcessor transactionProcessor) {
        // The refusal is only logged and returned; the listener is not called.
        commerceLogger.info("state can't cancel transaction: {}", transaction);
        return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionUnavailable);
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public boolean isFinished() {
        return false;
    }
}
