package com.fenterio.commerce;

/**
 * One step of transaction processing. checkPrerequisites is consulted before start, and finish
 * lets later stages proceed.
 */
interface TransactionStage {

    /**
     * The listener and processor given here are the ones later passed to finish.
     */
    void start(Transaction t, ECLTenderInterface cardTender, ECLTransactionProcessingListener utpl, TransactionProcessor transactionProcessor);

    boolean isStarted();

    /**
     * Method signals that further stages may proceed.
     */
    public void finish(Transaction t, ECLTenderInterface cardTender, ECLTransactionProcessingListener utpl, TransactionProcessor transactionProcessor);

    /**
     * Method allows to determine whether finish will result in proceeding to another stage
     */
    boolean isFinished();

    /**
     * Method used to check prerequisites for this stage. We wouldn't want to start processing this stage if these weren't met (ie. if this stage requires card reader, it would not start
     * if card reader device wouldn't be ready)
     */
    ECCError checkPrerequisites(Transaction t, ECLTenderInterface cardTender, ECLTransactionProcessingListener utpl, TransactionProcessor transactionProcessor);
}
