/*
 * Callbacks for the configuration checker's session key check: it completes, reports which session
 * key types are missing, or fails with a wrapper error.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowListener;

import java.util.EnumSet;

/**
 * Callbacks of the configuration checker's session key check.
 */
public interface ConfigurationCheckerFlowCheckForSessionKeysListener extends TransactionFlowListener {

    void onConfigurationCheckerCheckForSessionKeysCompleted();

    /**
     * The set names each missing key type once, since an EnumSet holds no duplicates.
     */
    void onConfigurationCheckerCheckForSessionKeysRequiresSessionKeys(EnumSet<ECLSessionKeyType> missingKeys);

    void onConfigurationCheckerCheckForSessionKeysFailed(IngenicoRbaWrapperError error);
}
