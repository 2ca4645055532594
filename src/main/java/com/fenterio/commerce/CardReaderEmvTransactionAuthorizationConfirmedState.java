/*
 * Handles card reader calls for a transaction whose EMV authorization has been confirmed, as one
 * state of the reader's transaction state machine. Only cancel reaches the reader implementation
 * through getImpl(). Finish, reconnect and prompt are answered straight to the listener. The
 * remaining transaction events are accepted and dropped, so they neither advance the transaction
 * nor notify their listener.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.ui.ECLUiFrameworkListener;

import java.util.List;

class CardReaderEmvTransactionAuthorizationConfirmedState
        extends CardReaderTransactionInProgressState {

    @Override
    public void cancelTransaction(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            final StateMachineTransactionStateListener listener,
            final boolean shouldCancelOnReader,
            boolean checkForMagstripe) {
        // Cancelling here takes the post-authorization cancel path. The transaction is cast to
        // CardReaderTransaction, so any other implementation of the interface throws
        // ClassCastException. The checkForMagstripe flag is what gets handed on as the third
        // argument.
        cardReader.getImpl().cancelTransactionAfterEmvAuthorization(
                listener,
                (CardReaderTransaction)transaction,
                checkForMagstripe);
    }

    @Override
    public void finishTransaction(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            ECLTransactionOutcome outcome,
            final CardReaderStateMachine.TransactionCompletedListener listener) {
        // Finishing needs no reader work in this state, so completion is reported at once and the
        // outcome is not inspected.
        listener.completed();
    }

    @Override
    public void waitForReconnect(
            CardReader cardReader,
            final CardReaderStateMachine.DisconnectedStateListener listener) {
        // A disconnect here is reported through the after-EMV-confirmation callback, which keeps
        // it apart from the one the waiting-on-response state reports.
        listener.disconnectAfterEmvConfirmation();
    }

    @Override
    public void promptTransaction(
            CardReader cardReader,
            StateMachineTransactionStateListener listener,
            ECLUiFrameworkListener uiListener,
            ECLCardReaderTransactionDetails details) {
        // A new prompt starts nothing; the listener is only told the transaction is still in
        // progress.
        listener.inProgress();
    }

    /* Ignored */

    @Override
    public void failTransaction(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            ECCError error,
            StateMachineTransactionStateListener listener) {

    }

    /**
     * Like every other method in this ignored group, a card outcome arriving now leaves both the
     * transaction and the listener untouched.
     */
    @Override
    public void completeCardTransaction(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            ECLCardTransactionOutcome outcome,
            StateMachineTransactionStateListener listener) {

    }

    @Override
    public void completeEmvTransaction(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            ECLEmvCardTransactionOutcome outcome,
            StateMachineTransactionStateListener listener) {

    }

    @Override
    public void startTransaction(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            StateMachineTransactionStateListener listener) {

    }

    @Override
    public void selectAccountType(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            ECLAccountType accountType,
            StateMachineTransactionStateListener listener) {

    }

    @Override
    public void selectEmvApplication(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            ECLEmvApplication selectedEmvApplication,
            StateMachineTransactionStateListener listener) {

    }

    @Override
    public void selectPaymentType(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            ECLPaymentType paymentType,
            StateMachineTransactionStateListener listener) {

    }

    @Override
    public void loadTransactionSessionKeys(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            List<ECLSessionKey> sessionKeys,
            StateMachineTransactionStateListener listener) {

    }
}
