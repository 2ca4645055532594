package com.fenterio.commerce;

/**
 * The transaction was canceled while it waited on the host's EMV response. The response that still
 * arrives carries the cancel: an approval is reversed, and the reader ends the transaction with
 * that outcome. A second cancel changes nothing.
 */
class CardReaderCanceledEmvTransactionWaitingOnResponseState
        extends CardReaderEmvTransactionWaitingOnResponseState {

    @Override
    public void completeEmvTransaction(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            ECLEmvCardTransactionOutcome outcome,
            StateMachineTransactionStateListener listener) {
        outcome.setError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
        if (outcome.isApproved()) {
            outcome.reverse();
        }
        cardReader.getImpl().cancelTransactionAfterEmvAuthorizationWithOutcome(listener, (CardReaderTransaction) transaction, outcome);
    }

    @Override
    public void cancelTransaction(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            StateMachineTransactionStateListener listener,
            boolean shouldCancelOnReader,
            boolean shouldReverseIfApproved) {
        // Already canceled.
    }
}
