package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLConnectionParameter;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.commerce.datatype.ECLVolumeLevel;
import com.fenterio.commerce.datatype.annotation.ApiUsageType;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.CsdkApiUsage;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fenterio.commerce.ui.ECLUiFrameworkListener;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Most operations here return void and report through the listener they are given. Reader events
 * go to listeners registered with addConnectionListener or addStatusListener. The "Will simulate"
 * methods take the transaction in progress, so they only make sense while a transaction started
 * with startTransaction is active. readConfiguration takes an EnumSet, so each type is read once.
 * clearFenterioConfiguration takes a List, which may repeat a type.
 */
@CsdkApiChange(type = ECLApiChangeType.Update, version = "6.7.0")
@SupportedSince(Version = "3.0.0")
/**
 * A card payment device used to complete transactions within an ECLTerminal,
 * and manage other card reader-specific functionality such as capabilities,
 * attribute, and pairing information.
 */
public interface ECLCardReaderInterface extends ECLDeviceInterface {

    /** Used to indicate what kind of form the card reader should display */
    public enum Form {
        /**
         * The constants are passed to showForm. Their declaration order fixes ordinal(), so keep
         * the order if ordinals are ever stored or sent.
         */
        PROCESSING,  // Card reader shows "Processing" form
        THANK_YOU,   // Card reader shows "Thank you" form
        WAIT,        // Card reader shows "Wait" form
        /**
         * These three are outcome forms and, unlike the ones above, carry no inline text.
         */
        APPROVED,
        DECLINED,
        CANCELED
    }

    /**
     * Reasons for restarting card reading operation.
     */
    public enum RestartCardReadReason {
        /** Surcharge confirmation in pos change card reading method */
        SURCHARGE_CONFIRMATION_IN_POS_CHANGE_CARD
    }

    /** Registers a listener for card reader connection events. */
    public void addConnectionListener(ECLCardReaderListener listener);

    /** Unregisters a listener for card reader connection events. */
    public void removeConnectionListener(ECLCardReaderListener listener);

    /**
     * Status listeners are kept apart from the connection listeners added with
     * addConnectionListener. Registering one kind does not register the other.
     */
    @Override
    public void addStatusListener(ECLDeviceStatusListener listener);

    /**
     * This removes only a status listener. A connection listener must be removed with
     * removeConnectionListener.
     */
    @Override
    public void removeStatusListener(ECLDeviceStatusListener listener);

    /**
     * Determine whether a card reader update has been released, and
     * download to the card reader if so.
     * @param force - if set to true, the update is downloaded for the current
     * version regardless.
     */
    public void update(boolean force);

    /**
     * Returns whether the card reader is up to date.
     * @return true if the card reader is up to date.
     */
    public boolean isUpToDate() throws ECLCommerceException;

    /**
     * Returns whether the device is updating.
     * @return boolean indicating if the device is updating.
     */
    public boolean isBeingUpdated();

    /**
     * Connects to a card reader and initializes it so it's ready to perform
     * transactions.
     */
    public void connectAndInitialize(boolean isBluetoothEnabled);

    /**
     * Reconnects to the card reader with the supplied keystore information.
     */
    public void connectWithUpdatedKeystoreInfo(Map<ECLConnectionParameter, String> connectionParameters);

    /**
     * Will disconnect the Card Reader
     */
    public void disconnect();

    /** Return whether the card reader has been connected and initialized */
    public boolean isConnectedAndInitialized();

    /**
     * Will reset the device.
     */
    public void reset();

    /**
     * Starts a transaction on the card reader.
     *
     * @param caller calling object which needs to be registered as payment
     * device listener.
     * @param uiListener listener for UI framework events
     * @param transactionDetails details of the transaction
     */
    public void startTransaction(ECLCardReaderTransactionListener caller, ECLUiFrameworkListener uiListener, ECLCardReaderTransactionDetails transactionDetails);

    /**
     * Will simulate entry of card information for the transaction.
     */
    public void receivedMagStripeOutcomeForTransaction(ECLCardReaderTransactionInterface currentTransaction
            , ECLCardTransactionOutcome outcome);

    /**
     * Will simulate entry of card information for the transaction.
     */
    public void receivedEmvOutcomeForTransaction(ECLCardReaderTransactionInterface currentTransaction,
            ECLEmvCardTransactionOutcome outcome);

    /**
     * Will simulate account type selection.
     */
    public void accountTypeSelectedForTransaction(ECLCardReaderTransactionInterface currentTransaction,
            ECLAccountType accountType);

    /**
     * Will simulate payment type selection.
     */
    public void paymentTypeSelectedForTransaction(ECLCardReaderTransactionInterface currentTransaction,
            ECLPaymentType paymentType);

    /**
     * Will simulate selection of application on the card.
     */
    public void applicationSelectedForTransaction(ECLCardReaderTransactionInterface currentTransaction,
            ECLEmvApplication application);

    /**
     * This hands the consumer session keys for the given transaction to the reader. Unlike
     * loadSessionKeys, it takes no listener of its own.
     */
    public void retrievedAccountSessionKeysForTransaction(ECLCardReaderTransactionInterface currentTransaction,
            List<ECLSessionKey> consumerSessionKeys);

    /**
     * Will signal that card data has been successfully obtained manually.
     * The transaction object contains all the card data required for completion of payment.
     */
    public void manualCardDataProvidedForTransaction(ECLCardReaderTransactionInterface transaction);

    /**
     * Hands the outcome of the card eligibility lookup (DCC, surcharge, service fee) to the reader
     * for the transaction.
     */
    public void receivedCardEligibilityLookupOutcomeForTransaction(ECLCardReaderTransactionInterface transaction,
            ECLCardEligibilityInfo eligibilityInfo);

    /**
     * Will stop the current transaction.
     */
    public void cancelTransaction(ECLCardReaderTransactionInterface currentTransaction);

    /**
     * Restarts card reading without completing the transaction.
     *
     * @param reason Reason for restarting card reading operation
     * @param caller caller object which needs to be registered as payment
     * device listener.
     * @param transaction transaction in progress
     */
    public void restartCardRead(RestartCardReadReason reason, ECLCardReaderTransactionListener caller,
            ECLCardReaderTransactionInterface transaction);

    /**
     * Sends a request to the card reader to stop retrieving card data.
     */
    public void cancelRetrieveCardData(ECLCardReaderCancelRetrieveCardDataListener listener);

    /**
     * Loads the session keys onto the card reader.
     */
    public void loadSessionKeys(List<ECLSessionKey> sessionKeys, ECLCardReaderLoadSessionKeysListener caller);

    /**
     * Will cause the displaying of an information form on the card reader.
     */
    public void showForm(ECLCardReaderShowFormListener caller, Form processing);

    /**
     * Reboots the card reader.
     */
    public void reboot();

    /**
     * Will stop the current transaction due to an error.
     */
    public void stopTransactionDueToError(ECLCardReaderTransactionInterface currentTransaction, ECCError error);

    /**
     * Refreshes the device status.
     */
    @Override
    public void refreshStatus();

    /** Name of the card reader. */
    public String getName();

    /** Serial number of the card reader. */
    public String getSerialNumber();

    /**
     * Identifies the server certificate marker found on the device.
     */
    public String getSslCertificateMarker();

    /**
     * Retrieves a signature from the card reader.
     */
    public void retrieveSignature(ECLCardReaderRetrieveSignatureListener caller);

    /**
     * Retrieves card data from a card reader.
     */
    public void retrieveCardData(ECLCardReaderRetrieveCardDataListener caller, EnumSet<ECLCardEntryType> cardEntrtTypes);

    /**
     * Retrieves a pin online for a particular card.
     *
     * @param caller Card reader retrieve pin listener
     * @param cardData swiped card data
     */
    public void retrievePin(ECLCardReaderRetrievePinListener caller, ECLMagStripeCardData cardData);

    /**
     * Updates the time zone on the card reader.
     *
     * @param caller The caller that should receive event notification.
     */
    @SupportedSince(Version = "5.3.0")
    public void updateTimeZone(ECLTimeZone timeZone, ECLCardReaderSetTimeZoneOffsetFromUTCListener caller);

    /**
     * Retrieves the daily reboot time for a card reader
     * @param listener listener object that will be called after execution is
     * finished
     */
    public void getDailyRebootTime(ECLCardReaderGetDailyRebootTimeListener listener);

    /**
     * Sets the daily reboot time for a card reader
     * @param listener listener object that will be called after execution is
     * finished
     */
    public void setDailyRebootTime(ECLTime rebootTime, ECLCardReaderSetDailyRebootTimeListener listener);

    /**
     * Retrieves user input from a card reader.
     */
    @SupportedSince(Version = "5.5.0")
    public void retrieveUserInput(ECLCardReaderOperationListener<String> listener, ECLCardReaderUserInputType type);

    /** Returns whether the connection is secured so that security related requests can be made. */
    public boolean isConnectionSecured();

    /**
     * Updates cryptographic material on the card reader.
     * @param callerListener The listener object that should receive event notification.
     */
    @SuppressWarnings("javadoc")
    public void updateKeys(ECLCardReaderUpdateKeysListener callerListener, List<ECLPublicKeyData> publicKeyDatas, String keystoreInfo);

    /**
     * Informs the device that the transaction should proceed or be cancelled
     * following confirmation by the user that the amounts shown on the device
     * are correct or not.
     */
    @SuppressWarnings("javadoc")
    public void confirmAmount(ECLCardReaderConfirmAmountListener listener, ECLMoney money,
            ECLTransactionType type, boolean goTransaction);

    /** Returns whether the error indicates that the card reader cannot connect */
    public boolean indicatesCannotConnect(ECCError error);

    /**
     * Will update card reader with a new set of configuration parameters, e.g.
     * connection, network setup etc.
     * @param listener listener object that will be called after execution is
     * finished
     * @param configuration card reader parameters
     */
    @SupportedSince(Version = "5.2.0")
    public void configureCardReader(ECLCardReaderOperationListener<String> listener,
            ECLCardReaderConfiguration configuration);

    /**
     * Calculates a MAC value on the card reader.
     */
    public void calculateMacValue(ECLMacValueData.MacType macValueType, ECCSensitiveDataInterface data,
            boolean isOnline, ECLCardReaderCalculateMacValueListener callerListener);

    /**
     * Validates a MAC value on the card reader.
     */
    @SuppressWarnings("javadoc")
    public void validateMacValue(ECLMacValueData.MacType macValueType, ECCSensitiveDataInterface propertiesContents,
            boolean isOnline, ECCSensitiveDataInterface formattedSerialNumberAndMac,
            ECLCardReaderValidateMacValueListener callerListener);

    /**
     * Sets the time window in which the card reader checks for TMS updates.
     * @param listener listener object that will be called after execution is
     * finished
     */
    @SupportedSince(Version = "5.5.0")
    public void setTmsUpdateCheckTimeWindow(ECLTime tmsUpdateCheck, int timeWindowHours,
            ECLCardReaderSetTmsUpdateCheckTimeWindowListener listener);

    /**
     * Sets the volume on the device.
     * @param listener listener object that will be called after execution is
     * finished
     */
    @SupportedSince(Version = "5.5.0")
    public void updateVolume(ECLVolumeLevel volume, ECLCardReaderSetVolumeListener listener);

    /**
     * Gets the volume on the device.
     * @param listener listener object that will be called after execution is
     * finished
     */
    @SupportedSince(Version = "5.5.0")
    public void getVolume(ECLCardReaderGetVolumeListener listener);

    /**
     * Enables or disables signature verification on the card reader.
     *
     * @param enabled Whether signature verification should be enabled
     */
    @SupportedSince(Version = "5.3.0")
    public void setSignatureVerification(boolean enabled);

    /**
     * This operation is to set the timeout to wait before actually shutting
     * down the device.
     */
    @SupportedSince(Version = "5.7.0")
    public void setShutdownTimeout(int shutdownTimeout, ECLCardReaderOperationListener<ECLTransactionProgress> listener);

    /**
     * This is marked for test usage. The items to clear come as a List, and progress is reported
     * as ECLTransactionProgress through the listener.
     */
    @CsdkApiUsage(apiType = ApiUsageType.TEST)
    @SupportedSince(Version = "6.3.0")
    public void clearFenterioConfiguration(List<ECLFenterioConfigurationType> listItems, ECLCardReaderOperationListener<ECLTransactionProgress> listener);


    /**
     * Enumerates over specified configurationTypes and returns data found in the card reader configuration
     *
     * @param configurationTypes Set of configuration types to read
     * @param callback Receives requested data
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
    public void readConfiguration(EnumSet<ECLFenterioConfigurationType> configurationTypes,
                                  ECLCardReaderOperationListener<Map<ECLFenterioConfigurationType, String>> callback);

    /**
     * Retrieves the attributes of an initialized card reader.
     * @param includeExtendedAttributes - When set to true, extended attributes are included.
     * @param includeFenterioConfigInfo - When set to true, configuration info is included.
     * @param listener Listener object that will be called after execution is finished.
     */
    public void getAttributesForInitializedCardReader(boolean includeExtendedAttributes, boolean includeFenterioConfigInfo, ECLCardReaderGetAttributesForInitializedCardReaderListener listener);
}
