/*
 * Routes transaction operations to the stage object the transaction currently holds. Start is
 * refused outright with ECLTransactionOtherTransactionBeingProcessed, sent to the listener. Finish
 * and checkPrerequisites delegate to that stage and reorder the arguments so the processor comes
 * last.
 */
package com.fenterio.commerce;

import java.util.Collections;

class TransactionStateDispatcher implements TransactionOperation {

    @Override
    public void start(TransactionProcessor transactionProcessor, Transaction transaction, Tender tender, ECLTransactionProcessingListener listener) {
        listener.transactionDidFail(transaction, tender, Collections.singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionOtherTransactionBeingProcessed)));
    }

    @Override
    public void finish(TransactionProcessor transactionProcessor, Transaction transaction, Tender tender, ECLTransactionProcessingListener listener) {
        // The stage is read at call time, so behavior follows whatever stage the transaction holds
        // at that moment.
        TransactionStage state = transaction.getState();
        state.finish(transaction, tender, listener, transactionProcessor);
    }

    @Override
    public ECCError checkPrerequisites(TransactionProcessor transactionProcessor, Transaction transaction, Tender tender, ECLTransactionProcessingListener listener) {
        TransactionStage state = transaction.getState();
        return state.checkPrerequisites(transaction, tender, listener, transactionProcessor);
    }
}
