package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.ECLCardReaderUpdateOperation;
import com.fenterio.terminal.ingenico.models.UpdateType;

import java.util.EnumSet;
import java.util.List;

public class UpdateProgressReporter {
    private int currentStep = -1;
    private ProgressTimer stepTimer;
    private List<UpdateStep> steps;
    private final IngenicoRbaWrapper wrapper;

    public UpdateProgressReporter(IngenicoRbaWrapper wrapper, RBAUpdateUtil util, EnumSet<UpdateType> updateTypes, int filesToDownloadCount) {
        this.wrapper = wrapper;
        throw null;
    }

    /**
     * Moves forward only. The search starts after the current step and stops at the first step
     * with this operation. If none matches, currentStep stays put, so an earlier operation is
     * never revisited.
     */
    public void advanceToOperation(ECLCardReaderUpdateOperation operation) {
        for (int next = currentStep + 1; next < steps.size(); next++) {
            UpdateStep increment = steps.get(next);
            if (increment.getOperation() == operation) {
                currentStep = next;
                break;
            }
        }
    }

    void reportProgress(int i, ECLCardReaderUpdateOperation operation) {
        wrapper.notifyDeviceUpdateProgress(i, operation);
    }

    /**
     * The span runs from this step's weight to the next step's weight. The operation weight sets
     * the timer's total run time in milliseconds.
     */
    private ProgressTimer createTimer(UpdateStep currentStep, UpdateStep nextStep) {
        int start = currentStep.getWeight();
        int finish = nextStep.getWeight();

        int weight = UpdateOperationHandler.getOperationWeight(currentStep.getOperation(), null);
        return new ProgressTimer(this, currentStep.getOperation(), start, finish, weight);
    }
}
