/*
 * Abstract account base that registers device providers, loads account information once
 * initialization completes, and passes retrieval and validation results on to listeners.
 * Initialization is posted to the callback queue. completeInitialization then requests account
 * information with this object as the retrieval listener, so results come back through
 * accountInformationRetrievalDidSucceed or accountInformationRetrievalDidFail. On success the
 * information is cached, stored in accountInformation and delivered on the callback queue to the
 * account listener and to any pending retrieval and validation listeners; each pending listener is
 * cleared as it is taken. Hooks that return null, true or do nothing here let subclasses supply
 * caching, validation checks and activation.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class BaseAccount<P extends OfflineAwareTransactionProcessor> extends Account<P> implements ECLAccountInformationRetrievalListener {
    private static final Logger slf4jLogger = LoggerFactory.getLogger(BaseAccount.class);
    private static final CommerceLogger commerceLogger;
    /**
     * Set by runAccountValidation and consumed by takeValidationListener on the next success or
     * failure, so it gets one callback per validation run.
     */
    private ECLAccountValidationListener validationListener;
    protected ECLAccountInformation accountInformation;
    /**
     * Pending listener for the current retrieval; it receives at most one success or failure call
     * and is cleared whether it is called or skipped.
     */
    protected ECLAccountInformationRetrievalListener retrievalListener;

    protected BaseAccount(ECLAccountListener accountInterface, ECLDispatcher dispatcher, boolean createTransactionProcessor) {
        super(accountInterface, dispatcher, createTransactionProcessor);
    }

    protected void postCompleteInitialization() {
        // Deferred to the callback queue, so completeInitialization does not run inside the
        // caller's stack.
        this.callbackQueue.postRunnable(this::completeInitialization);
    }

    protected void completeInitialization() {
        commerceLogger.info("accountDidInitialize");
        this.accountListener.accountDidInitialize(this);
        // This account is passed as the retrieval listener, so the result arrives through the
        // success and failure callbacks below.
        this.prvRetrieveAccountInformation(this, false, this.defaultDigestKey());
    }

    protected void createDevices() {
        CommerceFactory commerceFactories = ECLCommerce.commerceFactories;
        // With no factories registered, no devices are created at all.
        if (commerceFactories != null) {
            Set<DeviceProvider<ECLCardReaderInterface>> cardReaders = commerceFactories.getCardReaders();
            if (cardReaders != null) {
                // The maintenance system manager is wired to this account only when card-reader
                // providers exist.
                BridgeMaintenanceSystemManager.getInstance().setAccountInterface(this).setAccountListener(this.accountListener);
                // Read once before the loop and handed to every card-reader provider; printer and
                // check-reader providers get no configuration or settings.
                ECLTerminalConfiguration terminalConfiguration = this.getTerminalConfiguration();
                ECLPersistentSettingsInterface persistentSettings = this.getPersistentSettings();

                for (DeviceProvider<ECLCardReaderInterface> provider : cardReaders) {
                    commerceLogger.info("createDevices add card reader {}", provider.getDeviceProviderTypes());
                    provider.setTerminalConfiguration(terminalConfiguration);
                    provider.setPersistentSettings(persistentSettings);
                    provider.setBridgeMaintenanceSystem(BmsManager.getInstance());
                    this.cardReaders.addProvider(provider);
                }
            }

            Set<DeviceProvider<ECLPrinterInterface>> printers = commerceFactories.getPrinters();
            if (printers != null) {
                for (DeviceProvider<ECLPrinterInterface> provider : printers) {
                    commerceLogger.info("createDevices add printer {}", provider.getDeviceProviderTypes());
                    this.printers.addProvider(provider);
                }
            }

            Set<DeviceProvider<ECLCheckReaderInterface>> checkReaders = commerceFactories.getCheckReaders();
            if (checkReaders != null) {
                for (DeviceProvider<ECLCheckReaderInterface> provider : checkReaders) {
                    commerceLogger.info("createDevices add check reader {}", provider.getDeviceProviderTypes());
                    this.checkReaders.addProvider(provider);
                }
            }
        }

    }

    protected ECLPersistentSettingsInterface getPersistentSettings() {
        return this.accountListener.getPersistentSettings();
    }

    protected void getSessionInfo() {
        this.applyProductionServerFlag();
    }

    protected void applyProductionServerFlag() {
        // The same flag activates the transaction processor and puts card readers in hosted mode;
        // isProductionServer is evaluated separately for each.
        this.transactionProcessor.setActive(this.isProductionServer());
        this.cardReaders.setHostedMode(this.isProductionServer());
    }

    protected abstract boolean isProductionServer();

    @Override
    public ECLAccountInformation getAccountInformation() {
        return this.accountInformation;
    }

    ECLCurrencyCode getCurrency() {
        // Null until account information has been applied.
        return this.accountInformation != null ? this.accountInformation.getCurrencyCode() : null;
    }

    @Override
    public void propertiesDidChange(ECLAccountValidationListener accountValidationListener) {
        commerceLogger.trace("propertiesDidChange");
        // The production-server flag is reapplied before validation starts.
        this.applyProductionServerFlag();
        this.validateAccount(accountValidationListener);
    }

    @Override
    void runAccountValidation(ECLAccountValidationListener validationListener, DataDigest keyFactory) {
        commerceLogger.trace("prvValidateAccount");
        // A second call before the first completes overwrites this field, so only the latest
        // listener is notified.
        this.validationListener = validationListener;
        this.prvRetrieveAccountInformation(this, false, keyFactory);
    }

    /**
     * Returns true only when the success path has already run from cache, telling the caller not
     * to report failure.
     */
    private boolean tryCachedAccountInformation(ECCError error) {

        ECLCommerceError commerceError;
        if (error instanceof ECLCommerceError) {
            commerceError = (ECLCommerceError)error;
        } else {
            commerceError = null;
        }

        // The cache fallback is tried only for a commerce error with the
        // transport-communication-failure code; any other error, including non-commerce errors,
        // gives false.
        if (commerceError != null && commerceError.getCode() == ECLCommerceError.Codes.ECLTransportCommunicationFailure) {
            commerceLogger.info("Account information retrieval failed due to network error. Attempting to retrieve cached account information.");
            ECLAccountInformation cachedAccountInfo = this.retrieveCachedAccountInformation();
            ECLTerminalConfiguration cachedTerminalConfig = this.retrieveCachedTerminalConfiguration();
            // Both cached values must be present; if either is null nothing is cleared and the
            // method returns false.
            if (cachedAccountInfo != null && cachedTerminalConfig != null) {
                if (this.isConfigurationValid(cachedTerminalConfig)) {
                    commerceLogger.info("Successfully retrieved cached account information.");
                    this.setTerminalConfigurationFromServer(cachedTerminalConfig);
                    // Goes through the from-cache callback, which applies the information without
                    // caching it again.
                    this.accountInformationRetrievalDidSucceedFromCache(this, cachedAccountInfo);
                    return true;
                }

                // A cached configuration that fails the validity check discards the cached
                // information and clears the card-reader configuration by passing null.
                this.cacheAccountInformation((ECLAccountInformation)null);
                this.setConfigurationOnCardReaders((ECLTerminalConfiguration)null);
            }

            commerceLogger.info("Failed to retrieve cached account information.");
        }

        return false;
    }

    protected ECLAccountInformation retrieveCachedAccountInformation() {
        // Base version has no cache, so the fallback in tryCachedAccountInformation fails unless a
        // subclass overrides both retrieval hooks.
        return null;
    }

    protected ECLTerminalConfiguration retrieveCachedTerminalConfiguration() {
        return null;
    }

    boolean hasAccountInformation() {
        return this.accountInformation != null;
    }

    private void applyAccountInformation(ECLAccountInformation information, boolean fromCache) {
        // Computed before the field is overwritten: true only when no information was held before
        // this call.
        boolean isFirstReceiptValidation = !hasAccountInformation();
        this.accountInformation = information;
        // Listener notifications run later on the callback queue, while session-key clearing and
        // setActive below run immediately without waiting for them.
        this.callbackQueue.postRunnable(() -> {
            // Reads the field when the runnable runs, not the captured argument, so a newer apply
            // before then delivers the newer information.
            this.getListener().accountDefaultCurrencyDidChange(this, this.accountInformation.getCurrencyCode());
            ECLAccountInformationRetrievalListener listener = null;
            if (this.accountListener instanceof ECLAccountInformationRetrievalListener) {
                listener = (ECLAccountInformationRetrievalListener)this.accountListener;
                AccountInformationRetrievalListenerDispatcher dispatcher = new AccountInformationRetrievalListenerDispatcher(listener, this.callbackQueue);
                if (fromCache) {
                    dispatcher.accountInformationRetrievalDidSucceedFromCache(this, this.accountInformation);
                } else {
                    dispatcher.accountInformationRetrievalDidSucceed(this, this.accountInformation);
                }
            }

            if (this.retrievalListener != null) {
                // When the pending listener is the account listener (directly or inside a
                // dispatcher) or this account, it is cleared without being called. This avoids a
                // second notification, or re-entering this object's own success callback.
                if (this.isSameRetrievalListener(listener) || this.isSameRetrievalListener(this)) {
                    this.takeRetrievalListener();
                } else {
                    ECLAccountInformationRetrievalListener retrievalListener = this.takeRetrievalListener();
                    if (fromCache) {
                        retrievalListener.accountInformationRetrievalDidSucceedFromCache(this, this.accountInformation);
                    } else {
                        retrievalListener.accountInformationRetrievalDidSucceed(this, this.accountInformation);
                    }
                }
            }

            if (this.validationListener != null) {
                this.takeValidationListener().accountDidValidate(this);
            }

        });
        // Only a selected device that is a CardReader has its session keys cleared.
        if (this.cardReaders != null && this.cardReaders.getSelectedDevice() instanceof CardReader) {
            CardReader cardReader = (CardReader)this.cardReaders.getSelectedDevice();
            cardReader.clearSessionKeys();
        }

        // Passes true only on the first application of account information.
        this.setActive(isFirstReceiptValidation);
    }

    @Override
    public void accountInformationRetrievalDidSucceed(ECLAccountInterface accountInterface, ECLAccountInformation information) {
        commerceLogger.trace("accountInformationRetrievalDidSucceed");
        commerceLogger.info("Caching account information.");
        this.cacheAccountInformation(information);
        this.setConfigurationOnCardReaders(this.getTerminalConfiguration());
        this.applyAccountInformation(information, false);
    }

    @Override
    public void accountInformationRetrievalDidSucceedFromCache(ECLAccountInterface accountInterface, ECLAccountInformation information) {
        commerceLogger.info("accountInformationRetrievalDidSucceedFromCache");
        this.applyAccountInformation(information, true);
    }

    @Override
    public void accountInformationRetrievalDidFail(ECLAccountInterface accountInterface, ECCError error) {
        commerceLogger.info("accountInformationRetrievalDidFail due to error: {}", error.getFullDisplayString());
        // The cache fallback is tried only while no information is held; later failures are
        // reported while the earlier information stays in place.
        if (!this.hasAccountInformation()) {
            boolean cachedAccountInfoAvailable = this.tryCachedAccountInformation(error);
            if (cachedAccountInfoAvailable) {
                // The fallback already delivered a success, so no failure is reported.
                return;
            }
        }

        this.callbackQueue.postRunnable(() -> {
            ECLAccountInformationRetrievalListener listener = null;
            if (this.accountListener instanceof ECLAccountInformationRetrievalListener) {
                listener = (ECLAccountInformationRetrievalListener)this.accountListener;
                AccountInformationRetrievalListenerDispatcher dispatcher = new AccountInformationRetrievalListenerDispatcher(listener, this.callbackQueue);
                dispatcher.accountInformationRetrievalDidFail(accountInterface, error);
            }

            if (this.retrievalListener != null) {
                // Same rule as the success path: a listener equal to the account listener or this
                // account is cleared without a duplicate call.
                if (this.isSameRetrievalListener(listener) || this.isSameRetrievalListener(this)) {
                    this.takeRetrievalListener();
                } else {
                    ECLAccountInformationRetrievalListener retrievalListener = this.takeRetrievalListener();
                    retrievalListener.accountInformationRetrievalDidFail(accountInterface, error);
                }
            }

            // Without a pending validation listener the error is only logged.
            if (this.validationListener != null) {
                ECLAccountValidationListener validationListener = this.takeValidationListener();
                validationListener.accountDidFailToValidate(accountInterface, error);
            } else {
                commerceLogger.error("Account validation error: {}", error);
            }

        });
    }

    /**
     * Matches by identity or through a dispatcher wrapping the same listener; a null argument
     * always gives false.
     */
    private boolean isSameRetrievalListener(ECLAccountInformationRetrievalListener listener) {
        if (listener != null) {
            if (listener == this.retrievalListener) {
                return true;
            }

            if (this.retrievalListener instanceof AccountInformationRetrievalListenerDispatcher) {
                AccountInformationRetrievalListenerDispatcher dispatcher = (AccountInformationRetrievalListenerDispatcher)this.retrievalListener;
                return dispatcher.hasSameListener(listener);
            }
        }

        return false;
    }

    /**
     * Take-and-clear, so each pending listener is notified at most once per request.
     */
    private ECLAccountInformationRetrievalListener takeRetrievalListener() {
        ECLAccountInformationRetrievalListener retrievalListener = this.retrievalListener;
        this.retrievalListener = null;
        return retrievalListener;
    }

    private ECLAccountValidationListener takeValidationListener() {
        ECLAccountValidationListener validationListener = this.validationListener;
        this.validationListener = null;
        return validationListener;
    }

    @Override
    public void appDidBecomeActive() {
        // Superclass handling runs first, then card readers are told; the next two methods follow
        // the same order.
        super.appDidBecomeActive();
        this.cardReaders.applicationMovingToForeground();
    }

    @Override
    public void appWillResignActive() {
        super.appWillResignActive();
        this.cardReaders.applicationMovingToBackground();
    }

    @Override
    public void appWillTerminate() {
        super.appWillTerminate();
        this.cardReaders.applicationWillTerminate();
    }

    /**
     * No-op hook; the flag is true only for the first information applied.
     */
    protected void setActive(boolean isFirstReceiptValidation) {
    }

    protected void cacheAccountInformation(ECLAccountInformation information) {
    }

    protected void setConfigurationOnCardReaders(ECLTerminalConfiguration terminalConfiguration) {
    }

    boolean isConfigurationValid(ECLTerminalConfiguration terminalConfiguration) {
        // Default accepts any configuration, so cached configurations are never rejected here.
        return true;
    }

    static {
        // Runs after the slf4jLogger initializer because static initializers run in source order,
        // so the wrapped logger is available.
        commerceLogger = CommerceLogger.getLogger(slf4jLogger, BaseAccount.class.getName());
    }
}
