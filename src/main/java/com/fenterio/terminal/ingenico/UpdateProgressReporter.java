/*
 * Tracks where a card reader update stands among its ordered operations and passes progress
 * percentages to the wrapper. The constructor builds the operation list from the update types,
 * always ending with the two configuration operations and COMPLETE, and gives each a weight.
 * advanceToOperation moves the current position forward. reportProgress, called on ProgressTimer
 * ticks, forwards a percent and an operation to IngenicoRbaWrapper.notifyDeviceUpdateProgress.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.ECLCardReaderUpdateOperation;
import com.fenterio.terminal.ingenico.models.UpdateType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class UpdateProgressReporter {
    /**
     * -1 means no operation has been reached yet, so the first advance searches from index 0.
     */
    private int currentStep = -1;
    private ProgressTimer stepTimer;
    private List<UpdateStep> steps;
    private final IngenicoRbaWrapper wrapper;

    public UpdateProgressReporter(IngenicoRbaWrapper wrapper, RBAUpdateUtil util, EnumSet<UpdateType> updateTypes, int filesToDownloadCount) {
        this.wrapper = wrapper;
        // the update's operations in order; their weights spread 0..100 evenly
        List<ECLCardReaderUpdateOperation> operations = new ArrayList<>();
        if (updateTypes.contains(UpdateType.FIRMWARE)) {
            operations.add(ECLCardReaderUpdateOperation.STARTING_FIRMWARE_UPDATE);
            operations.add(ECLCardReaderUpdateOperation.WRITING_FIRMWARE_FILE);
            operations.add(ECLCardReaderUpdateOperation.ACTIVATING_FIRMWARE_FILE);
            operations.add(ECLCardReaderUpdateOperation.APPLYING_FIRMWARE_UPDATE);
        }
        if (updateTypes.contains(UpdateType.FIRMWARE_PATCH)) {
            operations.add(ECLCardReaderUpdateOperation.WRITING_FIRMWARE_PATCH);
            operations.add(ECLCardReaderUpdateOperation.APPLYING_FIRMWARE_PATCH);
        }
        operations.add(ECLCardReaderUpdateOperation.UPDATING_CONFIGURATION);
        operations.add(ECLCardReaderUpdateOperation.APPLYING_CONFIGURATION_UPDATE);
        operations.add(ECLCardReaderUpdateOperation.COMPLETE);
        steps = new ArrayList<>();
        for (int i = 0; i < operations.size(); i++) {
            // Integer division rounds down. With only the configuration operations there are 3
            // entries and weights 0, 50, 100; with firmware and patch there are 9, giving 0, 12,
            // 25, 37, 50, 62, 75, 87, 100. The list always has at least 3 entries, so the divisor
            // is never 0.
            final int weight = i * 100 / (operations.size() - 1);
            final ECLCardReaderUpdateOperation operation = operations.get(i);
            steps.add(new UpdateStep() {
                @Override
                public int getWeight() {
                    return weight;
                }

                @Override
                public ECLCardReaderUpdateOperation getOperation() {
                    return operation;
                }
            });
        }
    }

    public void advanceToOperation(ECLCardReaderUpdateOperation operation) {
        // Searches only later steps, so an earlier or absent operation leaves currentStep
        // unchanged, and any steps in between are skipped.
        for (int next = currentStep + 1; next < steps.size(); next++) {
            UpdateStep increment = steps.get(next);
            if (increment.getOperation() == operation) {
                currentStep = next;
                break;
            }
        }
    }

    void reportProgress(int percent, ECLCardReaderUpdateOperation operation) {
        wrapper.notifyDeviceUpdateProgress(percent, operation);
    }

    private ProgressTimer createTimer(UpdateStep currentStep, UpdateStep nextStep) {
        int start = currentStep.getWeight();
        // The timer fills the gap between this step's weight and the next one's, for example 0 to
        // 50.
        int finish = nextStep.getWeight();

        int weight = UpdateOperationHandler.getOperationWeight(currentStep.getOperation(), null);
        return new ProgressTimer(this, currentStep.getOperation(), start, finish, weight);
    }
}
