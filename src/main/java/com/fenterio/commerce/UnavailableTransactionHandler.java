/*
 * Transaction stage for an unavailable transaction: checkPrerequisites and finish report
 * ECLTransactionUnavailable to the given listener. start validates the transaction and either
 * fails it through a state-changing listener or hands it to the processor.
 */
package com.fenterio.commerce;

import java.util.Collections;

class UnavailableTransactionHandler implements TransactionStage {

	@Override
	public void start(Transaction transaction, ECLTenderInterface tender,
			ECLTransactionProcessingListener listener, TransactionProcessor transactionProcessor) {
		// The transaction is made cancellable only if the processor allows cancelling; otherwise
		// it is put in its plain transaction state.
		if(transactionProcessor.isCancelTransactionAllowed())
			transaction.setStateToCancellable();
		else
			transaction.setStateToTransactionState();
		transactionProcessor.createCashTender();
		ECLTransactionProcessingListener l = transactionProcessor.createTransactionStateChangingListener(listener);
		ECCError error = transactionProcessor.validateTransaction(transaction,tender).getError();
		// A validation error fails the transaction with that single error, and nothing is
		// processed.
		if (error != null) {
			l.transactionDidFail(transaction, tender,Collections.singletonList(error));
		} else {
			transactionProcessor.prvProcessTransaction(transaction, (Tender) tender, l);
		}
	}

	@Override
	public void finish(Transaction transaction, ECLTenderInterface tender, ECLTransactionProcessingListener listener,
	                   TransactionProcessor transactionProcessor) {
		listener.transactionDidFail(transaction, tender,Collections.singletonList(new ECLCommerceError(
				ECLCommerceError.Codes.ECLTransactionUnavailable)));
	}

	@Override
	public ECCError checkPrerequisites(Transaction transaction, ECLTenderInterface tender,
			ECLTransactionProcessingListener listener, TransactionProcessor transactionProcessor) {
		listener.transactionDidFail(transaction, tender,Collections.singletonList(new ECLCommerceError(
				ECLCommerceError.Codes.ECLTransactionUnavailable)));
		// Failure is reported through the listener, not through the return value, which is null.
		return null;
	}

	@Override public boolean isStarted() { return false; }

	@Override public boolean isFinished() { return false; }
}
