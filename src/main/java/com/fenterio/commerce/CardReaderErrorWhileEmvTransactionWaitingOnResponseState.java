/*
 * Variant of the EMV waiting-on-response state for when the listener already holds an error. It
 * inherits every call except the EMV outcome, which it routes by whether reversal is allowed and
 * whether the reader is connected.
 */
package com.fenterio.commerce;

class CardReaderErrorWhileEmvTransactionWaitingOnResponseState
        extends CardReaderEmvTransactionWaitingOnResponseState {

    @Override
    public void completeEmvTransaction(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            ECLEmvCardTransactionOutcome outcome,
            StateMachineTransactionStateListener listener) {

        // For example, an approved outcome with reversal allowed gets the listener's error
        // attached, is reversed, and is then cancelled with that outcome. Without reversal and
        // with the reader initialized, the outcome is handled normally.
        if(transaction.getDetails().isReverseAllowed()) {
            outcome.setError(listener.getError());
            if (outcome.isApproved()) {
                outcome.reverse();
            }
            cardReader.getImpl().cancelTransactionAfterEmvAuthorizationWithOutcome(listener, (CardReaderTransaction)transaction, outcome);
        } else if (cardReader.isConnectedAndInitialized()) {
            listener.handlingEmvTransactionOutcome();
            cardReader.getImpl().handleEmvTransactionOutcome(listener, (CardReaderTransaction)transaction, outcome);
        } else {
            // Reader not available: complete the transaction with the received outcome
            listener.transactionCompleted(transaction, outcome);
        }
    }
}
