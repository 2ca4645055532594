/*
 * Shared base of the reader state machine's transaction states. Connection and initialization
 * steps answer alreadyThere. Each transaction continuation either goes to a reader implementation
 * handler or, through rejectContinuation, becomes an error before card interaction. Subclasses
 * override only the continuation they expect. Finishing and authorizing are not blocked here.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLPaymentType;

import java.util.List;

/**
 * Base of the states in which a transaction runs on a connected, initialized reader. Reader-level
 * commands are refused with ECLTransactionInProgress. The transaction's own continuations are
 * passed to the reader implementation: an error as an error before card interaction, a cancel as a
 * cancel of the transaction waiting for its start on the reader, and every continuation the
 * subclass does not accept as ECLTransactionIncorrectContinuation.
 */
abstract class CardReaderTransactionInProgressState extends CardReaderBusyState {

    @Override
    protected ECCError stateError() {
        // refreshDeviceStatus below uses this code when the reader cannot report status
        // mid-transaction.
        return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress);
    }

    @Override
    public void runStateStep(CardReader cardReader, StateMachineStateListener listener) {
        // Connected and initialized already.
        listener.alreadyThere();
    }

    @Override
    public void initialize(CardReader cardReader, StateMachineStateListener listener) {
        // A repeated initialization reports alreadyThere, so the caller can go on without touching
        // the reader.
        listener.alreadyThere();
    }

    @Override
    public void reportListenerError(CardReader cardReader, ECLCardReaderListener listener, ECCError error) {
        // No-op.
    }

    @Override
    public void refreshDeviceStatus(CardReader cardReader, CardReaderStateMachine.DeviceStatusStateListener listener) {
        // Status is queried only when the reader can answer during a card read. started() comes
        // first, so the listener's sequence begins before refreshStatus reports through it.
        if (cardReader.supportsStatusDuringCardRead()) {
            listener.started();
            cardReader.getImpl().refreshStatus(listener);
        } else {
            // Otherwise the query fails at once with ECLTransactionInProgress, and the reader is
            // not contacted.
            listener.failed(stateError());
        }
    }

    @Override
    public void failTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECCError error,
            StateMachineTransactionStateListener listener) {
        // This is the default for states with no pending selection; the selection subclasses route
        // an app error to their own selection error handler. The cast requires a
        // CardReaderTransaction, and any other implementation throws ClassCastException.
        cardReader.getImpl().handleErrorBeforeInteraction(listener, (CardReaderTransaction) transaction, error);
    }

    @Override
    public void checkCardEligibility(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            ECLCardEligibilityInfo eligibilityInfo, StateMachineTransactionStateListener listener) {
        // Eligibility, completion, start, selection and key continuations all fall to
        // rejectContinuation unless a subclass overrides them. For example, selectAccountType
        // fails here, but CardReaderWaitingAccountTypeSelectionState passes it to
        // handleAccountTypeSelection.
        rejectContinuation(cardReader, transaction, listener);
    }

    @Override
    public void completeEmvTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            ECLEmvCardTransactionOutcome outcome, StateMachineTransactionStateListener listener) {
        rejectContinuation(cardReader, transaction, listener);
    }

    @Override
    public void completeCardTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            ECLCardTransactionOutcome outcome, StateMachineTransactionStateListener listener) {
        rejectContinuation(cardReader, transaction, listener);
    }

    @Override
    public void startTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            StateMachineTransactionStateListener listener) {
        rejectContinuation(cardReader, transaction, listener);
    }

    @Override
    public void selectEmvApplication(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            ECLEmvApplication emvApplication, StateMachineTransactionStateListener listener) {
        rejectContinuation(cardReader, transaction, listener);
    }

    @Override
    public void selectPaymentType(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            ECLPaymentType paymentType, StateMachineTransactionStateListener listener) {
        rejectContinuation(cardReader, transaction, listener);
    }

    @Override
    public void selectAccountType(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            ECLAccountType accountType, StateMachineTransactionStateListener listener) {
        rejectContinuation(cardReader, transaction, listener);
    }

    @Override
    public void loadTransactionSessionKeys(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            List<ECLSessionKey> sessionKeyList, StateMachineTransactionStateListener listener) {
        rejectContinuation(cardReader, transaction, listener);
    }

    /**
     * Cancel: only the first flag (cancel on the reader) reaches the reader.
     */
    @Override
    public void cancelTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            StateMachineTransactionStateListener listener, boolean cancelOnReader, boolean disconnect) {
        // The selection subclasses replace this with their own cancel path, so this call applies
        // only in the other transaction states.
        cardReader.getImpl().cancelTransactionWaitingForStartOnCardReader(listener, (CardReaderTransaction) transaction, cancelOnReader);
    }

    @Override
    public void finishTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            ECLTransactionOutcome outcome, CardReaderStateMachine.TransactionCompletedListener listener) {
        // Finishing is not refused in a transaction state: the listener is told completed at once,
        // and the reader is not called.
        listener.completed();
    }

    @Override
    public void authorizeTransaction(CardReader cardReader, CardReaderStateMachine.TransactionAuthorizationListener listener,
            ECLCardReaderTransactionInterface transaction, ECLTransactionOutcome outcome) {
        // Authorization is allowed here whatever the outcome.
        listener.allow();
    }

    private void rejectContinuation(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            StateMachineTransactionStateListener listener) {
        // The error goes through the same handler failTransaction uses, so a wrong continuation
        // ends the transaction as an error before card interaction, with
        // ECLTransactionIncorrectContinuation.
        cardReader.getImpl().handleErrorBeforeInteraction(listener, (CardReaderTransaction) transaction,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }
}
