/*
 * Forwards start, finish and prerequisite checks to the transaction's current state object,
 * passing the transaction first and the processor last. getState is read on every call, so
 * behaviour depends on the state at that moment. checkPrerequisites returns the state's ECCError
 * unchanged.
 */
package com.fenterio.commerce;

class TransactionProcessingDelegate implements TransactionOperation {
    @Override
    public void start(TransactionProcessor transactionProcessor, Transaction transaction, Tender tender, ECLTransactionProcessingListener listener) {
        transaction.getState().start(transaction, tender, listener, transactionProcessor);
    }

    @Override
    public void finish(TransactionProcessor transactionProcessor, Transaction transaction, Tender tender, ECLTransactionProcessingListener listener) {
        transaction.getState().finish(transaction, tender, listener, transactionProcessor);
    }

    @Override
    public ECCError checkPrerequisites(TransactionProcessor transactionProcessor, Transaction transaction, Tender tender, ECLTransactionProcessingListener listener) {
        return transaction.getState().checkPrerequisites(transaction, tender, listener, transactionProcessor);
    }
}
