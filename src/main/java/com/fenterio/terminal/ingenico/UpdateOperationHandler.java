/*
 * Maps an update operation to a weight, which UpdateProgressReporter passes to ProgressTimer as
 * the millisecond total spread over its ticks. Only operations outside the listed cases, such as
 * COMPLETE, reach the default and get 0.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.ECLCardReaderUpdateOperation;

public abstract class UpdateOperationHandler {

    public static int getOperationWeight(ECLCardReaderUpdateOperation operation, RBAUpdateUtil util) {
        switch (operation) {
            case STARTING_FIRMWARE_UPDATE:
                throw null;
            case WRITING_FIRMWARE_FILE:
                throw null;
            case ACTIVATING_FIRMWARE_FILE:
                throw null;
            case APPLYING_FIRMWARE_UPDATE:
                throw null;
            case WRITING_FIRMWARE_PATCH:
            case UPDATING_CONFIGURATION:
                throw null;
            case APPLYING_FIRMWARE_PATCH:
            case APPLYING_CONFIGURATION_UPDATE:
                throw null;
            default:
                return 0;
        }
    }
}
