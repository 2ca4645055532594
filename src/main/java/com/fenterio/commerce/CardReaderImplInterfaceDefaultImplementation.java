/*
 * Provides abstract defaults for CardReaderImplInterface, which concrete reader implementations
 * override for whatever they support. Each listener-based command calls failed on its listener
 * once, mostly with ECLCardReaderUnsupportedFeature; pairing fails with
 * ECLDevicePairingNotSupported and forms with ECLCardReaderFormTypeNotSupported. Transaction-step
 * handlers go through endTransaction, which reports transactionFailed and then completed, so the
 * state machine sees the transaction end. Getters return null, false or an empty map, and setters
 * do nothing.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLConnectionParameter;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.commerce.datatype.ECLVolumeLevel;

import nornelin.content.Activity;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Base of the reader implementations. It answers for the features a reader does not have: an
 * operation it cannot carry out fails its listener with ECLCardReaderUnsupportedFeature, an error
 * reported during a selection or before card interaction ends the transaction with that error,
 * settings it does not keep are ignored, and queries answer "none".
 */
abstract class CardReaderImplInterfaceDefaultImplementation implements CardReaderImplInterface {

    /**
     * Builds a fresh error on each call, so no error instance is shared between listeners.
     */
    protected static ECLCommerceError unsupportedFeature() {
        return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature);
    }

    /**
     * The failure is reported before completed; both calls are needed so the listener learns the
     * error and also that the transaction is finished.
     */
    private static void endTransaction(StateMachineTransactionStateListener listener, CardReaderTransaction transaction, ECCError error) {
        listener.transactionFailed(transaction, error);
        listener.completed();
    }

    @Override
    public String getSslCertificateMarker() {
        return null;
    }

    @Override
    public void reset(StateMachineStateListener listener) {
        // Reset fails at once, and nothing is sent to a device.
        listener.failed(unsupportedFeature());
    }

    @Override
    public void refreshStatus(CardReaderStateMachine.DeviceStatusStateListener listener) {
        listener.failed(unsupportedFeature());
    }

    @Override
    public boolean indicatesCannotConnect(ECCError error) {
        // Returning false means no error is ever treated as a sign that the reader cannot connect.
        return false;
    }

    @Override
    public void readerInitialized() {
    }

    @Override
    public void calculateMacValue(ECLMacValueData.MacType macType, ECCSensitiveDataInterface macData, boolean attemptReaderFix,
            CardReaderStateMachine.CalculateMacValueStateListener listener) {
        // MAC calculation and validation fail whatever the MAC type or data, and the
        // attemptReaderFix flag is not consulted.
        listener.failed(unsupportedFeature());
    }

    @Override
    public void validateMacValue(ECLMacValueData.MacType macType, ECCSensitiveDataInterface macData, boolean attemptReaderFix,
            ECCSensitiveDataInterface macValue, CardReaderStateMachine.ValidateMacValueStateListener listener) {
        listener.failed(unsupportedFeature());
    }

    @Override
    public void loadSessionKeys(List<ECLSessionKey> sessionKeys, CardReaderStateMachine.LoadSessionKeysStateListener listener) {
        // Session keys are not loaded, and clearSessionKeys likewise does nothing.
        listener.failed(unsupportedFeature());
    }

    @Override
    public void clearFenterioConfiguration(List<ECLFenterioConfigurationType> configTypes, StateMachineStateListener listener) {
        listener.failed(unsupportedFeature());
    }

    @Override
    public void configureCardReader(StateMachineStateListener listener, ECLCardReaderConfiguration configuration) {
        listener.failed(unsupportedFeature());
    }

    @Override
    public Map<ECLFenterioConfigurationType, String> readConfiguration(EnumSet<ECLFenterioConfigurationType> configuration) {
        // Returns an empty EnumMap for any requested set, so callers get no values rather than
        // null.
        return new EnumMap<>(ECLFenterioConfigurationType.class);
    }

    @Override
    public void setIsProduction(boolean isProduction) {
    }

    @Override
    public void pair(StateMachineStateListener listener) {
        // Pairing has its own code here rather than the general unsupported-feature error.
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLDevicePairingNotSupported));
    }

    @Override
    public void connectWithUpdatedKeystoreInfo(Map<ECLConnectionParameter, String> updatedConnectionValues) {
    }

    @Override
    public boolean isCapableOfPairing() {
        // This agrees with pair(), which fails by default.
        return false;
    }

    @Override
    public void deviceWillBeReleased() {
    }

    @Override
    public boolean canUpdateWhileDisconnected() {
        return false;
    }

    @Override
    public void setSignatureVerification(boolean shouldVerify) {
    }

    @Override
    public void setPinEntryActivity(Activity activity) {
    }

    @Override
    public void updateVolume(ECLVolumeLevel volumeLevel, StateMachineStateListener listener) {
        listener.failed(unsupportedFeature());
    }

    @Override
    public void updateTimeZone(ECLTimeZone timeZone, StateMachineStateListener listener) {
        listener.failed(unsupportedFeature());
    }

    @Override
    public void setDailyRebootTime(ECLTime time, StateMachineStateListener listener) {
        listener.failed(unsupportedFeature());
    }

    @Override
    public void reboot(StateMachineStateListener listener) {
        listener.failed(unsupportedFeature());
    }

    /**
     * A null serial number means CardReaderConnectionListener, which forwards a serial only when
     * it is non-null and non-empty, forwards nothing.
     */
    @Override
    public String getSerialNumber() {
        return null;
    }

    @Override
    public boolean supportStatusDuringCardRead() {
        // A false answer means no status is offered while a card is being read.
        return false;
    }

    @Override
    public ECLTime getDailyRebootTime() {
        return null;
    }

    @Override
    public ECLVolumeLevel getVolume() {
        // The daily reboot time and volume getters answer null, meaning no value is known.
        return null;
    }

    @Override
    public void clearSessionKeys() {
    }

    @Override
    public void handleCardEligibilityLookupOutcome(StateMachineTransactionStateListener listener, CardReaderTransaction transaction,
            ECLCardEligibilityInfo cardEligibilityInfo) {
        // Card eligibility, manual entry and account type handling end the transaction with the
        // unsupported-feature error instead of leaving it waiting.
        endTransaction(listener, transaction, unsupportedFeature());
    }

    @Override
    public void handleManualCardDataEntered(StateMachineTransactionStateListener listener, CardReaderTransaction transaction) {
        endTransaction(listener, transaction, unsupportedFeature());
    }

    @Override
    public void handleAccountTypeSelection(StateMachineTransactionStateListener listener, CardReaderTransaction transaction,
            ECLAccountType selectedAccountType) {
        endTransaction(listener, transaction, unsupportedFeature());
    }

    @Override
    public void handlePaymentTypeSelectionError(StateMachineTransactionStateListener listener, CardReaderTransaction transaction,
            ECCError error) {
        // The caller's error passes through unchanged, so the transaction ends with the cause of
        // the selection failure rather than an unsupported-feature error.
        endTransaction(listener, transaction, error);
    }

    @Override
    public void confirmAmount(CardReaderStateMachine.ConfirmAmountStateListener listener, ECLMoney amount,
            ECLTransactionType transactionType, boolean reentered) {
        listener.failed(unsupportedFeature());
    }

    @Override
    public void retrieveUserInput(CardReaderStateMachine.RetrieveUserInputStateListener listener, ECLCardReaderUserInputType inputType) {
        listener.failed(unsupportedFeature());
    }

    @Override
    public void retrievePin(CardReaderStateMachine.RetrievePinStateListener listener, ECLMagStripeCardData cardData) {
        listener.failed(unsupportedFeature());
    }

    @Override
    public void setTmsUpdateCheckTimeWindow(ECLTime timeToCheckForTmsUpdates, int timeWindowInMinutes, StateMachineStateListener listener) {
        // The time window is not checked, so any values fail the same way.
        listener.failed(unsupportedFeature());
    }

    @Override
    public void showForm(StateMachineStateListener listener, ECLCardReaderInterface.Form form) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderFormTypeNotSupported));
    }

    @Override
    public void currentLanguageNotNeededAnymore() {
    }

    @Override
    public ECLLanguageInformation setCurrentLanguage(ECLLanguageInformation fromLanguage) {
        // Returns the language it is given, as if the switch took effect; with no language to
        // restore, resetCurrentLanguage answers null.
        return fromLanguage;
    }

    @Override
    public ECLLanguageInformation resetCurrentLanguage() {
        return null;
    }

    @Override
    public void setShutdownTimeout(int shutdownTimeout, StateMachineStateListener listener) {
        listener.failed(unsupportedFeature());
    }

    @Override
    public void cancelRetrieveCardData(CardReaderStateMachine.RetrieveCardDataStateListener listener) {
        // By default a read cannot be canceled: the listener hears failed with the
        // unsupported-feature error.
        listener.failed(unsupportedFeature());
    }
}
