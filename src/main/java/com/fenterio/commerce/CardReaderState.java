/*
 * Gives every reader state a default answer to each command, delivered through the listener passed
 * in. Transaction commands such as start, select, complete, fail, cancel and session-key loading
 * fail with a freshly built ECLTransactionNoneInProgress error. Device and customer commands fail
 * with stateError(), the one abstract method, so each subclass picks the error for everything it
 * does not override. The only defaults that don't reject are pairing on a capable reader,
 * canCancelTransaction, isBusy, and the listener callbacks of notifyFailure, finishTransaction and
 * authorizeTransaction.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.commerce.datatype.ECLVolumeLevel;
import com.fenterio.commerce.ui.ECLUiFrameworkListener;

import java.util.EnumSet;
import java.util.List;

/**
 * A subclass overrides only the commands its state accepts and inherits the rest, so changing a
 * default here changes the answer of every state that keeps it, as
 * CardReaderOnDemandOperationInProgressState does for many commands.
 */
abstract class CardReaderState implements CardReaderStateCommands {

    /**
     * Reject the request indicating there was no transaction in progress.
     *
     * @param cardReader The reader.
     * @param transactionInterface The transaction (ignored).
     * @param failures The final error (ignored).
     * @param listener Listener to synchronously complete calling <code>listener.failed()</code>.
     */
    @Override
    public void failTransaction(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transactionInterface,
            ECCError failures,
            StateMachineTransactionStateListener listener) {
        // A new error object is built on every call, so no two listeners share an instance; the
        // same holds for each ECLTransactionNoneInProgress rejection below.
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    /**
     * {@inheritDoc} Reject the request indicating there was no transaction in progress.
     */
    @Override
    public void checkCardEligibility(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transactionInterface,
            ECLCardEligibilityInfo eligibilityInfo,
            StateMachineTransactionStateListener listener) {
        // Eligibility checks share the no-transaction error with the other transaction commands
        // rather than using stateError().
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    /**
     * {@inheritDoc} Reject the request with the error of this state.
     */
    @Override
    public void promptTransaction(
            CardReader cardReader,
            StateMachineTransactionStateListener listener,
            ECLUiFrameworkListener uiFrameworkListener,
            ECLCardReaderTransactionDetails details) {

        // Unlike the other transaction commands, prompting uses the state's own error, so a
        // subclass's stateError() decides this answer too.
        listener.failed(stateError());
    }

    /**
     * Reject the request indicating there was no transaction in progress.
     *
     * @param cardReader The reader.
     * @param transactionInterface The transaction (ignored).
     * @param transactionOutcome The outcome of the transaction.
     * @param listener Listener to synchronously complete calling <code>listener.failed()</code>.
     */
    @Override
    public void completeEmvTransaction(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transactionInterface,
            ECLEmvCardTransactionOutcome transactionOutcome,
            StateMachineTransactionStateListener listener) {
        // An EMV outcome is refused without being read, the same as the plain card outcome below.
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    /**
     * Reject the request indicating there was no transaction in progress.
     *
     * @param cardReader The reader.
     * @param transactionInterface The transaction (ignored).
     * @param transactionOutcome The outcome of the transaction.
     * @param listener Listener to synchronously complete calling <code>listener.failed()</code>.
     */
    @Override
    public void completeCardTransaction(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transactionInterface,
            ECLCardTransactionOutcome transactionOutcome,
            StateMachineTransactionStateListener listener) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    /**
     * {@inheritDoc} Reject the request indicating there was no transaction in progress.
     */
    @Override
    public void startTransaction(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transactionInterface,
            StateMachineTransactionStateListener listener) {
        // The transaction argument is not looked at, so even a null one gets the same rejection.
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    /**
     * {@inheritDoc} Reject the request indicating there was no transaction in progress.
     */
    @Override
    public void selectEmvApplication(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transactionInterface,
            ECLEmvApplication emvApplication,
            StateMachineTransactionStateListener listener) {
        // The chosen application, payment type and account type are never read by these defaults,
        // so a null choice is refused the same as any other.
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    /**
     * {@inheritDoc} Reject the request indicating there was no transaction in progress.
     */
    @Override
    public void selectPaymentType(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transactionInterface,
            ECLPaymentType paymentType,
            StateMachineTransactionStateListener listener) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    /**
     * {@inheritDoc} Reject the request indicating there was no transaction in progress.
     */
    @Override
    public void selectAccountType(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transactionInterface,
            ECLAccountType accountType,
            StateMachineTransactionStateListener listener) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    /**
     * {@inheritDoc} Always allowed.
     */
    @Override
    public boolean canCancelTransaction(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transactionInterface,
            boolean managedRevocationAvailable) {
        // Answers true whatever the arguments, so this check never blocks a cancel; in a state
        // that also keeps the default cancelTransaction, the cancel itself still fails with the
        // no-transaction error.
        return true;
    }

    /**
     * {@inheritDoc} Reject the request indicating there was no transaction in progress.
     */
    @Override
    public void cancelTransaction(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transactionInterface,
            StateMachineTransactionStateListener listener,
            boolean revocationPending,
            boolean managedRevocationAvailable) {
        // Neither revocation flag is read; the request fails whatever they hold.
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    /**
     * {@inheritDoc} Report the failure without any processing.
     */
    @Override
    public void notifyFailure(
            ECCError error,
            CardReaderStateMachine.TransactionFailedListener listener) {
        // The error is neither read nor stored; only the listener's failed() is called.
        listener.failed();
    }

    /**
     * {@inheritDoc} Report that there is nothing to complete.
     */
    @Override
    public void finishTransaction(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transactionInterface,
            ECLTransactionOutcome outcome,
            CardReaderStateMachine.TransactionCompletedListener listener) {
        // Neither the outcome nor the reader is used.
        listener.nothingToComplete();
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
        // Answers ignore(), where the mag-stripe waiting state and the on-demand operation state
        // answer allow().
        listener.ignore();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadTransactionSessionKeys(
            CardReader cardReader,
            ECLCardReaderTransactionInterface transactionInterface,
            List<ECLSessionKey> sessionKeyList,
            StateMachineTransactionStateListener listener) {
        // Transaction-scoped keys get the no-transaction code, while loadSessionKeys, which takes
        // no transaction, uses stateError().
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void retrieveCardDataByEntry(
            CardReader cardReader,
            CardReaderStateMachine.RetrieveCardDataStateListener listener,
            EnumSet<ECLCardEntryType> cardEntryTypeAsSet) {

        // The requested entry types are not read, so an empty or null set does not change the
        // result.
        listener.failed(stateError());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void retrieveCardData(
            CardReader cardReader,
            CardReaderStateMachine.RetrieveCardDataStateListener listener) {

        // Same rejection as the entry-type variant, through the state's error.
        listener.failed(stateError());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void retrievePin(
            CardReader cardReader,
            CardReaderStateMachine.RetrievePinStateListener listener,
            ECLMagStripeCardData cardData) {
        // The mag-stripe card data is not read, so a null argument is rejected the same way.
        listener.failed(stateError());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void retrieveSignature(
            CardReader cardReader,
            CardReaderStateMachine.RetrieveSignatureStateListener listener) {

        listener.failed(stateError());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void retrieveUserInput(
            CardReader cardReader,
            CardReaderStateMachine.RetrieveUserInputStateListener listener,
            ECLCardReaderUserInputType userInputType) {

        listener.failed(stateError());
    }

    /**
     * Configuration is a device command, so it fails with the state's own error like the others
     * below.
     */
    @Override
    public void applyConfiguration(
            CardReader cardReader,
            StateMachineStateListener listener,
            ECLCardReaderConfiguration configuration) {

        listener.failed(stateError());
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

        // Neither the amount nor isAmountCorrect is read, so confirming and denying are refused
        // alike.
        listener.failed(stateError());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void calculateMacValue(
            CardReader cardReader,
            ECLMacValueData.MacType macType,
            ECCSensitiveDataInterface data,
            boolean useDukpt,
            CardReaderStateMachine.CalculateMacValueStateListener listener) {

        // The data and the DUKPT flag are not read, so nothing in the sensitive data object is
        // touched when the request is refused.
        listener.failed(stateError());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validateMacValue(
            CardReader cardReader,
            ECLMacValueData.MacType macType,
            ECCSensitiveDataInterface data,
            boolean useDukpt,
            ECCSensitiveDataInterface initializationValueData,
            CardReaderStateMachine.ValidateMacValueStateListener listener) {

        // Validation mirrors calculateMacValue: no input, the initialization value included, is
        // read before rejecting.
        listener.failed(stateError());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadSessionKeys(
            CardReader cardReader,
            List<ECLSessionKey> keys,
            CardReaderStateMachine.LoadSessionKeysStateListener listener) {
        listener.failed(stateError());
    }

    /**
     * {@inheritDoc} Reject the request with the error of this state.
     */
    @Override
    public void showForm(
            CardReader cardReader,
            StateMachineStateListener listener,
            ECLCardReaderInterface.Form form) {
        // Forms are refused by default; a state that can show them, such as the on-demand
        // operation state, overrides this and forwards to the reader.
        listener.failed(stateError());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateKeys(
            CardReader cardReader,
            CardReaderStateMachine.UpdateKeysStateListener listener,
            List<ECLPublicKeyData> keyList,
            String tmsId) {
        // The key list and TMS identifier are not read, so an empty list or null identifier gets
        // the same rejection.
        listener.failed(stateError());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refreshDeviceStatus(
            CardReader cardReader,
            CardReaderStateMachine.DeviceStatusStateListener listener) {

        listener.failed(stateError());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset(
            CardReader cardReader,
            StateMachineStateListener listener) {

        // Reset and reboot are refused by default; states that allow them, such as the on-demand
        // operation state, override with started-then-delegate.
        listener.failed(stateError());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reboot(
            CardReader cardReader,
            StateMachineStateListener listener) {

        listener.failed(stateError());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void pair(
            CardReader cardReader,
            StateMachineStateListener listener) {

        // Pairing is the one device command with a working default. If the reader's implementation
        // reports it can pair, it is asked to pair with the same listener and no started() call
        // first; only an incapable reader gets stateError().
        if (!cardReader.getImpl().isCapableOfPairing()) {
            listener.failed(stateError());
        } else {
            cardReader.getImpl().pair(listener);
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

        // The time value is not read; setTimeZone and setTimeWithOffset below reject the same way,
        // and minOffset is never range-checked.
        listener.failed(stateError());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTimeZone(
            CardReader cardReader,
            ECLTimeZone timeZone,
            StateMachineStateListener listener) {

        listener.failed(stateError());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTimeWithOffset(
            CardReader cardReader,
            ECLTime time,
            int minOffset,
            StateMachineStateListener listener) {

        listener.failed(stateError());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setVolume(
            CardReader cardReader,
            ECLVolumeLevel volumeLevel,
            StateMachineStateListener listener) {
        // The volume level is not read before rejecting.
        listener.failed(stateError());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setShutdownTimeout(
            CardReader cardReader,
            int shutdownTimeout,
            StateMachineStateListener listener) {
        // shutdownTimeout is not read, so zero or negative values get the same rejection.
        listener.failed(stateError());
    }

    /**
     * Defaults to not busy; the on-demand operation state keeps this default even while its
     * operation runs.
     */
    @Override
    public boolean isBusy() {
        return false;
    }

    /**
     * The list of configuration types is not read, so an empty list is rejected like any other.
     */
    @Override
    public void loadFenterioConfiguration(
            CardReader cardReader,
            List<ECLFenterioConfigurationType> types,
            StateMachineStateListener listener) {
        listener.failed(stateError());
    }

    /**
     * Return the error used to reject requests that this state does not allow.
     *
     * @return Error of this state.
     */
    protected abstract ECCError stateError();
}
