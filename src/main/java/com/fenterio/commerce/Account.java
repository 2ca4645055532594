/*
 * Abstract base for a payment account that owns the card reader, printer and check reader
 * collections, the terminal configuration, and processors set by subclasses. Validation and
 * account information retrieval wrap the caller's listener so replies post to callbackQueue, pass
 * the gate in isCredentialChangeAllowed, then call abstract subclass hooks. Local overrides go to
 * overriddenTerminalConfiguration and, when present, the server's terminalConfiguration;
 * setTerminalConfigurationFromServer copies them onto each new server configuration and pushes it
 * to the card reader providers. findDevices fans one search out to each enabled device type and
 * joins the results through a counter guarded by searchLock.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLDeviceType;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLLanguageUtils;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLTerminalCardholderInputMode;
import com.fenterio.commerce.datatype.ECLTerminalDeviceConfiguration;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkPreferences;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import nornelin.content.Context;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Account<TransactionProcessor extends ECLTransactionProcessorInterface> implements ECLAccountInterface {
    private static final Logger logger;
    private static final CommerceLogger commerceLogger;
    protected ECLAccountListener accountListener;

    protected Devices<ECLCardReaderInterface> cardReaders;
    protected Devices<ECLCheckReaderInterface> checkReaders;
    protected ECLDispatcher callbackQueue;
    protected String laneNumber;
    /**
     * Monitor for pendingDeviceSearches and for the result list of each findDevices call, taken
     * whenever a device search reports completion.
     */
    private final Object searchLock;
    protected Devices<ECLPrinterInterface> printers;
    protected ECLTerminalConfiguration terminalConfiguration;
    /**
     * Created lazily by the first override setter and never cleared. It keeps local overrides so
     * they can be reapplied when a server configuration arrives, and it is the source of language
     * when no server configuration exists.
     */
    protected ECLTerminalConfiguration overriddenTerminalConfiguration;
    protected TransactionProcessor transactionProcessor;
    protected ECLReceiptProcessorInterface receiptProcessor;
    protected ECLHistorianInterface historian;
    /**
     * Read by validateCredentialsHash; when false, that method returns null whatever digest it is
     * given.
     */
    protected boolean requiresCredentialValidation;
    protected ECLUpdateKeysListener updateKeysListener;
    /**
     * Number of device type searches still outstanding for the current findDevices call; the
     * joined result is reported when it reaches zero.
     */
    private int pendingDeviceSearches;
    
    /**
     * When createDevices is false, the three device fields stay null. findDevices and the reboot,
     * TMS and serial number listener setters dereference cardReaders, so those calls need an
     * account built with true.
     */
    protected Account(ECLAccountListener accountListener, ECLDispatcher callbackQueue, boolean createDevices) {
        super();
        this.searchLock = new Object();
        this.callbackQueue = callbackQueue;
        this.accountListener = accountListener;
        if (createDevices) {
            final CommerceFactory commerceFactories = ECLCommerce.commerceFactories;
            // Falls back to a null dispatcher when ECLCommerce.commerceFactories has not been set.
            // Either way, the value is passed as the second dispatcher to each Devices collection.
            final ECLDispatcher dispatcher = (commerceFactories != null) ? commerceFactories.getDispatcher() : null;
            this.cardReaders = new Devices<ECLCardReaderInterface>(callbackQueue, dispatcher);
            this.printers = new Devices<ECLPrinterInterface>(callbackQueue, dispatcher);
            this.checkReaders = new Devices<ECLCheckReaderInterface>(callbackQueue, dispatcher);
        }
    }
    
    protected Account(final ECLAccountListener accountListener, final ECLDispatcher ECLDispatcher) {
        this(accountListener, ECLDispatcher, true);
    }
    
    @Override
    public ECLAccountListener getListener() {
        return this.accountListener;
    }

    /**
     * Receives a listener that already posts to callbackQueue, and a digest that has passed
     * isCredentialChangeAllowed.
     */
    abstract void runAccountValidation(final ECLAccountValidationListener accountValidationListener, final DataDigest dataDigest);
    
    public String getBmsVendorId() {
        return null;
    }
    
    /**
     * Returns true only when the digest, the server configuration and its credentials hash are all
     * present and the hash equals the digest's defaultDigestKey. Any missing piece yields false,
     * which makes this check the strict one.
     */
    private boolean matchesCredentialsHash(final DataDigest dataDigest) {
        if (dataDigest == null) {
            return false;
        }
        final ECLTerminalConfiguration terminalConfiguration = this.terminalConfiguration;
        if (terminalConfiguration == null) {
            return false;
        }
        final String allCredentialsHash = terminalConfiguration.getAllCredentialsHash();
        if (allCredentialsHash == null) {
            return false;
        }
        return allCredentialsHash.equals(dataDigest.defaultDigestKey());
    }
    
    /**
     * A credential change is refused only when all four conditions hold: a store-and-forward
     * account exists, it is authorizing offline, it cannot switch account while doing so, and the
     * digest does not match the stored hash. In this class getStoreAndForward returns null, so the
     * result is always true unless a subclass returns a store-and-forward account.
     */
    boolean isCredentialChangeAllowed(final DataDigest dataDigest) {
        final ECLStoreAndForwardAccountInterface eclStoreAndForwardAccountInterface = this.getStoreAndForward();
        return eclStoreAndForwardAccountInterface == null || !eclStoreAndForwardAccountInterface.isAuthorizingOffline() || eclStoreAndForwardAccountInterface.getCanSwitchAccountWhenAuthorizingOffline() || this.matchesCredentialsHash(dataDigest);
    }

    @Override
    public abstract void propertiesDidChange(final ECLAccountValidationListener accountValidationListener);
    
    @Override
    public void validateAccount(final ECLAccountValidationListener accountValidationListener) {
        // Wrapping happens first so that the failure callback below, and not only the subclass's
        // replies, is delivered through callbackQueue.
        final ECLAccountValidationListener accountValidationListener2 = new AccountValidationListenerDispatcher(accountValidationListener, this.callbackQueue);
        // This class returns null here, and a null digest never matches the hash. The outcome then
        // rests entirely on the store-and-forward conditions.
        final DataDigest defaultDigestKey = this.defaultDigestKey();
        if (this.isCredentialChangeAllowed(defaultDigestKey)) {
            this.runAccountValidation(accountValidationListener2, defaultDigestKey);
        }
        else {
            accountValidationListener2.accountDidFailToValidate(this, new ECLCommerceError(ECLCommerceError.Codes.ECLCredentialsCannotChange));
        }
    }

    @Override
    public void validateBmsCredentials(ECLAccountValidationListener accountValidationListener) {
        // Delegates to the BmsManager singleton and passes the listener unwrapped, so this reply
        // is not routed through callbackQueue.
        BmsManager.getInstance().validateBmsCredentials(accountValidationListener);
    }

    @Override
    public void updateKeys(ECLCardReaderInterface cardReader, String vendorId) { }
    
    @Override
    public void retrieveAccountInformation(final ECLAccountInformationRetrievalListener eclAccountInformationRetrievalListener) {
        this.retrieveAccountInformationInternal(eclAccountInformationRetrievalListener, false);
    }
    
    @Override
    public void retrieveAccountInformationWithUpdate(final ECLAccountInformationRetrievalListener eclAccountInformationRetrievalListener) {
        this.retrieveAccountInformationInternal(eclAccountInformationRetrievalListener, true);
    }
    
    /**
     * Shares the gate used by validateAccount. The two public entry points differ only in the
     * withUpdate flag passed to the subclass: false for plain retrieval, true for the update
     * variant.
     */
    private void retrieveAccountInformationInternal(final ECLAccountInformationRetrievalListener listener, final boolean withUpdate) {
        final ECLAccountInformationRetrievalListener dispatchingListener = new AccountInformationRetrievalListenerDispatcher(listener, this.callbackQueue);
        final DataDigest defaultDigestKey = this.defaultDigestKey();
        if (this.isCredentialChangeAllowed(defaultDigestKey)) {
            this.prvRetrieveAccountInformation(dispatchingListener, withUpdate, defaultDigestKey);
        }
        else {
            dispatchingListener.accountInformationRetrievalDidFail(this, new ECLCommerceError(ECLCommerceError.Codes.ECLCredentialsCannotChange));
        }
    }
    
    @Override
    public ECLEnvironmentInfoInterface getEnvironmentInfo() {
        return ECLEnvironmentInfo.getEnvironmentInfo(ECLCommerce.commerceFactories);
    }
    
    DataDigest defaultDigestKey() {
        return null;
    }
    
    /**
     * Returns the callback queue itself, the same one used to wrap listeners in this class.
     */
    ECLDispatcher defaultDigest() {
        return this.callbackQueue;
    }

    protected abstract void prvRetrieveAccountInformation(final ECLAccountInformationRetrievalListener listener, final boolean withUpdate, final DataDigest dataDigest);
    
    protected abstract ECLPaymentGatewayType getPaymentGatewayType();
    
    @Override
    public void appWillResignActive() { }
    
    @Override
    public void appDidBecomeActive() { }
    
    @Override
    public void appWillTerminate() { }
    
    /**
     * A null return makes isCredentialChangeAllowed always true and validateAccountCredentials
     * always return null in this class.
     */
    @Override
    public ECLStoreAndForwardAccountInterface getStoreAndForward() {
        return null;
    }
    
    @Override
    public void reinitializeStoreAndForward() { }
    
    @Override
    public boolean isSearchTransactionSupported() {
        return true;
    }
    
    @Override
    public ECLTransactionProcessorInterface getTransactionProcessor() {
        return this.transactionProcessor;
    }
    
    @Override
    public ECLReceiptProcessorInterface getReceiptProcessor() {
        return this.receiptProcessor;
    }
    
    @Override
    public ECLHistorianInterface getHistorian() {
        return this.historian;
    }
    
    @Override
    public ECLDevicesInterface<ECLCardReaderInterface> getCardReaders() {
        return this.cardReaders;
    }
    
    @Override
    public ECLDevicesInterface<ECLPrinterInterface> getPrinters() {
        return this.printers;
    }
    
    @Override
    public ECLDevicesInterface<ECLCheckReaderInterface> getCheckReaders() {
        return this.checkReaders;
    }
    
    @Override
    public void setUpdateKeysListener(ECLUpdateKeysListener updateKeysListener) {
        this.updateKeysListener = updateKeysListener;
    }

    @Override
    public ECCError findDevices(final ECLFindDevicesListener findDevicesListener, final boolean disconnectExistingDevice, final int searchTimeout) {
        // The enabled types come from the global connection configuration, not from this account,
        // so the set of searches can differ between calls.
        final AbstractCollection<ECLDeviceType> enabledDeviceTypes = ECLConnectionConfiguration.getInstance().getConnectionCriteria().getEnabledDeviceTypes();
        // Refuses the call if any enabled type already has a search running. The refusal is
        // returned as an error value, and no listener callback is made for it.
        if ((enabledDeviceTypes.contains(ECLDeviceType.CARD_READER) && this.cardReaders.isSearching()) || (enabledDeviceTypes.contains(ECLDeviceType.PRINTER) && this.printers.isSearching()) || (enabledDeviceTypes.contains(ECLDeviceType.CHECK_READER) && this.checkReaders.isSearching())) {
            Account.commerceLogger.info("findDevices: search in progress. ending");
            return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderSearchInProgress);
        }
        // Collects the results of every enabled device type and reports them once all searches are done.
        final ECLFindDevicesListener listener = new ECLFindDevicesListener() {
            // One list per findDevices call, filled by every device collection's completion under
            // searchLock.
            private final List<ECLFindDevicesSearchResult> results = new ArrayList<ECLFindDevicesSearchResult>();
            
            @Override
            public Context getApplicationContext() {
                return findDevicesListener.getApplicationContext();
            }
            
            @Override
            public void uponSearchingDevices(final EnumSet<ECLConnectionType> set) {
                findDevicesListener.uponSearchingDevices(set);
            }
            
            @Override
            public void devicesSearchFound(final String s, final ECLConnectionType connectionType) {
                findDevicesListener.devicesSearchFound(s, connectionType);
            }
            
            @Override
            public void devicesSearchDone(final List<ECLFindDevicesSearchResult> list) {
                // Appending and decrementing happen together under the lock, so two completions
                // cannot both read the same count or interleave their appends.
                synchronized (Account.this.searchLock) {
                    this.results.addAll(list);
                    // Example: with CARD_READER and PRINTER enabled the counter starts at 2. The
                    // first completion appends its list and leaves 1, so nothing is reported. The
                    // second completion reaches 0 and reports both lists in one call.
                    if (--Account.this.pendingDeviceSearches == 0) {
                        findDevicesListener.devicesSearchDone(this.results);
                    }
                }
            }
        };
        // The counter is set before any search starts, so a search that completes during its own
        // findDevices call decrements the new count rather than a stale one. With an empty set,
        // the counter is 0, no search starts and devicesSearchDone is never called.
        this.pendingDeviceSearches = enabledDeviceTypes.size();
        if (enabledDeviceTypes.contains(ECLDeviceType.CARD_READER)) {
            this.cardReaders.findDevices(listener, disconnectExistingDevice, searchTimeout);
        }
        if (enabledDeviceTypes.contains(ECLDeviceType.PRINTER)) {
            this.printers.findDevices(listener, disconnectExistingDevice, searchTimeout);
        }
        if (enabledDeviceTypes.contains(ECLDeviceType.CHECK_READER)) {
            this.checkReaders.findDevices(listener, disconnectExistingDevice, searchTimeout);
        }
        // A null return means the searches were started; results arrive only through the listener.
        return null;
    }
    
    @Override
    public ECLLanguageInformation getLanguageInformation(final boolean useFallbackLanguage) {
        ECLLanguageInformation eclLanguageInformation;
        if (this.terminalConfiguration != null) {
            eclLanguageInformation = this.terminalConfiguration.getLanguage();
        }
        else if (this.overriddenTerminalConfiguration != null) {
            eclLanguageInformation = this.overriddenTerminalConfiguration.getLanguage();
        }
        else {
            eclLanguageInformation = null;
        }
        if (useFallbackLanguage) {
            // The fallback path passes the possibly null language straight to getFallbackLanguage
            // and skips the UNSET default below.
            return ECLLanguageUtils.getFallbackLanguage(eclLanguageInformation);
        }
        if (eclLanguageInformation != null) {
            return eclLanguageInformation;
        }
        // With no configuration of either kind, callers get an UNSET language and country rather
        // than null.
        return new ECLLanguageInformation(ECLLanguageCode.UNSET, ECLCountryCode.UNSET);
    }
    
    @Override
    public ECLTerminalConfiguration getTerminalConfiguration() {
        return this.terminalConfiguration;
    }
    
    @Override
    public void setTerminalDeviceConfiguration(final ECLTerminalDeviceConfiguration ECLTerminalDeviceConfiguration) {
        // Each override setter follows the same pattern: record the value in the lazily created
        // overrides object so it survives a later server configuration, then mirror it onto the
        // live server configuration if one exists.
        if (this.overriddenTerminalConfiguration == null) {
            this.overriddenTerminalConfiguration = new ECLTerminalConfiguration();
        }
        this.overriddenTerminalConfiguration.setTerminalDeviceConfiguration(ECLTerminalDeviceConfiguration);
        // Unlike the other setters, this one does not push the configuration to the card reader
        // providers.
        if (this.terminalConfiguration != null) {
            this.terminalConfiguration.setTerminalDeviceConfiguration(ECLTerminalDeviceConfiguration);
        }
    }
    
    @Override
    public void setTerminalCardholderInputMode(final ECLTerminalCardholderInputMode eclTerminalCardholderInputMode) {
        if (this.overriddenTerminalConfiguration == null) {
            this.overriddenTerminalConfiguration = new ECLTerminalConfiguration();
        }
        this.overriddenTerminalConfiguration.setTerminalCardholderInputMode(eclTerminalCardholderInputMode);
        if (this.terminalConfiguration != null) {
            this.terminalConfiguration.setTerminalCardholderInputMode(eclTerminalCardholderInputMode);
            // Card reader providers are updated only when a server configuration exists; the
            // override otherwise waits for setTerminalConfigurationFromServer.
            this.getTransactionTypes();
        }
    }
    
    @Override
    public ECLLanguageInformation overrideDefaultTerminalLanguage(final ECLLanguageInformation eclLanguageInformation) {
        ECLLanguageInformation fallbackLanguage;
        // The override is normalised before it is stored. A language value yields its fallback
        // form. No language and no usable country (null, UNSET or UNKNOWN) yields UNSET/UNSET. No
        // language but a real country yields the fallback derived from that country.
        if (ECLLanguageUtils.hasLanguageValue(eclLanguageInformation)) {
            fallbackLanguage = ECLLanguageUtils.getFallbackLanguage(eclLanguageInformation);
        }
        else if (eclLanguageInformation == null || eclLanguageInformation.getCountryCode() == ECLCountryCode.UNSET || eclLanguageInformation.getCountryCode() == ECLCountryCode.UNKNOWN) {
            fallbackLanguage = new ECLLanguageInformation(ECLLanguageCode.UNSET, ECLCountryCode.UNSET);
        }
        else {
            fallbackLanguage = ECLLanguageUtils.getFallbackLanguage(eclLanguageInformation);
        }
        if (this.overriddenTerminalConfiguration == null) {
            this.overriddenTerminalConfiguration = new ECLTerminalConfiguration();
        }
        this.overriddenTerminalConfiguration.overrideDefaultLanguage(fallbackLanguage);
        if (this.terminalConfiguration != null) {
            this.terminalConfiguration.overrideDefaultLanguage(fallbackLanguage);
            this.getTransactionTypes();
        }
        // Returns the language now in effect, read back through getLanguageInformation without
        // fallback. Where a server configuration exists, it reflects that configuration.
        return this.getLanguageInformation(false);
    }
    
    @Override
    public void overrideDebitNetworkPreferences(final ECLDebitNetworkPreferences eclDebitNetworkPreferences) {
        if (this.overriddenTerminalConfiguration == null) {
            this.overriddenTerminalConfiguration = new ECLTerminalConfiguration();
        }
        this.overriddenTerminalConfiguration.overrideDebitNetworkPreferences(eclDebitNetworkPreferences);
        if (this.terminalConfiguration != null) {
            this.terminalConfiguration.overrideDebitNetworkPreferences(eclDebitNetworkPreferences);
            this.getTransactionTypes();
        }
        else {
            // Only this override also reaches the card readers before any server configuration
            // exists. It does so by pushing the overrides object itself.
            this.setConfigurationOnCardReaders(this.overriddenTerminalConfiguration);
        }
    }
    
    @Override
    public void overrideSignatureOption(final ECLSignatureOption eclSignatureOption) {
        if (this.overriddenTerminalConfiguration == null) {
            this.overriddenTerminalConfiguration = new ECLTerminalConfiguration();
        }
        this.overriddenTerminalConfiguration.overrideSignatureOption(eclSignatureOption);
        if (this.terminalConfiguration != null) {
            this.terminalConfiguration.overrideSignatureOption(eclSignatureOption);
            this.getTransactionTypes();
        }
    }
    
    @Override
    public void setCardReaderDailyRebootNotificationListener(final ECLCardReaderDailyRebootNotificationListener listener) {
        // Forwards the listener to every card reader provider present now. Providers added later
        // do not receive it from this call.
        final Set<DeviceProvider<ECLCardReaderInterface>> providers = this.cardReaders.getProviders();
        if (providers != null) {
            for (final DeviceProvider<ECLCardReaderInterface> next : providers) {
                next.setCardReaderDailyRebootNotificationListener(listener);
            }
        }
    }

    @Override
    public void setTmsUpdateListener(final ECLTmsUpdateListener listener) {
        final Set<DeviceProvider<ECLCardReaderInterface>> providers = this.cardReaders.getProviders();
        if (providers != null) {
            for (final DeviceProvider<ECLCardReaderInterface> next : providers) {
                next.setTmsUpdateListener(listener);
            }
        }
    }

    @Override
    public void setCardReaderSerialNumberListener(final ECLCardReaderSerialNumberListener eclCardReaderSerialNumberListener) {
        this.cardReaders.setCardReaderSerialNumberListener(eclCardReaderSerialNumberListener);
    }
    
    @Override
    public void setTransactionLaneNumber(final String laneNumber) {
        // Surrounding whitespace is stripped, so " 7 " is stored as "7"; null stays null.
        this.laneNumber = (laneNumber != null) ? laneNumber.trim() : null;
    }
    
    @Override
    public String getTransactionLaneNumber() {
        return this.laneNumber;
    }
    
    /**
     * A null configuration is ignored. Otherwise, overrides are copied from the current server
     * configuration if there is one, since the setters mirrored every override onto it, and from
     * the local overrides object if there is not. All five overridden settings are copied onto the
     * incoming object before it replaces the old one, so local choices survive a server refresh.
     */
    public void setTerminalConfigurationFromServer(final ECLTerminalConfiguration terminalConfiguration) {
        if (terminalConfiguration != null) {
            ECLTerminalConfiguration overridingTerminalConfiguration;
            if (this.terminalConfiguration != null) {
                overridingTerminalConfiguration = this.terminalConfiguration;
            }
            else {
                overridingTerminalConfiguration = this.overriddenTerminalConfiguration;
            }
            if (overridingTerminalConfiguration != null) {
                terminalConfiguration.overrideDefaultLanguage(overridingTerminalConfiguration.getOverriddenLanguageInformation());
                terminalConfiguration.overrideDebitNetworkPreferences(overridingTerminalConfiguration.getOverriddenDebitNetworkPreferences());
                terminalConfiguration.overrideSignatureOption(overridingTerminalConfiguration.getOverriddenSignatureOption());
                terminalConfiguration.setTerminalDeviceConfiguration(overridingTerminalConfiguration.getTerminalDeviceConfiguration());
                terminalConfiguration.setTerminalCardholderInputMode(overridingTerminalConfiguration.getTerminalCardholderInputMode());
            }
            this.terminalConfiguration = terminalConfiguration;
            // The new configuration is stored before the push, because getTransactionTypes reads
            // the field.
            this.getTransactionTypes();
        }
    }
    
    /**
     * Only pushes the current server configuration to every card reader provider.
     */
    private void getTransactionTypes() {
        this.setConfigurationOnCardReaders(this.terminalConfiguration);
    }
    
    private void setConfigurationOnCardReaders(final ECLTerminalConfiguration eclTerminalConfiguration) {
        // Null-safe on both the collection and its providers, so it is harmless on an account
        // built without devices.
        if (this.cardReaders != null) {
            final Set<DeviceProvider<ECLCardReaderInterface>> providers = this.cardReaders.getProviders();
            if (providers != null) {
                for (final DeviceProvider<ECLCardReaderInterface> next : providers) {
                    next.setTerminalConfiguration(eclTerminalConfiguration);
                }
            }
        }
    }
    
    /**
     * Reports a mismatch only when validation is required, the digest is present, both the digest
     * key and the stored hash are non-null, and they differ. Any missing value passes with null.
     * Example: stored hash "a" and key "b" give the error; a null stored hash gives null.
     */
    ECLCommerceError validateCredentialsHash(final DataDigest dataDigest) {
        ECLCommerceError eclCommerceError = null;
        if (this.requiresCredentialValidation && dataDigest != null) {
            final String defaultDigestKey = dataDigest.defaultDigestKey();
            final ECLTerminalConfiguration terminalConfiguration = this.terminalConfiguration;
            final String allCredentialsHash = (terminalConfiguration != null) ? terminalConfiguration.getAllCredentialsHash() : null;
            if (defaultDigestKey != null && allCredentialsHash != null && !allCredentialsHash.equals(defaultDigestKey)) {
                eclCommerceError = new ECLCommerceError(ECLCommerceError.Codes.ECLCredentialsDontMatchOrNotValidated);
            }
        }
        return eclCommerceError;
    }
    
    /**
     * Runs only when a store-and-forward account requires validation; otherwise the result is
     * null. The given string is first compared with the digest's defaultDigest (not
     * defaultDigestKey), then the hash check runs. That hash check also depends on this account's
     * own requiresCredentialValidation flag.
     */
    public ECLCommerceError validateAccountCredentials(final String s, final DataDigest dataDigest) {
        final ECLStoreAndForwardAccountInterface eclStoreAndForwardAccountInterface = this.getStoreAndForward();
        if (eclStoreAndForwardAccountInterface != null && eclStoreAndForwardAccountInterface.getRequiresCredentialValidation()) {
            if (s != null && dataDigest != null && !s.equals(dataDigest.defaultDigest())) {
                return new ECLCommerceError(ECLCommerceError.Codes.ECLCredentialsDontMatchOrNotValidated);
            }
            return this.validateCredentialsHash(dataDigest);
        }
        else {
            return null;
        }
    }
    
    @Override
    public boolean getRequiresCredentialValidation() {
        return this.requiresCredentialValidation;
    }
    
    @Override
    public void setRequiresCredentialValidation(final boolean requiresCredentialValidation) {
        this.requiresCredentialValidation = requiresCredentialValidation;
    }
    
    static {
        // commerceLogger wraps this slf4j logger under the class name and is the one findDevices
        // logs through.
        logger = LoggerFactory.getLogger(Account.class);
        commerceLogger = CommerceLogger.getLogger(Account.logger, Account.class.getName());
    }
}
