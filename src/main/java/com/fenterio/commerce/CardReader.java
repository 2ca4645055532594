/*
 * Fronts one card reader by forwarding most calls to a CardReaderStateMachine built over the
 * dispatcher, which uses the current connection state to decide whether and how the
 * CardReaderImplInterface runs each operation. Plain queries go straight to the implementation. A
 * few reads (reboot time, volume, configuration, attributes) skip the state machine and answer
 * their listener synchronously on the calling thread, and only over a secured connection.
 * Transaction bookkeeping is shared between startTransaction, setActiveTransaction,
 * stopTransactionDueToError and the cancel methods, all synchronized on this object, so a cancel
 * that arrives before the active transaction is known is held and replayed once it is set.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLConnectionParameter;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLEncryptionScheme;
import com.fenterio.commerce.datatype.ECLInetAddress;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.commerce.datatype.ECLVolumeLevel;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.ui.ECLUiFrameworkListener;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CardReader implements ECLCardReaderInterface
{
    private static final Logger logger = LoggerFactory.getLogger(CardReader.class);
    /**
     * Wraps the slf4j logger; every debug and info message from this class goes through it.
     */
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, CardReader.class.getName());
    /**
     * One shared error instance that every listener refused for an unsecured connection receives,
     * so callers get the same object each time.
     */
    private static final ECLCommerceError unsecuredChannelError = new ECLCommerceError(ECLCommerceError.Codes.ECLOperationNotAllowedUnsecuredChannel);

    /**
     * True from startTransaction until setActiveTransaction or stopTransactionDueToError runs.
     * While it is true and no transaction is active, a cancel can only be deferred.
     */
    private volatile boolean transactionInProgress = false;
    /**
     * Volatile so that the unsynchronized getActiveTransaction sees the value last written under
     * the lock.
     */
    private volatile ECLCardReaderTransactionInterface activeTransaction;
    /**
     * Set by a cancel that arrives while a transaction is started but not yet active;
     * setActiveTransaction consumes it, and startTransaction and stopTransactionDueToError clear
     * it.
     */
    private volatile boolean cancelRequested = false;
    
    private final CardReaderImplInterface impl;
    /**
     * Given both to the state machine and to each DevicePairingListenerDispatcher, so their
     * listener callbacks go through the same dispatcher.
     */
    protected ECLDispatcher dispatcher;
    private final CardReaderStateMachine stateMachine;
    
    /**
     * Holds only the most recently added pairing listener, already wrapped for the dispatcher.
     */
    private ECLDevicePairingListener pairingListener;
    
    /**
     * Each CardReader builds its own state machine over the dispatcher it is given; impl is stored
     * as given and not checked for null.
     */
    public CardReader(final ECLDispatcher dispatcher, final CardReaderImplInterface impl)
    {
        this.impl = impl;
        this.dispatcher = dispatcher;
        stateMachine = new CardReaderStateMachine(this.dispatcher);
    }
    
    //
    // Card reader interface
    //

    public boolean supportsStatusDuringCardRead()
    {
        return getImpl().supportStatusDuringCardRead();
    }

    public boolean canUpdateWhileDisconnected()
    {
        return getImpl().canUpdateWhileDisconnected();
    }

    @Override
    public boolean indicatesCannotConnect(ECCError error)
    {
        return getImpl().indicatesCannotConnect(error);
    }

    @Override
    public boolean isBeingUpdated()
    {
        return stateMachine.isAvailable();
    }

    @Override
    public boolean isConnectionSecured()
    {
        return getImpl().isConnectionSecured();
    }

    @Override
    public void addConnectionListener(ECLCardReaderListener listener)
    {
        stateMachine.addCardReaderListener(listener);
    }

    @Override
    public void removeConnectionListener(ECLCardReaderListener listener)
    {
        stateMachine.removeCardReaderListener(listener);
    }

    @Override
    public void connectAndInitialize(boolean forPayment)
    {
        commerceLogger.debug("CardReader connectAndInitialize starts");
        // forPayment is passed through unchanged; the connect and initialize steps and their order
        // are decided by the state machine.
        stateMachine.connectAndInitialize(this, forPayment);
    }

    @Override
    public void connectWithUpdatedKeystoreInfo(final Map<ECLConnectionParameter, String> connectionParameters)
    {
        // The shared ECLConnectionConfiguration singleton is switched to a secured IP connection
        // before the implementation reconnects with the same parameters. This path goes straight
        // to impl and does not pass through the state machine.
        ECLConnectionConfiguration.getInstance().updateIpConnectionToSecured(connectionParameters);
        impl.connectWithUpdatedKeystoreInfo(connectionParameters);
    }

    @Override
    public void disconnect()
    {
        stateMachine.disconnect(this);
    }

    @Override
    public void update(boolean forceSoftwareUpdate)
    {
        stateMachine.update(this, forceSoftwareUpdate);
    }

    @Override
    public void reset()
    {
        stateMachine.resetCardReader(this);
    }

    @Override
    public void reboot()
    {
        stateMachine.rebootCardReader(this);
    }

    /**
     * Starts a transaction.
     * @param transactionListener - transaction listener
     * @param uiFrameworkListener - UI framework listener
     * @param transactionDetails - transaction details
     */
    @Override
    public synchronized void startTransaction(final ECLCardReaderTransactionListener transactionListener,
            final ECLUiFrameworkListener uiFrameworkListener, final ECLCardReaderTransactionDetails transactionDetails)
    {
        // Set before handing off so that a cancel arriving before setActiveTransaction is deferred
        // rather than dropped. A cancelRequested left over from an earlier transaction is cleared
        // so it cannot cancel this one.
        transactionInProgress = true;
        cancelRequested = false;
        stateMachine.startTransaction(this, transactionListener, uiFrameworkListener, transactionDetails);
    }

    @Override
    public synchronized void stopTransactionDueToError(final ECLCardReaderTransactionInterface transaction,
            final ECCError error)
    {
        // Clearing both flags ends the pending window, so a later cancel with no active
        // transaction is only logged.
        transactionInProgress = false;
        cancelRequested = false;
        stateMachine.reportTransactionError(this, transaction, error);
    }

    /**
     * Invoke EMV continuation.
     * @param transaction - active EMV transaction
     * @param eligibilityInfo EMV eligibility info
     */
    @Override
    public void receivedCardEligibilityLookupOutcomeForTransaction(final ECLCardReaderTransactionInterface transaction,
            ECLCardEligibilityInfo eligibilityInfo)
    {
        stateMachine.provideCardEligibilityInfo(this, transaction, eligibilityInfo);
    }

    /**
     * Log and invoke EMV continuation.
     * @param transaction - active EMV transaction
     * @param emvCardTransactionOutcome EMV chip transaction outcome
     */
    @Override
    public void receivedEmvOutcomeForTransaction(final ECLCardReaderTransactionInterface transaction,
            ECLEmvCardTransactionOutcome emvCardTransactionOutcome)
    {
        commerceLogger.info("CardReader: receivedEmvOutcomeForTransaction");
        stateMachine.provideEmvOutcome(this, transaction, emvCardTransactionOutcome);
    }

    /**
     * Log and invoke Mag Stripe continuation.
     * @param transaction - active transaction
     * @param cardTransactionOutcome Mag stripe transaction outcome
     */
    @Override
    public void receivedMagStripeOutcomeForTransaction(final ECLCardReaderTransactionInterface transaction,
            final ECLCardTransactionOutcome cardTransactionOutcome)
    {
        commerceLogger.info("CardReader: receivedMagStripeOutcomeForTransaction");
        stateMachine.provideTransactionOutcome(this, transaction, cardTransactionOutcome);
    }
    
    @Override
    public void manualCardDataProvidedForTransaction(final ECLCardReaderTransactionInterface transaction)
    {
        stateMachine.confirmTransaction(this, transaction);
    }
    
    /**
     * Invoke EMV continuation.
     * @param transaction - active EMV transaction
     * @param emvApplication selected EMV application
     */
    @Override
    public void applicationSelectedForTransaction(final ECLCardReaderTransactionInterface transaction,
            ECLEmvApplication emvApplication)
    {
        stateMachine.selectApplication(this, transaction, emvApplication);
    }

    @Override
    public void paymentTypeSelectedForTransaction(final ECLCardReaderTransactionInterface transaction,
            ECLPaymentType paymentType)
    {
        stateMachine.selectPaymentType(this, transaction, paymentType);
    }

    @Override
    public void accountTypeSelectedForTransaction(final ECLCardReaderTransactionInterface transaction,
            ECLAccountType accountType)
    {
        stateMachine.selectAccountType(this, transaction, accountType);
    }

    @Override
    public void retrievedAccountSessionKeysForTransaction(final ECLCardReaderTransactionInterface transaction,
            final java.util.List<ECLSessionKey> sessionKeys)
    {
        stateMachine.provideSessionKeys(this, transaction, sessionKeys);
    }

    /**
     * Handles three cases. With an active transaction, the state machine cancels it and its result
     * is returned. With a transaction started but not yet active, cancelRequested is set and null
     * is returned, and setActiveTransaction performs the cancel later with force false, whatever
     * force was here. Otherwise nothing happens and null is returned. A null result therefore does
     * not show that a cancel took effect.
     */
    public synchronized ECCError cancelActiveOrPendingTransaction(boolean force, boolean calledFromUtilityMethod)
    {
        // Read once into a local so that the null check and the cancel act on the same transaction
        // even if the field changes in between.
        ECLCardReaderTransactionInterface transaction = activeTransaction;
        
        if (transaction != null)
        {
            return stateMachine.cancelTransaction(this, transaction, force, calledFromUtilityMethod);
        }
        else if (transactionInProgress)
        {
            commerceLogger.debug("no active txn yet, will cancel once we get called back with one");
            cancelRequested = true;
        }
        else
        {
            commerceLogger.debug("no txn to cancel");
        }
        
        return null;
    }
    
    public synchronized ECCError cancelCurrentTransaction(boolean force)
    {
        // Same as the utility variant with calledFromUtilityMethod false.
        return cancelActiveOrPendingTransaction(force, false);
    }
    
    /**
     * Cancels the given transaction rather than the tracked active one, with force off and
     * calledFromUtilityMethod on. Any error from the state machine is discarded, and
     * cancelRequested is not consulted.
     */
    @Override
    public synchronized void cancelTransaction(ECLCardReaderTransactionInterface transaction)
    {
        stateMachine.cancelTransaction(this, transaction, false, true);
    }

    /**
     *
     * @param retrieveCardDataListener - listener
     * @param allowedCardEntryTypes - A collection of card entry types allowed.
     */
    @Override
    public void retrieveCardData(ECLCardReaderRetrieveCardDataListener retrieveCardDataListener,
            final java.util.EnumSet<ECLCardEntryType> allowedCardEntryTypes)
    {
        // The state machine takes the entry types before the listener, the reverse of this
        // method's parameters.
        stateMachine.retrieveCardData(this, allowedCardEntryTypes, retrieveCardDataListener);
    }

    @Override
    public void cancelRetrieveCardData(ECLCardReaderCancelRetrieveCardDataListener retrieveCardDataListener)
    {
        stateMachine.cancelRetrieveCardData(this, retrieveCardDataListener);
    }

    @Override
    public void restartCardRead(final RestartCardReadReason reason,
            final ECLCardReaderTransactionListener transactionListener,
            final ECLCardReaderTransactionInterface transaction)
    {
        stateMachine.restartCardRead(this, reason, transactionListener, transaction);
    }

    @Override
    public void retrievePin(ECLCardReaderRetrievePinListener retrievePinListener, ECLMagStripeCardData cardData)
    {
        stateMachine.retrievePin(this, cardData, retrievePinListener);
    }

    @Override
    public void retrieveSignature(ECLCardReaderRetrieveSignatureListener retrieveSignatureListener)
    {
        stateMachine.retrieveSignature(this, retrieveSignatureListener);
    }

    @Override
    public void retrieveUserInput(final ECLCardReaderOperationListener<String> userInputListener, final ECLCardReaderUserInputType inputType)
    {
        stateMachine.retrieveUserInput(this, userInputListener, inputType);
    }

    @Override
    public void confirmAmount(ECLCardReaderConfirmAmountListener confirmAmountListener,
            ECLMoney amount, ECLTransactionType transactionType, boolean isAUserSelectionRequired)
    {
        stateMachine.confirmAmount(this, confirmAmountListener, amount, transactionType, isAUserSelectionRequired);
    }

    @Override
    public void showForm(ECLCardReaderShowFormListener listener, Form form)
    {
        stateMachine.showForm(this, listener, form);
    }
    
    @Override
    public void updateKeys(final ECLCardReaderUpdateKeysListener listener,
            final List<ECLPublicKeyData> publicKeyData, final String sslCertificateMarker)
    {
        stateMachine.updateKeys(this, publicKeyData, sslCertificateMarker, listener);
    }
    
    @Override
    public void calculateMacValue(final ECLMacValueData.MacType macType, final ECCSensitiveDataInterface macValueMessage,
            final boolean putIsEnabled, final ECLCardReaderCalculateMacValueListener calculateMacValueListener)
    {
        stateMachine.calculateMacValue(this, macType, macValueMessage, putIsEnabled, calculateMacValueListener);
    }

    @Override
    public void validateMacValue(final ECLMacValueData.MacType macType, final ECCSensitiveDataInterface macValueMessage,
            final boolean putIsEnabled, final ECCSensitiveDataInterface macValue,
            final ECLCardReaderValidateMacValueListener validateMacValueListener)
    {
        stateMachine.validateMacValue(this, macType, macValueMessage, putIsEnabled, macValue, validateMacValueListener);
    }
    
    @Override
    public void loadSessionKeys(
            final java.util.List<ECLSessionKey> sessionKeys,
            final ECLCardReaderLoadSessionKeysListener loadSessionKeysListener)
    {
        stateMachine.loadSessionKeys(this, sessionKeys, loadSessionKeysListener);
    }

    @Override
    public void setDailyRebootTime(ECLTime rebootTime, final ECLCardReaderSetDailyRebootTimeListener setDailyRebootTimeListener)
    {
        stateMachine.setDailyRebootTime(this, rebootTime, setDailyRebootTimeListener);
    }

    @Override
    public void getDailyRebootTime(final ECLCardReaderGetDailyRebootTimeListener getDailyRebootTimeListener)
    {
        // Answered synchronously on the calling thread from the implementation, without the state
        // machine; over an unsecured connection the listener instead receives the shared
        // unsecuredChannelError, so it gets one callback either way.
        if (isConnectionSecured())
        {
            getDailyRebootTimeListener.deviceOperationCompleted(this, getImpl().getDailyRebootTime());
        }
        else
        {
            getDailyRebootTimeListener.deviceOperationError(this, unsecuredChannelError);
        }
    }

    @Override
    public void configureCardReader(ECLCardReaderOperationListener<String> configureCardReaderListener, ECLCardReaderConfiguration configuration)
    {
        if (configuration != null)
        {   // The encryption scheme given by the caller is not used
            // A null configuration, or one without an inet address, is forwarded to the state
            // machine unchanged.
            final ECLInetAddress inetAddress = configuration.getInetAddress();
            if (inetAddress != null)
            {
                inetAddress.encryptionScheme = ECLEncryptionScheme.NONE;
            }
        }

        stateMachine.configureCardReader(this, configureCardReaderListener, configuration);
    }

    //
    // Card reader interface implementation
    //

    public ECLLanguageInformation setCurrentLanguage(final ECLLanguageInformation languageInformation)
    {
        return getImpl().setCurrentLanguage(languageInformation);
    }

    public ECLLanguageInformation resetCurrentLanguage()
    {
        return getImpl().resetCurrentLanguage();
    }

    public void releaseCurrentLanguage()
    {   // Runs asynchronously so the calling thread is not delayed
        // Each call starts a new thread. The release is therefore not ordered against later calls
        // made on the calling thread, such as setCurrentLanguage.
        final Runnable runnable = new Runnable()
        {
            public void run()
            {
                getImpl().currentLanguageNotNeededAnymore();
            }
        };

        new Thread(runnable).start();
    }

    /**
     * Unsynchronized read; it relies on the field being volatile.
     */
    ECLCardReaderTransactionInterface getActiveTransaction()
    {
        return activeTransaction;
    }
    
    /**
     * Called with the transaction once it exists, or with null to clear it; either way the
     * in-progress window ends. A pending cancel is replayed after activeTransaction is assigned,
     * so a non-null transaction is cancelled by the state machine, while null only logs that there
     * is nothing to cancel. The lock is reentrant, so the nested synchronized call does not block.
     */
    synchronized void setActiveTransaction(ECLCardReaderTransactionInterface transaction)
    {
        if (transaction != null)
        {
            commerceLogger.debug("set active txn");    
        }
        else
        {
            commerceLogger.debug("set active txn to null");    
        }
        
        this.activeTransaction = transaction;
        this.transactionInProgress = false;
        if (cancelRequested)
        {
            cancelCurrentTransaction(false);
            // The replay cannot set the flag again because transactionInProgress is already false,
            // so clearing it here ends the deferral.
            cancelRequested = false;
        }
    }
    
    
    @Override
    public boolean isConnectedAndInitialized()
    {
        // Connected and initialized is taken to mean that the state machine is idle.
        return stateMachine.isIdle();
    }

    @Override
    public void getAttributesForInitializedCardReader(final boolean forceRefresh, final boolean getAttributesToBeDisplayedToTheUser,
            final ECLCardReaderGetAttributesForInitializedCardReaderListener getAttributesForInitializedCardReaderListener)
    {
        if (isConnectionSecured())
        {
            // Both flags pass through to the implementation, and a null result is reported to the
            // listener as ECLCardReaderError instead of a success with no attributes.
            final ECLCardReaderAttributes attributes = getImpl().getAttributesForInitializedCardReader(forceRefresh, getAttributesToBeDisplayedToTheUser);

            if (attributes != null)
            {
                getAttributesForInitializedCardReaderListener.cardReaderGetAttributesForInitializedCardReaderSuccess(this, attributes);
            }
            else
            {
                final ECLCommerceError error = new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderError);
                getAttributesForInitializedCardReaderListener.cardReaderGetAttributesForInitializedCardReaderError(this, error);
            }
        }
        else
        {
            getAttributesForInitializedCardReaderListener.cardReaderGetAttributesForInitializedCardReaderError(this, unsecuredChannelError);
        }
    }

    @Override
    public boolean isUpToDate() throws ECLCommerceException
    {
        return getImpl().isUpToDate();
    }

    @Override
    public String getName()
    {
        return impl.getName();
    }

    @Override
    public String getSerialNumber()
    {
        return impl.getSerialNumber();
    }

    @Override
    public String getSslCertificateMarker()
    {
        return impl.getSslCertificateMarker();
    }

    @Override
    public boolean isNameEqual(String otherName)
    {
        // Called on otherName, so a null otherName throws NullPointerException, while a null own
        // name only yields false.
        return otherName.equalsIgnoreCase(getName());
    }

    CardReaderImplInterface getImpl()
    {
        return impl;
    }

    @Override
    public boolean isCapableOfPairing()
    {
        return getImpl().isCapableOfPairing();
    }

    @Override
    public void pair(final ECLDevicePairingListener listener)
    {
        stateMachine.startDevicePairing(this, listener);
    }

    @Override
    public void addDevicePairingListener(final ECLDevicePairingListener listener)
    {
        // Replaces any earlier pairing listener instead of adding to it. The listener given to
        // pair goes to the state machine separately and is not stored here.
        pairingListener = new DevicePairingListenerDispatcher(listener, dispatcher);
    }

    public ECLDevicePairingListener getPairingListener()
    {
        return pairingListener;
    }

    void setProduction(final boolean isProduction)
    {
        getImpl().setIsProduction(isProduction);
    }

    @Override
    public void deviceWillBeReleased()
    {
        getImpl().deviceWillBeReleased();
    }

    @Override
    public void addStatusListener(final ECLDeviceStatusListener listener)
    {
        stateMachine.addDeviceStatusListener(listener);
    }

    @Override
    public void removeStatusListener(final ECLDeviceStatusListener listener)
    {
        stateMachine.removeDeviceStatusListener(listener);
    }

    @Override
    public void refreshStatus()
    {
        stateMachine.refreshStatus(this);
    }

    @Override
    public void setSignatureVerification(boolean signatureVerificationIsEnabled)
    {
        getImpl().setSignatureVerification(signatureVerificationIsEnabled);
    }

    private ECLTimeZone timeZone;
    @Override
    public void updateTimeZone(ECLTimeZone timeZone, ECLCardReaderSetTimeZoneOffsetFromUTCListener listener)
    {
        // Stored before the state machine applies it, so getTimeZone returns the new zone even if
        // applying it on the reader fails.
        this.timeZone = timeZone;
        stateMachine.setTimeZone(this, this.timeZone, listener);
    }

    @Override
    public void setTmsUpdateCheckTimeWindow(ECLTime updateCheckTime, int intervalDurationMins, ECLCardReaderSetTmsUpdateCheckTimeWindowListener listener)
    {
        stateMachine.setTmsUpdateCheckTimeWindow(this, updateCheckTime, intervalDurationMins, listener);
    }

    @Override
    public void setShutdownTimeout(int shutdownTimeoutSec, ECLCardReaderOperationListener<ECLTransactionProgress> listener)
    {
        stateMachine.setShutdownTimeout(this, shutdownTimeoutSec, listener);
    }

    @Override
    public void clearFenterioConfiguration(List<ECLFenterioConfigurationType> keys, ECLCardReaderOperationListener<ECLTransactionProgress> listener)
    {
        stateMachine.clearFenterioConfiguration(this, keys, listener);
    }

    @Override
    public void readConfiguration(EnumSet<ECLFenterioConfigurationType> keys, ECLCardReaderOperationListener<Map<ECLFenterioConfigurationType, String>> listener)
    {
        if (isConnectionSecured())
        {
            // A null map from the implementation is reported as ECLCardReaderError; an empty map
            // counts as success.
            final Map<ECLFenterioConfigurationType, String> configValues = getImpl().readConfiguration(keys);

            if (configValues == null)
            {
                listener.deviceOperationError(this, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderError));
            }
            else
            {
                listener.deviceOperationCompleted(this, configValues);
            }
        }
        else
        {
            listener.deviceOperationError(this, unsecuredChannelError);
        }
    }

    public ECLTimeZone getTimeZone()
    {
        return timeZone;
    }

    @Override
    public void updateVolume(ECLVolumeLevel volumeLevel, ECLCardReaderSetVolumeListener listener)
    {
        stateMachine.setVolume(this, volumeLevel, listener);
    }

    @Override
    public void getVolume(ECLCardReaderGetVolumeListener listener)
    {
        if (isConnectionSecured())
        {
            // Read synchronously from the implementation, gated on a secured connection like the
            // other direct reads.
            listener.deviceOperationCompleted(this, getImpl().getVolume());
        }
        else
        {
            listener.deviceOperationError(this, unsecuredChannelError);
        }
    }

    public void clearSessionKeys()
    {
        // Goes straight to the implementation, whatever the state machine's current state.
        getImpl().clearSessionKeys();
    }

    public void handleStateMachineRequest()
    {
        // Asks the state machine to read a card once the reader is initialized; the state machine
        // decides how and when.
        stateMachine.readCardWhenInitialized(this);
    }
 }
