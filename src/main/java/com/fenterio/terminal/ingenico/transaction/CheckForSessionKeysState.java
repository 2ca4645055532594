/*
 * Checks whether session keys must be loaded before the configuration checker can continue. Keys
 * are needed only for a Canadian terminal that does not use DUKPT PIN encryption and is missing
 * the MAC or PIN session key. In that case it registers a load listener and asks its own listener
 * to load both Canadian keys; otherwise it unregisters and reports completion. A successful load
 * runs the check again, so completion follows once the helper reports both keys loaded. A failed
 * load unregisters and reports the error. setListener must be called before startCheck.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.PinEncryptionMethod;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoSessionKeysLoadOperationListener;

import java.util.EnumSet;

public class CheckForSessionKeysState extends ConfigurationCheckerState {

    private ConfigurationCheckerFlowCheckForSessionKeysListener listener = null;
    private final IngenicoConfigurationHelper configurationHelper = IngenicoConfigurationHelper.getInstance();
    private IngenicoSessionKeysLoadOperationListener sessionKeysLoadListener = null;

    public void setListener(ConfigurationCheckerFlowCheckForSessionKeysListener listener) {
        this.listener = listener;
    }

    @Override
    public ConfigurationCheckerFlowState getState() {
        return ConfigurationCheckerFlowState.CHECK_FOR_SESSION_KEYS;
    }

    public void startCheck() {
        checkSessionKeys();
    }

    private void checkSessionKeys() {
        boolean doSessionKeysCheck = false;
        EnumSet<ECLSessionKeyType> sessionKeysToLoad = null;

        // Terminals outside Canada skip the check and complete straight away.
        if (configurationHelper.getTerminalCountryCode() == ECLCountryCode.CA) {
            PinEncryptionMethod pinEncryptionMethod = configurationHelper.getTerminalPinEncryptionMethod();
            commerceLogger.debug("ConfigurationCheckerCheckForSessionKeyState::Pin Encryption type: " + pinEncryptionMethod);

            // With DUKPT, nothing is loaded even if the session keys are absent.
            if (configurationHelper.getTerminalPinEncryptionMethod() == PinEncryptionMethod.DUKPT) {
                commerceLogger.debug("ConfigurationCheckerCheckForSessionKeyState::doSessionKeysCheck: PIN Encryption DUKPT");
            } else if (!configurationHelper.isMacSessionKeyLoaded() || !configurationHelper.isPinSessionKeyLoaded()){
                // Both keys are requested even when only one of them is missing.
                sessionKeysToLoad = EnumSet.of(ECLSessionKeyType.CANADA_MAC, ECLSessionKeyType.CANADA_PIN);
                commerceLogger.debug("ConfigurationCheckerCheckForSessionKeyState::doSessionKeysCheck: need to load session key");
                doSessionKeysCheck = true;
            }
        }

        if (doSessionKeysCheck) {
            registerSessionKeysListener();

            listener.onConfigurationCheckerCheckForSessionKeysRequiresSessionKeys(sessionKeysToLoad);
        } else {
            unregisterSessionKeysListener();

            listener.onConfigurationCheckerCheckForSessionKeysCompleted();
        }
    }

    private void registerSessionKeysListener() {
        // The anonymous listener is created once and reused, so unregistering removes the same
        // object that was added. Each repeated check adds that same object again.
        if (sessionKeysLoadListener == null) {
            sessionKeysLoadListener = new IngenicoSessionKeysLoadOperationListener() {
                @Override
                public void onMacSessionKeyLoadStarted() {
                    // Nothing to do
                }

                @Override
                public void onMacSessionKeyLoadSuccess() {
                    // Nothing to do
                }

                @Override
                public void onPinSessionKeyLoadStarted() {
                    // Nothing to do
                }

                @Override
                public void onPinSessionKeyLoadSuccess() {
                    // Nothing to do
                }

                @Override
                public void onSessionKeysLoadSuccess() {
                    // Re-running the check either completes and unregisters, or asks for keys
                    // again if the helper still reports one missing.
                    checkSessionKeys();
                }

                @Override
                public void onSessionKeysLoadFailure(IngenicoRbaWrapperError error) {
                    unregisterSessionKeysListener();
                    listener.onConfigurationCheckerCheckForSessionKeysFailed(error);
                }
            };
        }
        IngenicoConfigurationHelper.getInstance().addInternalSessionKeysLoadOperationListener(sessionKeysLoadListener);
    }

    private void unregisterSessionKeysListener() {
        // Before the first registration there is no listener to remove.
        if (sessionKeysLoadListener != null) {
            IngenicoConfigurationHelper.getInstance().removeInternalSessionKeysLoadOperationListener(sessionKeysLoadListener);
        }
    }
}
