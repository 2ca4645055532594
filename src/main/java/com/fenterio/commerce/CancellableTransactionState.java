package com.fenterio.commerce;

/**
 * State in which the transaction counts as started and can be cancelled.
 */
class CancellableTransactionState extends TransactionState {

    @Override
    public ECCError checkPrerequisites(Transaction transaction, ECLTenderInterface tender,
                                       ECLTransactionProcessingListener listener,
                                       TransactionProcessor transactionProcessor) {
        // Here the check is the cancel: the processor's startTransaction is its cancel step
        // (OfflineAwareTransactionProcessor aborts there), with the listener wrapped so that
        // state changes are applied.
        ECLTransactionProcessingListener listenerWrapper = transactionProcessor.createTransactionStateChangingListener(listener);
        return transactionProcessor.startTransaction(transaction, (Tender) tender, listenerWrapper);
    }

    @Override
    public boolean isStarted() {
        return true;
    }
}
