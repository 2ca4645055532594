/*
 * Transaction-flow state that runs a ConfigurationCheckerFlow and relays its events. initialize
 * builds the checker flow and registers this object as its listener, and execute starts it. Each
 * callback is forwarded to the TransactionFlowConfigurationCheckerListener given to initialize,
 * except ignored starts, which are dropped. onExit returns the checker's command processor.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.EventCallbackHandler;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowConfigurationCheckerListener;

import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationCheckerTransactionState extends BaseTransactionFlowState implements IngenicoConfigurationCheckerFlowListener {
    private static final Logger logger = LoggerFactory.getLogger(ConfigurationCheckerTransactionState.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, ConfigurationCheckerTransactionState.class.getName());

    private TransactionFlowConfigurationCheckerListener listener = null;
    private ConfigurationCheckerFlow configurationCheckerFlow = null;

    /**
     * Must run before execute or onExit, which use configurationCheckerFlow without a null check;
     * the listener passed here is likewise used unchecked by each forwarding callback.
     */
    public void initialize(IngenicoRbaWrapper wrapper,
                           DefaultTransactionFlow flow,
                           TransactionFlowConfigurationCheckerListener listener,
                           EventCallbackHandler processorFactory,
                           IngenicoTransactionType transactionType) {
        this.listener = listener;
        configurationCheckerFlow = new ConfigurationCheckerFlow(wrapper, flow, processorFactory ,transactionType);
        configurationCheckerFlow.setListener(this);
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.CONFIGURATION_CHECKER;
    }

    @Override
    public void execute() {
        startConfigurationChecker();
    }

    @Override
    public void onExit() {
        // Hands the processor created by start back to the factory; a later execute would have
        // start create a new one.
        configurationCheckerFlow.releaseProcessor();
    }

    private void startConfigurationChecker() {
        configurationCheckerFlow.start();
    }

    @Override
    public void onConfigurationCheckRequiresSessionKeys(EnumSet<ECLSessionKeyType> missingKeys) {
        listener.onConfigurationCheckerRequestsSessionKeys(missingKeys);
    }

    @Override
    public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
        listener.onStatusUpdate(status);
    }

    @Override
    public void onConfigurationCheckerFlowCompleted() {
        listener.onConfigurationCheckerCompleted();
    }

    @Override
    public void onConfigurationCheckerFlowFailed(IngenicoRbaWrapperError error) {
        listener.onConfigurationCheckerFailed(error);
    }

    @Override
    public void onIgnoredConfigurationCheckerFlowStart() {
        // ignore
    }
}
