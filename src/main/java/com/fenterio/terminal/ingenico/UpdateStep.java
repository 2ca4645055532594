/*
 * Abstract pairing of a progress weight with its update operation; UpdateProgressReporter builds
 * one per operation.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.ECLCardReaderUpdateOperation;

public abstract class UpdateStep {
    public abstract int getWeight();
    public abstract ECLCardReaderUpdateOperation getOperation();
}
