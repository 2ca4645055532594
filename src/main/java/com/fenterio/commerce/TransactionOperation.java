/*
 * Contract for a step that a TransactionProcessor checks with checkPrerequisites, then starts and
 * finishes, for a given transaction, tender and listener.
 */
package com.fenterio.commerce;

interface TransactionOperation {

    void start(TransactionProcessor transactionProcessor, Transaction t, Tender tender, ECLTransactionProcessingListener utpl);

    void finish(TransactionProcessor transactionProcessor, Transaction t, Tender tender, ECLTransactionProcessingListener utpl);

    ECCError checkPrerequisites(TransactionProcessor transactionProcessor, Transaction t, Tender tender, ECLTransactionProcessingListener utpl);

}
