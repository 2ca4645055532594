/*
 * Three callbacks report a MAC calculation: its start, a failure with a wrapper error, or a
 * response holding the MAC and, for DUKPT keys, its KSN.
 */
package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Callbacks of a MAC calculation on the reader (M80).
 */
public interface IngenicoMacValueCalculationOperationListener {

    void onMacValueCalculationStarted();

    void onMacValueCalculationFailure(IngenicoRbaWrapperError error);

    void onMacValueCalculationDataAvailable(IngenicoMacValueCalculationResponse response);
}
