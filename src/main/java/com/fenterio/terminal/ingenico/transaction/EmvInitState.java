/*
 * Starts an EMV transaction on the card reader with a chosen set of transaction steps. start wires
 * a new device operation to this state as its listener. addStep collects step ids, and execute
 * sends them all in one initiation call. When the device reports the start, the flow first gets a
 * smart-card-processing status update and then the init success; a failure is passed on unchanged.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoEmvTransactionStep;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoEmvInitOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowEmvInitListener;

import java.util.SortedSet;
import java.util.TreeSet;

public class EmvInitState extends BaseTransactionFlowState implements IngenicoEmvInitOperationListener {

    private TransactionFlowEmvInitListener listener = null;
    private IngenicoOperation operation = null;

    /**
     * A TreeSet, so step ids are sent sorted and each id appears once. Steps added stay in the
     * set, because nothing in this class removes them.
     */
    private final SortedSet<String> steps = new TreeSet<>();

    public void start(IngenicoRbaWrapper rbaWrapper, CardDataProcessingStrategy cardDataProcessingStrategy, TransactionFlowEmvInitListener _listener) {
        listener = _listener;
        operation = new IngenicoOperation(rbaWrapper);
        operation.setEmvInitListener(this);
    }

    public void addStep(IngenicoEmvTransactionStep emvTransactionStep) {
        // Upper-casing makes ids that differ only in letter case collapse into one entry, so "abc"
        // and "ABC" give a single step.
        String emvTransactionStepId = emvTransactionStep.getId().toUpperCase();
        steps.add(emvTransactionStepId);
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.EMV_INIT;
    }

    @Override
    public void execute() {
        sendInit();
    }

    private void sendInit() {
        operation.startEmvTransactionInitiation(steps);
    }

    @Override
    public void onEmvInitFailure(IngenicoRbaWrapperError wrapperError) {
        listener.onEmvInitFailure(wrapperError);
    }

    @Override
    public void onEmvInitStarted() {
        // The status update is sent before the success callback, so listeners see processing begin
        // before the flow moves on.
        listener.onStatusUpdate(IngenicoRbaWrapperStatus.SMARTCARD_PROCESSING);
        listener.onEmvInitSuccess();
    }

}
