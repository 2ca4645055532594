/*
 * Handles card reader calls while an EMV transaction waits for its outcome from the reader. EMV
 * outcomes, failures and an EMV application choice are passed to the reader implementation from
 * getImpl(). A plain card outcome, a new start, or a payment or account type choice is turned into
 * an ECLTransactionIncorrectContinuation error on the same outcome-error path. Cancel goes to the
 * implementation first and then to the listener, and authorization is refused. Whether cancel is
 * possible depends only on the transaction details allowing a reversal.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLPaymentType;

import java.util.List;

class CardReaderEmvTransactionWaitingOnResponseState
        extends CardReaderTransactionInProgressState {

    @Override
    public void waitForReconnect(
            CardReader cardReader,
            final CardReaderStateMachine.DisconnectedStateListener listener) {
        // A disconnect is reported through the EMV-response variant, separate from the callback
        // the authorization-confirmed state uses.
        listener.disconnectAfterEmvResponse();
    }

    @Override
    public void failTransaction(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            ECCError error,
            StateMachineTransactionStateListener listener) {

        // The listener is told an outcome is being handled before either handler below runs,
        // whatever the error type.
        listener.handlingEmvTransactionOutcome();

        CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)transaction;

        // Only a commerce error with code ECLTransportCommunicationFailure takes the transport
        // handler. For example, ECLTransactionIncorrectContinuation, or any ECCError that is not
        // an ECLCommerceError, reaches handleEmvTransactionOutcomeError instead.
        if(error instanceof ECLCommerceError) {
            ECLCommerceError commerceError = (ECLCommerceError) error;
            if(commerceError.getCode() == ECLCommerceError.Codes.ECLTransportCommunicationFailure) {
                cardReader.getImpl().handleEmvTransactionTransportCommunicationError(
                        listener,
                        cardReaderTransaction,
                        error);
                // Returning here keeps the generic outcome-error handler from also running for the
                // same transport failure.
                return;
            }
            cardReader.getImpl().handleEmvTransactionOutcomeError(
                    listener,
                    cardReaderTransaction,
                    error);
        } else {
            cardReader.getImpl().handleEmvTransactionOutcomeError(
                    listener,
                    cardReaderTransaction,
                    error);
        }
    }

    @Override
    public void completeEmvTransaction(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            ECLEmvCardTransactionOutcome outcome,
            StateMachineTransactionStateListener listener) {

        // Same order as failTransaction: the listener is notified first, then the implementation
        // handles the outcome.
        listener.handlingEmvTransactionOutcome();

        CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)transaction;

        cardReader.getImpl().handleEmvTransactionOutcome(
                listener,
                cardReaderTransaction,
                outcome);
    }

    @Override
    public void completeCardTransaction(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            ECLCardTransactionOutcome outcome,
            StateMachineTransactionStateListener listener) {
        CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)transaction;

        // A non-EMV card outcome does not fit this state, so it is reported as an incorrect
        // continuation; unlike failTransaction, handlingEmvTransactionOutcome is not signalled
        // first.
        cardReader.getImpl().handleEmvTransactionOutcomeError(
                listener,
                cardReaderTransaction,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void startTransaction(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            StateMachineTransactionStateListener listener) {

        CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)transaction;

        // Starting again while the outcome is pending is rejected the same incorrect-continuation
        // way.
        cardReader.getImpl().handleEmvTransactionOutcomeError(
                listener,
                cardReaderTransaction,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void selectEmvApplication(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            ECLEmvApplication selectedEmvApplication,
            StateMachineTransactionStateListener listener) {

        CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)transaction;

        // EMV application selection is the one selection this state forwards; the payment type and
        // account type choices below are rejected.
        cardReader.getImpl().handleEmvApplicationSelection(
                listener,
                cardReaderTransaction,
                selectedEmvApplication);
    }

    @Override
    public void selectPaymentType(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            ECLPaymentType paymentType,
            StateMachineTransactionStateListener listener) {

        CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)transaction;

        // A payment type choice gets the same incorrect-continuation error as an account type
        // choice.
        cardReader.getImpl().handleEmvTransactionOutcomeError(
                listener,
                cardReaderTransaction,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void selectAccountType(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            ECLAccountType accountType,
            StateMachineTransactionStateListener listener) {

        CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)transaction;

        cardReader.getImpl().handleEmvTransactionOutcomeError(
                listener,
                cardReaderTransaction,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void loadTransactionSessionKeys(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            List<ECLSessionKey> sessionKeys,
            StateMachineTransactionStateListener listener) {

    }

    @Override
    public void notifyFailure(
            ECCError error,
            final CardReaderStateMachine.TransactionFailedListener listener) {
        // The error is not inspected; any failure reported in this state is answered with the
        // waiting-for-EMV-response signal.
        listener.waitingForEmvResponse();
    }

    @Override
    public void cancelTransaction(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            final StateMachineTransactionStateListener listener,
            final boolean shouldCancelOnReader,
            boolean shouldReverseIfApproved) {

        // The implementation cancel is issued before the listener is told, and both receive
        // shouldCancelOnReader; the last parameter is not passed on.
        cardReader.getImpl().cancelTransactionWaitingOnEmvOutcome(
                listener,
                (CardReaderTransaction)transaction,
                shouldCancelOnReader);
        listener.cancelWhileWaitingForEmvResponse(transaction, shouldCancelOnReader);
    }

    @Override
    public void finishTransaction(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            ECLTransactionOutcome outcome,
            final CardReaderStateMachine.TransactionCompletedListener listener) {
        listener.completed();
    }

    /* Disallowing */

    @Override
    public void authorizeTransaction(
            CardReader cardReader,
            final CardReaderStateMachine.TransactionAuthorizationListener listener,
            ECLCardReaderTransactionInterface transaction,
            ECLTransactionOutcome outcomeData) {
        // No authorization can be granted while the EMV outcome is still pending.
        listener.disallow();
    }

    @Override
    public boolean canCancelTransaction(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            boolean shouldCheckForMagstripe) {
        // Cancellation is possible only when the details allow a reversal, and
        // shouldCheckForMagstripe has no effect. The error-while-waiting subclass uses the same
        // flag to choose its reverse path.
        return transaction.getDetails().isReverseAllowed();
    }
}
