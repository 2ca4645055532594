package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLPaymentType;

import java.util.List;

/**
 * State where the card reader is waiting on the response to a mag-stripe transaction.
 */
class CardReaderMagStripeTransactionWaitingOnResponseState extends CardReaderTransactionInProgressState {
    /**
     * Defer the disconnect until the mag-stripe response has been handled.
     *
     * @param cardReader The reader.
     * @param listener Listener notified that the disconnect has to wait for the mag-stripe response.
     */
    @Override
    public void waitForReconnect(
            CardReader cardReader,
            CardReaderStateMachine.DisconnectedStateListener listener) {
        // Unlike states that report the disconnect at once, nothing is torn down here; the
        // listener is told to hold the disconnect until the pending mag-stripe response has been
        // handled.
        listener.disconnectAfterMagStripeResponse();
    }

    /**
     * Pass the error to the reader as the outcome of the mag-stripe transaction.
     *
     * @param cardReader The reader.
     * @param transaction     The transaction.
     * @param failures        Reason why the transaction failed.
     * @param listener Listener to complete.
     */
    @Override
    public void failTransaction(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            ECCError failures,
            StateMachineTransactionStateListener listener) {
        // The error goes through the reader's mag-stripe outcome handler rather than straight to
        // listener.failed(), so the waiting transaction is ended too. The cast throws
        // ClassCastException unless the transaction is a CardReaderTransaction.
        cardReader.getImpl().handleMagStripeTransactionOutcomeError(
                listener,
                (CardReaderTransaction)transaction,
                failures);
    }

    /**
     * Reject an EMV outcome as an incorrect continuation of a mag-stripe transaction.
     *
     * @param cardReader The reader.
     * @param transaction The transaction.
     * @param outcome The outcome of the transaction.
     * @param listener Listener to complete.
     */
    @Override
    public void completeEmvTransaction(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            ECLEmvCardTransactionOutcome outcome,
            StateMachineTransactionStateListener listener) {
        // An EMV outcome cannot finish a mag-stripe transaction. Unlike the base class, which only
        // fails the listener, this ends the waiting transaction with
        // ECLTransactionIncorrectContinuation.
        cardReader.getImpl().handleMagStripeTransactionOutcomeError(
                listener,
                (CardReaderTransaction)transaction,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    /**
     * Pass the mag-stripe outcome to the reader.
     *
     * @param cardReader The reader.
     * @param transaction The transaction.
     * @param outcome The outcome of the transaction.
     * @param listener Listener to complete.
     */
    @Override
    public void completeCardTransaction(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            ECLCardTransactionOutcome outcome,
            StateMachineTransactionStateListener listener) {
        // This is the only path that passes a real outcome to the reader. Every other continuation
        // is turned into an outcome error.
        cardReader.getImpl().handleMagStripeTransactionOutcome(listener, (CardReaderTransaction)transaction, outcome);
    }

    /**
     * Reject the request as an incorrect continuation of a mag-stripe transaction.
     *
     * @param cardReader The reader.
     * @param transaction The transaction.
     * @param listener Listener to complete.
     */
    @Override
    public void startTransaction(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            StateMachineTransactionStateListener listener) {
        // Same handling as completeEmvTransaction: starting again while waiting ends the pending
        // mag-stripe transaction with an incorrect-continuation error.
        cardReader.getImpl().handleMagStripeTransactionOutcomeError(
                listener,
                (CardReaderTransaction)transaction,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    /**
     * Reject the request as an incorrect continuation of a mag-stripe transaction.
     *
     * @param cardReader The reader.
     * @param transaction The transaction.
     * @param application The application (ignored).
     * @param listener Listener to complete.
     */
    @Override
    public void selectEmvApplication(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            ECLEmvApplication application,
            StateMachineTransactionStateListener listener) {
        // Same handling as startTransaction; the application is never looked at.
        cardReader.getImpl().handleMagStripeTransactionOutcomeError(
                listener,
                (CardReaderTransaction)transaction,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    /**
     * Reject the request as an incorrect continuation of a mag-stripe transaction.
     *
     * @param cardReader The reader.
     * @param transaction The transaction.
     * @param paymentType Payment type (ignored).
     * @param listener Listener to complete.
     */
    @Override
    public void selectPaymentType(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            ECLPaymentType paymentType,
            StateMachineTransactionStateListener listener) {
        // Same handling as startTransaction; the payment type is never looked at.
        cardReader.getImpl().handleMagStripeTransactionOutcomeError(
                listener,
                (CardReaderTransaction)transaction,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    /**
     * Reject the request as an incorrect continuation of a mag-stripe transaction.
     *
     * @param cardReader The reader.
     * @param transaction The transaction.
     * @param accountType Account type (ignored).
     * @param listener Listener to complete.
     */
    @Override
    public void selectAccountType(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            ECLAccountType accountType,
            StateMachineTransactionStateListener listener) {
        // Same handling as startTransaction; the account type is never looked at.
        cardReader.getImpl().handleMagStripeTransactionOutcomeError(
                listener,
                (CardReaderTransaction)transaction,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    /**
     * Ask the reader whether the transaction waiting on the mag-stripe outcome can be cancelled.
     *
     * @param cardReader The reader.
     * @param transaction The ongoing transaction.
     * @param managedRevocationAvailable Passed on to the reader.
     * @return Result of the reader's check.
     */
    @Override
    public boolean canCancelTransaction(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            boolean managedRevocationAvailable) {
        // Whether the waiting transaction can be cancelled is for the reader to say, so the answer
        // comes from the reader instead of the base class's constant true.
        return cardReader.getImpl().canCancelTransactionWaitingOnMagStripeOutcome(
                (CardReaderTransaction)transaction,
                managedRevocationAvailable);
    }

    /**
     * Cancel the transaction that is waiting on the mag-stripe outcome.
     *
     * @param cardReader The reader.
     * @param transaction The ongoing transaction.
     * @param listener Listener to complete.
     * @param revocationPending Passed on to the reader.
     * @param managedRevocationAvailable Ignored.
     */
    @Override
    public void cancelTransaction(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            StateMachineTransactionStateListener listener,
            boolean revocationPending,
            boolean managedRevocationAvailable) {
        // Only revocationPending reaches the reader; managedRevocationAvailable is dropped on this
        // path.
        cardReader.getImpl().cancelTransactionWaitingOnMagStripeOutcome(
                listener,
                (CardReaderTransaction)transaction,
                revocationPending);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyFailure(
            ECCError error,
            CardReaderStateMachine.TransactionFailedListener listener) {
        listener.failed();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void finishTransaction(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            ECLTransactionOutcome outcome,
            CardReaderStateMachine.TransactionCompletedListener listener) {
        // A transaction is in progress, so this reports completed instead of the base class's
        // nothingToComplete.
        listener.completed();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void authorizeTransaction(
            CardReader cardReader,
            CardReaderStateMachine.TransactionAuthorizationListener listener,
            ECLCardReaderTransactionInterface transaction,
            ECLTransactionOutcome outcome) {
        // The base class ignores authorization; here it is allowed while the mag-stripe response
        // is pending.
        listener.allow();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadTransactionSessionKeys(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            List<ECLSessionKey> sessionKeyList,
            StateMachineTransactionStateListener listener) {
        // Ignore.
    }

}
