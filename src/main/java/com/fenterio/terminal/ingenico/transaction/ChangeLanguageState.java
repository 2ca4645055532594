/*
 * Sends one change-language request for the given list of languages to the device. It forwards the
 * start and failure callbacks of that operation to the flow's language listener. The flow state
 * and resume attributes passed to the constructor are only stored and returned by getters; nothing
 * else in this class reads them.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.dto.IngenicoChangeLanguageRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoChangeLanguageOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowChangeLanguageListener;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A transaction flow state which will change the language of the RBA device.
 * 
 *
 */
public class ChangeLanguageState extends BaseTransactionFlowState implements IngenicoChangeLanguageOperationListener {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(ChangeLanguageState.class);
    private static final CommerceLogger COMMERCE_LOGGER = CommerceLogger.getLogger(ChangeLanguageState.LOGGER, ChangeLanguageState.class.getName());
    private List<ECLLanguageCode> languages;
    private IngenicoRbaWrapper rbaWrapper;
    private TransactionFlowChangeLanguageListener changeLanguageListener = null;
    private IngenicoOperation changeLanguageOperation = null;
    /**
     * Flow state passed in by the caller and returned unchanged by getFlowState.
     */
    private final TransactionFlowState flowState;
    /**
     * Holds the map object passed in, not a copy, so later changes to that map show through
     * getAttributes.
     */
    private final Map<String, Object> attributes;

    public ChangeLanguageState(TransactionFlowState flowState, Map<String, Object> resumeAttributes) {
        this.flowState = flowState;
        this.attributes = resumeAttributes;  
    }
    
    /**
     * Must run before execute, since execute uses the operation created here, and that operation
     * reports back to this state.
     */
    public void start(IngenicoRbaWrapper rbaWrapper, TransactionFlowChangeLanguageListener changeLanguageListener, List<ECLLanguageCode> languages) {
        this.changeLanguageListener = changeLanguageListener;
        this.languages = languages;
        this.changeLanguageOperation = new IngenicoOperation(rbaWrapper);
        changeLanguageOperation.setChangeLanguageListener(this);
        this.rbaWrapper = rbaWrapper;
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.CHANGE_LANGUAGE;
    }

    @Override
    public void execute() {
        sendChangeLanguageRequest();
    }
    
    private void sendChangeLanguageRequest() {
        changeLanguageOperation.startChangeLanguage(new IngenicoChangeLanguageRequest(languages));
    }

    /**
     * Failures are forwarded unchanged and this state does not retry the request.
     */
    @Override
    public void onChangeLanguageFailure(IngenicoRbaWrapperError error) {
        changeLanguageListener.onChangeLanguageFailure(error);
    }

    /**
     * Only the started status is reported from here; no success callback is overridden in this
     * class.
     */
    @Override
    public void onChangeLanguageStarted() {
        changeLanguageListener.onStatusUpdate(IngenicoRbaWrapperStatus.CHANGE_LANGUAGE_STARTED);
    }

    public TransactionFlowState getFlowState() {
        return flowState;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
