package com.fenterio.commerce;

import java.util.Collections;

/**
 * Placeholder during transaction processing.
 * Used to determine further interaction with transaction after it has completed.
 */
class CompletedTransactionHandler implements TransactionStage {

	/**
	 * This is a terminal stage. Every entry point reports ECLTransactionAlreadyCompleted to the
	 * listener instead of doing any work.
	 */
	@Override
	public void start(Transaction transaction, ECLTenderInterface tender, ECLTransactionProcessingListener listener,
			TransactionProcessor processor) {

		// signal this is a completed transaction
		listener.transactionDidFail(transaction, tender, Collections.<ECCError>singletonList(
			new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionAlreadyCompleted)));
	}

	@Override
	public void finish(Transaction transaction, ECLTenderInterface tender, ECLTransactionProcessingListener listener,
			TransactionProcessor processor) {

		// signal this is a completed transaction
		listener.transactionDidFail(transaction, tender, Collections.<ECCError>singletonList(
			new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionAlreadyCompleted)));
	}
	
	@Override
	public ECCError checkPrerequisites(Transaction transaction, ECLTenderInterface tender, ECLTransactionProcessingListener listener,
			TransactionProcessor processor) {

		// signal this is a completed transaction
		listener.transactionDidFail(transaction, tender, Collections.<ECCError>singletonList(
			new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionAlreadyCompleted)));
		// The failure goes to the listener, so no error is returned to the caller.
		return null;
	}

	@Override
	public boolean isStarted() {
		return false;
	}

	@Override
	public boolean isFinished() {
		// Reporting finished makes late eligibility lookup results for this transaction get
		// dropped.
		return true;
	}

	
}
