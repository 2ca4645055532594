/*
 * Represents the idle state of the reader state machine: commands from CardReader go to the
 * implementation from getImpl(), and whatever the implementation reports reaches the caller's
 * listener unchanged, such as an immediate failed with ECLCardReaderUnsupportedFeature from
 * CardReaderImplInterfaceDefaultImplementation. Stepping and initializing answer alreadyThere
 * because the reader is at this state already, while disconnect, update and the device and
 * transaction commands start work. Several commands map to implementation methods with other
 * names, such as setTime to setDailyRebootTime and loadFenterioConfiguration to
 * clearFenterioConfiguration.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.commerce.datatype.ECLVolumeLevel;
import com.fenterio.commerce.ui.ECLUiFrameworkListener;

import java.util.EnumSet;
import java.util.List;

/**
 * The reader is connected, initialized and idle. Every command is allowed here: each one signals
 * started and is then carried out by the reader implementation, which completes the listener.
 */
class CardReaderInitializedState extends CardReaderState {

    @Override
    protected ECCError stateError() {
        // Unsupported feature is this state's error, unlike CardReaderDisconnectingState, whose
        // error names its state.
        return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature);
    }

    @Override
    public void runStateStep(CardReader cardReader, StateMachineStateListener listener) {
        // The answer is alreadyThere rather than started because no step is run: the state machine
        // is already at its target.
        listener.alreadyThere();
    }

    @Override
    public void waitForReconnect(CardReader cardReader, CardReaderStateMachine.DisconnectedStateListener listener) {
        // Although an idle reader counts as connected, a wait for reconnect answers disconnected
        // at once, as the busy and disconnecting states also do.
        listener.disconnected();
    }

    @Override
    public void initialize(CardReader cardReader, StateMachineStateListener listener) {
        listener.alreadyThere();
    }

    @Override
    public void disconnect(CardReader cardReader, StateMachineStateListener listener) {
        listener.started();
        // started is sent before the implementation runs, so a listener that is completed during
        // the call, as with the default failures, still sees started first.
        cardReader.getImpl().disconnect(listener);
    }

    @Override
    public void applyUpdate(CardReader cardReader, CardReaderStateMachine.UpdateListener listener, boolean forceSoftwareUpdate) {
        listener.started();
        // The forceSoftwareUpdate flag reaches the implementation's update unchanged.
        cardReader.getImpl().update(listener, forceSoftwareUpdate);
    }

    @Override
    public void registerListener(CardReader cardReader, ECLCardReaderListener listener) {
        // A newly registered listener is told at once that the update succeeded, whereas
        // CardReaderBusyState registers silently and lets the running operation report.
        listener.cardReaderUpdateSucceeded(cardReader);
    }

    @Override
    public void reportListenerError(CardReader cardReader, ECLCardReaderListener listener, ECCError error) {
        // Errors reach a listener as update errors here. CardReaderConnectionListener counts only
        // those that hold a disconnect error, while CardReaderDisconnectingState reports errors as
        // connection errors instead.
        listener.cardReaderUpdateError(cardReader, error);
    }

    @Override
    public void promptTransaction(CardReader cardReader, StateMachineTransactionStateListener listener,
            ECLUiFrameworkListener uiFrameworkListener, ECLCardReaderTransactionDetails details) {
        listener.started();
        // The implementation receives the CardReader itself along with both listeners and the
        // transaction details.
        cardReader.getImpl().startTransaction(cardReader, listener, uiFrameworkListener, details);
    }

    @Override
    public void retrieveCardDataByEntry(CardReader cardReader, CardReaderStateMachine.RetrieveCardDataStateListener listener,
            EnumSet<ECLCardEntryType> cardEntryTypeAsSet) {
        listener.started();
        // Only the entry types in the given set are passed on, and an empty set is passed as it
        // is.
        cardReader.getImpl().retrieveCardData(listener, cardEntryTypeAsSet);
    }

    @Override
    public void retrieveCardData(CardReader cardReader, CardReaderStateMachine.RetrieveCardDataStateListener listener) {
        listener.started();
        // With no set given, every ECLCardEntryType is allowed, using a set built fresh by
        // EnumSet.allOf.
        cardReader.getImpl().retrieveCardData(listener, EnumSet.allOf(ECLCardEntryType.class));
    }

    @Override
    public void retrievePin(CardReader cardReader, CardReaderStateMachine.RetrievePinStateListener listener,
            ECLMagStripeCardData cardData) {
        listener.started();
        cardReader.getImpl().retrievePin(listener, cardData);
    }

    @Override
    public void retrieveSignature(CardReader cardReader, CardReaderStateMachine.RetrieveSignatureStateListener listener) {
        listener.started();
        cardReader.getImpl().retrieveSignature(listener);
    }

    @Override
    public void retrieveUserInput(CardReader cardReader, CardReaderStateMachine.RetrieveUserInputStateListener listener,
            ECLCardReaderUserInputType userInputType) {
        listener.started();
        cardReader.getImpl().retrieveUserInput(listener, userInputType);
    }

    @Override
    public void applyConfiguration(CardReader cardReader, StateMachineStateListener listener,
            ECLCardReaderConfiguration configuration) {
        listener.started();
        cardReader.getImpl().configureCardReader(listener, configuration);
    }

    @Override
    public void confirmAmount(CardReader cardReader, CardReaderStateMachine.ConfirmAmountStateListener listener,
            ECLMoney amount, ECLTransactionType transactionType, boolean isAmountCorrect) {
        listener.started();
        // isAmountCorrect is handed over as the implementation's reentered flag.
        cardReader.getImpl().confirmAmount(listener, amount, transactionType, isAmountCorrect);
    }

    @Override
    public void calculateMacValue(CardReader cardReader, ECLMacValueData.MacType macType, ECCSensitiveDataInterface data,
            boolean useDukpt, CardReaderStateMachine.CalculateMacValueStateListener listener) {
        listener.started();
        // useDukpt becomes the implementation's attemptReaderFix argument, which the default
        // implementation ignores as it fails regardless.
        cardReader.getImpl().calculateMacValue(macType, data, useDukpt, listener);
    }

    @Override
    public void validateMacValue(CardReader cardReader, ECLMacValueData.MacType macType, ECCSensitiveDataInterface data,
            boolean useDukpt, ECCSensitiveDataInterface macValue, CardReaderStateMachine.ValidateMacValueStateListener listener) {
        listener.started();
        cardReader.getImpl().validateMacValue(macType, data, useDukpt, macValue, listener);
    }

    @Override
    public void loadSessionKeys(CardReader cardReader, List<ECLSessionKey> keys,
            CardReaderStateMachine.LoadSessionKeysStateListener listener) {
        listener.started();
        cardReader.getImpl().loadSessionKeys(keys, listener);
    }

    @Override
    public void showForm(CardReader cardReader, StateMachineStateListener listener, ECLCardReaderInterface.Form form) {
        listener.started();
        cardReader.getImpl().showForm(listener, form);
    }

    @Override
    public void updateKeys(CardReader cardReader, CardReaderStateMachine.UpdateKeysStateListener listener,
            List<ECLPublicKeyData> keyList, String keySetName) {
        listener.started();
        cardReader.getImpl().updateKeys(listener, keyList, keySetName);
    }

    @Override
    public void refreshDeviceStatus(CardReader cardReader, CardReaderStateMachine.DeviceStatusStateListener listener) {
        listener.started();
        cardReader.getImpl().refreshStatus(listener);
    }

    @Override
    public void reset(CardReader cardReader, StateMachineStateListener listener) {
        listener.started();
        cardReader.getImpl().reset(listener);
    }

    @Override
    public void reboot(CardReader cardReader, StateMachineStateListener listener) {
        listener.started();
        cardReader.getImpl().reboot(listener);
    }

    @Override
    public void setTime(CardReader cardReader, ECLTime time, StateMachineStateListener listener) {
        listener.started();
        // The given time is stored as the daily reboot time, not as a clock setting.
        cardReader.getImpl().setDailyRebootTime(time, listener);
    }

    @Override
    public void setTimeWithOffset(CardReader cardReader, ECLTime time, int delayMinutes, StateMachineStateListener listener) {
        listener.started();
        // The time and the delay in minutes become the TMS update check window on the
        // implementation.
        cardReader.getImpl().setTmsUpdateCheckTimeWindow(time, delayMinutes, listener);
    }

    @Override
    public void setTimeZone(CardReader cardReader, ECLTimeZone timeZone, StateMachineStateListener listener) {
        listener.started();
        cardReader.getImpl().updateTimeZone(timeZone, listener);
    }

    @Override
    public void setVolume(CardReader cardReader, ECLVolumeLevel volumeLevel, StateMachineStateListener listener) {
        listener.started();
        cardReader.getImpl().updateVolume(volumeLevel, listener);
    }

    @Override
    public void setShutdownTimeout(CardReader cardReader, int shutdownTimeout, StateMachineStateListener listener) {
        listener.started();
        cardReader.getImpl().setShutdownTimeout(shutdownTimeout, listener);
    }

    @Override
    public void loadFenterioConfiguration(CardReader cardReader, List<ECLFenterioConfigurationType> types,
            StateMachineStateListener listener) {
        listener.started();
        // The list of types is passed through as given to the implementation's clear call.
        cardReader.getImpl().clearFenterioConfiguration(types, listener);
    }

    @Override
    public boolean isConnected() {
        // The state counts as connected, like CardReaderBusyState and unlike the disconnect
        // states, which answer false.
        return true;
    }
}
