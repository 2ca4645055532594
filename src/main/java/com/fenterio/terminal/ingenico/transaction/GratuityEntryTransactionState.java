/*
 * State GRATUITY_INPUT. initialize builds a gratuity flow on the reader wrapper with this object
 * as its listener. The setters fill in the quick values and whether a custom value is allowed.
 * execute packs the amount, the quick values and that flag into a config and starts the flow with
 * it. Leaving the state stops the flow.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.ECLGratuityQuickValue;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.EventCallbackHandler;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.gratuity.GratuityConfig;
import com.fenterio.terminal.ingenico.gratuity.GratuityFlow;
import com.fenterio.terminal.ingenico.gratuity.listener.IngenicoGratuityFlowListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowGratuityEntryListener;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the gratuity entry flow for the given amount and forwards its status, the gratuity chosen
 * and failures to the transaction flow listener.
 */
public class GratuityEntryTransactionState extends BaseTransactionFlowState implements IngenicoGratuityFlowListener {
    private static final Logger logger = LoggerFactory.getLogger(GratuityEntryTransactionState.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, GratuityEntryTransactionState.class.getName());

    private TransactionFlowGratuityEntryListener gratuityEntryListener = null;
    /**
     * Created anew by each initialize call, so initialize must come before execute and onExit.
     */
    private GratuityFlow gratuityFlow = null;
    private ECLMoney amount = null;
    /**
     * Kept as its own list, so later changes to the caller's list do not reach this state.
     */
    private final List<ECLGratuityQuickValue> quickValues = new ArrayList<>();
    private boolean customValueAllowed = false;

    public void initialize(IngenicoRbaWrapper rbaWrapper, ECLMoney amount, TransactionFlowGratuityEntryListener gratuityEntryListener,
                           EventCallbackHandler eventCallbackHandler) {
        this.gratuityEntryListener = gratuityEntryListener;
        this.gratuityFlow = new GratuityFlow(rbaWrapper, eventCallbackHandler);
        gratuityFlow.setListener(this);
        this.amount = amount;
    }

    public void setQuickValues(List<ECLGratuityQuickValue> quickValues) {
        // The given values are copied in; null leaves the list empty rather than keeping earlier
        // values.
        this.quickValues.clear();
        if (quickValues != null) {
            this.quickValues.addAll(quickValues);
        }
    }

    public void setCustomValueAllowed(boolean customValueAllowed) {
        this.customValueAllowed = customValueAllowed;
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.GRATUITY_INPUT;
    }

    @Override
    public void execute() {
        startGratuityFlow();
    }

    private void startGratuityFlow() {
        GratuityConfig gratuityConfig = new GratuityConfig(this.amount);
        gratuityConfig.setQuickValues(this.quickValues);
        // The custom value flag is what enables the config, while quick values are set in every
        // case.
        gratuityConfig.setEnabled(this.customValueAllowed);
        gratuityFlow.start(gratuityConfig);
    }

    @Override
    public void onExit() {
        // Stops the gratuity flow that execute started.
        gratuityFlow.stop();
    }

    // IngenicoGratuityFlowListener impl

    @Override
    public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
        gratuityEntryListener.onStatusUpdate(status);
    }

    /**
     * A start that the gratuity flow ignored is not reported to the transaction listener.
     */
    @Override
    public void onIgnoredGratuityFlowStart() {
        // no-op
    }

    @Override
    public void onGratuityFlowFailed(IngenicoRbaWrapperError error) {
        gratuityEntryListener.onGratuityEntryFailure(error);
    }

    /**
     * The chosen gratuity goes to the listener as it is; it is not added to the amount here.
     */
    @Override
    public void onGratuityFlowCompleted(ECLMoney gratuity) {
        gratuityEntryListener.onGratuityEntryAvailable(gratuity);
    }
}
