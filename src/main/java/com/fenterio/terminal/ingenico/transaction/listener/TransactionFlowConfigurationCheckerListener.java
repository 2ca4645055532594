/*
 * Reports how the configuration checker state of a transaction ends: completed, asking for the
 * listed session key types, or failed with a wrapper error.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

import java.util.EnumSet;

/**
 * Callbacks of the configuration checker state of a transaction.
 */
public interface TransactionFlowConfigurationCheckerListener extends TransactionFlowListener {

    void onConfigurationCheckerCompleted();

    void onConfigurationCheckerRequestsSessionKeys(EnumSet<ECLSessionKeyType> requiredSessionKeys);

    void onConfigurationCheckerFailed(IngenicoRbaWrapperError error);
}
