package com.fenterio.commerce;

/**
 * The reader dropped while the transaction waited on the host's EMV response. The response still
 * ends the transaction, without the reader: it carries the error kept by the listener (the
 * disconnect) and an approval that may be reversed is reversed. Errors and cancels end the
 * transaction at once.
 */
class CardReaderDisconnectWhileEmvTransactionWaitingOnResponseState
        extends CardReaderEmvTransactionWaitingOnResponseState {

    @Override
    public void completeEmvTransaction(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            ECLEmvCardTransactionOutcome outcome,
            StateMachineTransactionStateListener listener) {
        outcome.setError(listener.getError());
        if (outcome.isApproved() && transaction.getDetails().isReverseAllowed()) {
            outcome.reverse();
        }
        listener.transactionCompleted(transaction, outcome);
        listener.completed();
    }

    @Override
    public void failTransaction(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            ECCError error,
            StateMachineTransactionStateListener listener) {
        listener.transactionFailed(transaction, error);
        listener.completed();
    }

    @Override
    public void cancelTransaction(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            StateMachineTransactionStateListener listener,
            boolean shouldCancelOnReader,
            boolean shouldReverseIfApproved) {
        listener.transactionFailed(transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
        listener.completed();
    }

    @Override
    public void notifyFailure(ECCError error, CardReaderStateMachine.TransactionFailedListener listener) {
        // Nothing more to wait for on the reader.
        listener.failed();
    }

    @Override
    public void waitForReconnect(CardReader cardReader, CardReaderStateMachine.DisconnectedStateListener listener) {
        listener.disconnected();
    }

    @Override
    public boolean canCancelTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction, boolean managedRevocationAvailable) {
        return true;
    }

    @Override
    public boolean isConnected() {
        return false;
    }
}
