package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoExtAccountTypeSelectionResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoExtPaymentTypeSelectionResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoExtResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowCardReadListener;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract base class for all transaction flow states.
 */
public abstract class BaseTransactionFlowState {
    /**
     * Both loggers use the runtime class, so log lines name the concrete state rather than this
     * base.
     */
    protected final Logger logger = LoggerFactory.getLogger(this.getClass());
    protected final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, this.getClass().getName());
    /**
     * The helper is fetched once, when each state is constructed.
     */
    private final IngenicoConfigurationHelper configHelper = IngenicoConfigurationHelper.getInstance();

    public abstract TransactionFlowState getState();

    /**
     * The defaults below all answer no, return null or ignore input. Subclasses opt in by
     * overriding.
     */
    public void applyParameters(Map<String, Object> ingenicoTransactionParameters) {
        // do nothing by default
    }

    public boolean acceptsEmvAuthResponse(IngenicoEmvAuthorizationResponse response) {
        return false;
    }

    public boolean canProceed(DefaultTransactionFlow flow) {
        return false;
    }

    public boolean isRetryable() {
        return false;
    }

    public boolean isErrorRecoverable(IngenicoRbaWrapperError error) {
        return false;
    }

    /**
     * A null return means the state adds no parameters, so callers must handle null.
     */
    public Map<String, Object> getParameters(boolean requireRemovalOfCard) {
        return null;
    }

    /**
     * These transition getters return null by default, meaning the state offers no such
     * transition.
     */
    public BaseTransactionFlowState getFailureState(IngenicoRbaWrapperError error, boolean requiresCardRemoval) {
        return null;
    }

    public BaseTransactionFlowState getErrorState(IngenicoRbaWrapperError error, boolean requiresCardRemoval) {
        return null;
    }

    public BaseTransactionFlowState getCardReadState(TransactionFlowCardReadListener listener,
        IngenicoShowPredefinedMessageRequest msg) {
        return null;
    }

    public abstract void execute();

    public boolean isAbortable() {
        return false;
    }

    public boolean isSkippable() {
        return false;
    }

    public boolean isTimeoutEnabled() {
        return false;
    }

    IngenicoConfigurationHelper getConfigHelper() {
        return configHelper;
    }

    public void onExit() {
        // do nothing
    }

    /**
     * By default an unhandled extended response is only logged at debug level and then dropped.
     */
    public void onExtResponse(IngenicoExtResponse response) {
        logUnhandledResponse(response);
    }

    protected void logUnhandledResponse(IngenicoExtResponse response) {
        commerceLogger.debug(String.format("Ext Callback Response not handled by state (%s)", response));
    }

    /**
     * Card removal is the one default that answers yes; FinalizedState turns it off.
     */
    public boolean isCardRemovalRequired() {
        return true;
    }

    public boolean isCardRequired() {
        return false;
    }

    public boolean isReceiptPending() {
        return false;
    }

    public boolean isOnlineRequired() {
        return false;
    }

    public boolean canStartTransaction() {
        return false;
    }

    /** True when the state restarted the card read itself. */
    public boolean restartCardRead(DefaultTransactionFlow flow) {
        return false;
    }

    public boolean canEndTransaction() {
        return false;
    }

    /** True when the state ended the transaction itself. */
    public boolean handleEndTransactionWithError(IngenicoRbaWrapperError error) {
        return false;
    }

    public boolean expectsAuthResponse() {
        return false;
    }

    public BaseTransactionFlowState getCancelStateWithoutCardSource(IngenicoRbaWrapperError error, boolean requiresCardRemoval) {
        return null;
    }

    public BaseTransactionFlowState getCancelStateWithCardSource(IngenicoRbaWrapperError error, boolean requiresCardRemoval) {
        return null;
    }

    public boolean acceptsCardEligibilityLookupOutcome() {
        return false;
    }

    public boolean acceptsEmvApplicationSelectionResponse() {
        return false;
    }

    public boolean acceptsPaymentTypeSelectionResponse() {
        return false;
    }

    public void handlePaymentTypeSelectionResponse(IngenicoExtPaymentTypeSelectionResponse response) {
        logUnhandledResponse(response);
    }

    public boolean acceptsAccountTypeSelectionResponse() {
        return false;
    }

    public void handleAccountTypeSelectionResponse(IngenicoExtAccountTypeSelectionResponse response) {
        logUnhandledResponse(response);
    }

    /** True when the state took the host's response itself. */
    public boolean handleEmvAuthResponse(IngenicoEmvAuthorizationResponse response) {
        return false;
    }
}
