/*
 * Handles the case where the reader dropped during a mag-stripe wait, as a subclass of the
 * mag-stripe waiting-on-response state. Every outcome, error and cancel is reported straight to
 * the transaction listener and followed by completed, with no call into the reader implementation.
 * The state reports itself disconnected and always allows a cancel.
 */
package com.fenterio.commerce;

/**
 * The reader dropped while the transaction waited on the host's response to the swiped card data.
 * The response still ends the transaction, without the reader; errors and cancels end it at once.
 */
class CardReaderDisconnectedWhileMagStripeTransactionWaitingOnResponseState
        extends CardReaderMagStripeTransactionWaitingOnResponseState {

    @Override
    public void completeCardTransaction(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            ECLCardTransactionOutcome outcome,
            StateMachineTransactionStateListener listener) {
        // The outcome is passed on as it arrives; unlike the EMV disconnect state, nothing here
        // sets an error or reverses an approval.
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
    public boolean canCancelTransaction(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            boolean managedRevocationAvailable) {
        return true;
    }

    @Override
    public void cancelTransaction(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            StateMachineTransactionStateListener listener,
            boolean revocationPending,
            boolean managedRevocationAvailable) {
        // A cancel becomes a failure with ECLTransactionCanceled, and neither flag is consulted.
        listener.transactionFailed(transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
        listener.completed();
    }

    @Override
    public void waitForReconnect(
            CardReader cardReader,
            CardReaderStateMachine.DisconnectedStateListener listener) {
        // The waiter hears disconnected at once, since the reader has already dropped.
        listener.disconnected();
    }

    @Override
    public boolean isConnected() {
        return false;
    }
}
