/*
 * Answers each request through the listener passed in and keeps no state of its own. Forwarded
 * operations call started() first and then pass the same listener to cardReader.getImpl(), which
 * completes it. Rejections use two shared errors: the overrides here use the operation-in-progress
 * code, while anything left to CardReaderState fails through stateError() with the
 * transaction-in-progress code. So setTime fails with ECLCardReaderOperationInProgress, but
 * setTimeZone and setVolume fail with ECLTransactionInProgress.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.commerce.ui.ECLUiFrameworkListener;

import java.util.EnumSet;

/**
 * State held while an on-demand operation runs on a connected reader. Requests that need the card
 * or the customer fail with operationInProgressError. Disconnect, reset, reboot, forms and, where
 * supported, status refresh are still forwarded to the reader.
 */
class CardReaderOnDemandOperationInProgressState extends CardReaderState {

    /**
     * Created once and handed to every listener that receives it, instead of a new error per call
     * as the base class does; it is the answer of stateError() and of applyUpdate.
     */
    private static final ECLCommerceError transactionInProgressError =
            new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress);

    /**
     * Shared error for the requests this class overrides to reject: prompts, card, PIN, signature
     * and user input, configuration, amount confirmation, setTime, and refreshDeviceStatus on
     * readers without status during a card read.
     */
    private static final ECLCommerceError operationInProgressError =
            new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderOperationInProgress);

    /**
     * {@inheritDoc}
     */
    @Override
    protected ECCError stateError() {
        // The base class's defaults call this, so every request not overridden here, such as
        // calculateMacValue, updateKeys, setVolume or pair on a reader that cannot pair, is
        // rejected with the transaction-in-progress code.
        return transactionInProgressError;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void runStateStep(
            CardReader cardReader,
            StateMachineStateListener listener) {
        // The reader is already in this state, so no step runs and the listener is told so at
        // once.
        listener.alreadyThere();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void waitForReconnect(
            CardReader cardReader,
            CardReaderStateMachine.DisconnectedStateListener listener) {
        listener.disconnected();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(
            CardReader cardReader,
            StateMachineStateListener listener) {
        // Already connected - no-op.
        listener.alreadyThere();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void disconnect(
            CardReader cardReader,
            StateMachineStateListener listener) {
        // started() is called before the reader is asked, so the listener sees it before any
        // result the reader reports, even one reported synchronously.
        listener.started();
        cardReader.getImpl().disconnect(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void applyUpdate(
            CardReader cardReader,
            CardReaderStateMachine.UpdateListener listener,
            boolean mandatory) {
        // Updates are refused with the transaction-in-progress code rather than the operation code
        // the other overrides use.
        listener.failed(transactionInProgressError);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void promptTransaction(
            CardReader cardReader,
            StateMachineTransactionStateListener listener,
            ECLUiFrameworkListener uiFrameworkListener,
            ECLCardReaderTransactionDetails details) {

        // Overrides the base class only to change the error, since the base would fail with
        // stateError(), which here is the transaction code.
        listener.failed(operationInProgressError);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void finishTransaction(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transactionInterface,
            ECLTransactionOutcome outcome,
            CardReaderStateMachine.TransactionCompletedListener listener) {
        // Reports completion instead of the base class's nothingToComplete, without using the
        // reader or the outcome.
        listener.completed();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showForm(
            CardReader cardReader,
            StateMachineStateListener listener,
            ECLCardReaderInterface.Form form) {
        // Forms stay allowed during the operation; as with disconnect, started() comes first and
        // the reader's showForm completes the listener.
        listener.started();
        cardReader.getImpl().showForm(listener, form);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void retrieveCardDataByEntry(
            CardReader cardReader,
            CardReaderStateMachine.RetrieveCardDataStateListener listener,
            EnumSet<ECLCardEntryType> cardEntryTypeAsSet) {

        listener.failed(operationInProgressError);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void retrieveCardData(
            CardReader cardReader,
            CardReaderStateMachine.RetrieveCardDataStateListener listener) {

        listener.failed(operationInProgressError);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void retrievePin(
            CardReader cardReader,
            CardReaderStateMachine.RetrievePinStateListener listener,
            ECLMagStripeCardData magStripeCardData) {

        listener.failed(operationInProgressError);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void retrieveSignature(
            CardReader cardReader,
            CardReaderStateMachine.RetrieveSignatureStateListener listener) {

        listener.failed(operationInProgressError);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void retrieveUserInput(
            CardReader cardReader,
            CardReaderStateMachine.RetrieveUserInputStateListener listener,
            ECLCardReaderUserInputType userInputType) {

        listener.failed(operationInProgressError);
    }

    @Override
    public void applyConfiguration(
            CardReader cardReader,
            StateMachineStateListener listener,
            ECLCardReaderConfiguration configuration) {

        listener.failed(operationInProgressError);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void confirmAmount(
            CardReader cardReader,
            CardReaderStateMachine.ConfirmAmountStateListener listener,
            ECLMoney amount,
            ECLTransactionType transactionType,
            boolean isAmountCorrect) {

        listener.failed(operationInProgressError);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset(CardReader cardReader, StateMachineStateListener listener) {
        listener.started();
        cardReader.getImpl().reset(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reboot(CardReader cardReader, StateMachineStateListener listener) {
        listener.started();
        cardReader.getImpl().reboot(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void authorizeTransaction(
            CardReader cardReader,
            CardReaderStateMachine.TransactionAuthorizationListener listener,
            ECLCardReaderTransactionInterface transactionInterface,
            ECLTransactionOutcome outcome) {
        // Allows authorization outright, where the base class would answer ignore().
        listener.allow();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refreshDeviceStatus(
            CardReader cardReader,
            CardReaderStateMachine.DeviceStatusStateListener listener) {

        // The outcome depends on the reader. One that supports status during a card read gets the
        // refresh forwarded, started-then-delegate; any other fails with the operation error.
        if (cardReader.supportsStatusDuringCardRead()) {
            listener.started();
            cardReader.getImpl().refreshStatus(listener);
        } else {
            listener.failed(operationInProgressError);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTime(
            CardReader cardReader,
            ECLTime time,
            StateMachineStateListener listener) {
        // Only setTime is overridden; setTimeZone and setTimeWithOffset keep the base behaviour
        // and fail with the transaction code.
        listener.failed(operationInProgressError);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerListener(
            CardReader cardReader,
            ECLCardReaderListener listener) {
        // No-op.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reportListenerError(
            CardReader cardReader,
            ECLCardReaderListener listener,
            ECCError error) {
        // No-op.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isConnected() {
        return true;
    }

}
