/*
 * Declares the operations a card reader implementation offers the state machine: connection and
 * pairing, configuration and key loading, MAC calculation, user prompts, and per-transaction
 * handling of EMV, card, eligibility and selection events. Most operations return void and take a
 * state machine listener, while queries such as readConfiguration, getName or isUpToDate return
 * their value directly. Transaction states reach these methods through CardReader.getImpl(),
 * casting each transaction to CardReaderTransaction first. The EMV states, for example, send
 * outcomes, errors and cancels here while waiting on the reader's response.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLConnectionParameter;
import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.commerce.datatype.ECLVolumeLevel;
import com.fenterio.commerce.ui.ECLUiFrameworkListener;

import nornelin.content.Activity;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

interface CardReaderImplInterface {
    String getSslCertificateMarker();

    void reset(StateMachineStateListener listener);

    void refreshStatus(CardReaderStateMachine.DeviceStatusStateListener listener);

    /**
     * Answers directly for a given error instead of through a listener, so a caller can branch on
     * it at once.
     */
    boolean indicatesCannotConnect(ECCError error);

    void readerInitialized();

    /**
     * Called by the EMV waiting-on-response state when an application is chosen during a pending
     * outcome.
     */
    void handleEmvApplicationSelection(
            StateMachineTransactionStateListener listener,
            CardReaderTransaction transaction,
            ECLEmvApplication selectedEmvApplication);

    void handleEmvApplicationSelectionError(
            StateMachineTransactionStateListener listener,
            CardReaderTransaction transaction,
            ECCError error);

    /**
     * In the states shown, this is called only after the listener has been notified with
     * handlingEmvTransactionOutcome.
     */
    void handleEmvTransactionOutcome(
            StateMachineTransactionStateListener listener,
            CardReaderTransaction transaction,
            ECLEmvCardTransactionOutcome emvOutcome);

    /**
     * Receives both errors reported by the reader and the ECLTransactionIncorrectContinuation
     * errors that the waiting state builds itself for calls arriving out of order.
     */
    void handleEmvTransactionOutcomeError(
            StateMachineTransactionStateListener listener,
            CardReaderTransaction transaction,
            ECCError error);

    /**
     * Separate path for errors with code ECLTransportCommunicationFailure; the waiting state sends
     * such an error here instead of to handleEmvTransactionOutcomeError, never to both.
     */
    void handleEmvTransactionTransportCommunicationError(
            StateMachineTransactionStateListener listener,
            CardReaderTransaction transaction,
            ECCError error);

    void handleMagStripeTransactionOutcome(
            StateMachineTransactionStateListener listener,
            CardReaderTransaction transaction,
            ECLCardTransactionOutcome magStripeOutcome);

    void handleMagStripeTransactionOutcomeError(
            StateMachineTransactionStateListener listener,
            CardReaderTransaction transaction,
            ECCError error);

    /**
     * Both MAC methods take the MAC type, the data as ECCSensitiveDataInterface and an
     * attemptReaderFix flag; validation additionally takes the MAC value to check against that
     * data.
     */
    void calculateMacValue(
            ECLMacValueData.MacType macType, ECCSensitiveDataInterface macData,
            boolean attemptReaderFix,
            CardReaderStateMachine.CalculateMacValueStateListener listener);

    void validateMacValue(
            ECLMacValueData.MacType macType, ECCSensitiveDataInterface macData,
            boolean attemptReaderFix,
            ECCSensitiveDataInterface macValue,
            CardReaderStateMachine.ValidateMacValueStateListener listener);

    void updateKeys(
            CardReaderStateMachine.UpdateKeysStateListener listener,
            List<ECLPublicKeyData> keyData,
            String keySetGroupIdentifier);

    void loadSessionKeys(
            List<ECLSessionKey> sessionKeys,
            CardReaderStateMachine.LoadSessionKeysStateListener listener);

    void clearFenterioConfiguration(
            List<ECLFenterioConfigurationType> configTypes,
            final StateMachineStateListener listener);

    void configureCardReader(
            StateMachineStateListener listener,
            ECLCardReaderConfiguration configuration);

    /**
     * Unlike most configuration calls, this returns its result: a map from configuration type to a
     * string value, for the types passed in the EnumSet.
     */
    Map<ECLFenterioConfigurationType, String> readConfiguration(
            EnumSet<ECLFenterioConfigurationType> configuration);

    void setIsProduction(boolean isProduction);

    ECLCardReaderAttributes getCurrentAttributesForInitializedCardReader();

    void pair(StateMachineStateListener listener);

    void connect(StateMachineStateListener listener);

    void disconnect(StateMachineStateListener listener);

    /**
     * Takes a map of connection parameters to string values and, unlike connect, no listener.
     */
    void connectWithUpdatedKeystoreInfo(Map<ECLConnectionParameter, String> updatedConnectionValues);

    boolean isConnectionSecured();

    boolean isCapableOfPairing();

    void deviceWillBeReleased();

    boolean canUpdateWhileDisconnected();

    void update(CardReaderStateMachine.UpdateListener listener, boolean requestLatestConfiguration);

    void setSignatureVerification(boolean shouldVerify);

    void setPinEntryActivity(Activity activity);

    void updateVolume(
            ECLVolumeLevel volumeLevel,
            StateMachineStateListener listener);

    void updateTimeZone(
            ECLTimeZone timeZone,
            StateMachineStateListener listener);

    void setDailyRebootTime(
            ECLTime time,
            StateMachineStateListener listener);

    void reboot(StateMachineStateListener listener);

    String getName();

    ECLDeviceConnectionChangeReason getConnectedReason();

    String getSerialNumber();

    boolean supportStatusDuringCardRead();

    /**
     * Declared to throw the checked ECLCommerceException, so every caller must catch or declare
     * it.
     */
    boolean isUpToDate() throws ECLCommerceException;

    /**
     * Takes two flags, checkTmsParametersFile and refresh, where
     * getCurrentAttributesForInitializedCardReader takes none.
     */
    ECLCardReaderAttributes getAttributesForInitializedCardReader(
            boolean checkTmsParametersFile,
            boolean refresh);

    ECLTime getDailyRebootTime();

    ECLVolumeLevel getVolume();

    /**
     * Callback pair registered through addDisconnectListener and removed through
     * removeDisconnectListener; one call carries the ECLDeviceConnectionChangeReason and the other
     * has no arguments.
     */
    interface DisconnectListener {
        void onDisconnect(ECLDeviceConnectionChangeReason reason);
        void onReconnectingDevice();
    }

    void addDisconnectListener(DisconnectListener disconnectListener);

    void removeDisconnectListener(DisconnectListener disconnectListener);

    void clearSessionKeys();

    void cancelEmvApplicationSelection(
            StateMachineTransactionStateListener listener,
            CardReaderTransaction transaction);

    /**
     * The EMV waiting state calls this before telling its listener
     * cancelWhileWaitingForEmvResponse, passing the same shouldCancelOnReader flag to both.
     */
    void cancelTransactionWaitingOnEmvOutcome(
            StateMachineTransactionStateListener listener,
            CardReaderTransaction transaction,
            boolean shouldCancelOnReader);

    /**
     * The authorization-confirmed state calls this, passing its own checkForMagstripe argument as
     * the boolean.
     */
    void cancelTransactionAfterEmvAuthorization(
            StateMachineTransactionStateListener listener,
            CardReaderTransaction transaction,
            boolean shouldCancelOnReader);

    /**
     * Takes a full outcome instead of a flag. The error-while-waiting state sends an outcome that
     * already carries the listener's error and, if it was approved, has been reversed.
     */
    void cancelTransactionAfterEmvAuthorizationWithOutcome(
            StateMachineTransactionStateListener listener,
            CardReaderTransaction transaction,
            ECLTransactionOutcome outcome);

    void cancelTransactionWaitingOnMagStripeOutcome(
            StateMachineTransactionStateListener listener,
            CardReaderTransaction transaction,
            boolean shouldCancelOnReader);

    void restartCardRead(
            ECLCardReaderInterface.RestartCardReadReason reason,
            StateMachineTransactionStateListener listener,
            CardReaderTransaction transaction);

    void handleCardEligibilityLookupOutcome(
            StateMachineTransactionStateListener listener,
            CardReaderTransaction transaction,
            ECLCardEligibilityInfo cardEligibilityInfo);

    /**
     * Same shape as the other waiting cancels: the listener, the transaction and
     * shouldCancelOnReader.
     */
    void cancelTransactionWaitingOnBinLookupOutcome(
            StateMachineTransactionStateListener listener,
            CardReaderTransaction transaction,
            boolean shouldCancelOnReader);

    void handleManualCardDataEntered(
            StateMachineTransactionStateListener listener,
            CardReaderTransaction transaction);

    void handleErrorBeforeInteraction(
            StateMachineTransactionStateListener listener,
            CardReaderTransaction transaction,
            ECCError error);

    /**
     * Answers directly, with no listener, whether a transaction waiting on a MagStripe outcome can
     * be cancelled, given the checkForMagstripe flag.
     */
    boolean canCancelTransactionWaitingOnMagStripeOutcome(
            CardReaderTransaction transaction,
            boolean checkForMagstripe);

    void confirmAmount(
            CardReaderStateMachine.ConfirmAmountStateListener listener,
            ECLMoney amount,
            ECLTransactionType transactionType,
            boolean reentered);

    void retrieveUserInput(
            CardReaderStateMachine.RetrieveUserInputStateListener listener,
            ECLCardReaderUserInputType inputType);

    void retrievePin(
            CardReaderStateMachine.RetrievePinStateListener listener,
            ECLMagStripeCardData cardData);

    /**
     * The window length is an int given in minutes, passed alongside the check time.
     */
    void setTmsUpdateCheckTimeWindow(
            ECLTime timeToCheckForTmsUpdates,
            int timeWindowInMinutes,
            StateMachineStateListener listener);

    void retrieveSignature(CardReaderStateMachine.RetrieveSignatureStateListener listener);

    void showForm(StateMachineStateListener listener, ECLCardReaderInterface.Form form);

    void initialize(StateMachineStateListener listener);

    void currentLanguageNotNeededAnymore();

    /**
     * Both language calls return an ECLLanguageInformation; setCurrentLanguage takes fromLanguage
     * as its only argument.
     */
    ECLLanguageInformation setCurrentLanguage(ECLLanguageInformation fromLanguage);

    ECLLanguageInformation resetCurrentLanguage();

    /**
     * Takes the set of entry types to read; cancelRetrieveCardData below takes the same listener
     * type.
     */
    void retrieveCardData(
            CardReaderStateMachine.RetrieveCardDataStateListener listener,
            EnumSet<ECLCardEntryType> retrieveCardEntryTypes);

    void setShutdownTimeout(
            int shutdownTimeout,
            StateMachineStateListener listener);

    void cancelRetrieveCardData(
            final CardReaderStateMachine.RetrieveCardDataStateListener listener);

    void handleAccountTypeSelection(
            StateMachineTransactionStateListener listener,
            CardReaderTransaction transaction,
            ECLAccountType selectedAccountType);

    void handleAccountTypeSelectionError(
            StateMachineTransactionStateListener listener,
            CardReaderTransaction transaction,
            ECCError error);

    void handlePaymentTypeSelection(
            StateMachineTransactionStateListener listener,
            CardReaderTransaction transaction,
            ECLPaymentType selectedPaymentType);

    void handlePaymentTypeSelectionError(
            StateMachineTransactionStateListener listener,
            CardReaderTransaction transaction,
            ECCError error);

    /**
     * Takes the CardReader, a UI framework listener and the transaction details rather than an
     * existing CardReaderTransaction, unlike the handle and cancel methods.
     */
    void startTransaction(
            CardReader cardReader,
            StateMachineTransactionStateListener listener,
            ECLUiFrameworkListener uiFrameworkListener,
            ECLCardReaderTransactionDetails details);

    /**
     * Like the other waiting cancels, this takes a shouldCancelOnReader flag along with the
     * listener and transaction.
     */
    void cancelTransactionWaitingForStartOnCardReader(
            StateMachineTransactionStateListener listener,
            CardReaderTransaction transaction,
            boolean shouldCancelOnReader);
}
