/*
 * Callbacks that a configuration-check flow reports through. They cover completion, a need for
 * session keys of the given types, an ignored start, failure with an RBA wrapper error, and status
 * updates along the way.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

import java.util.EnumSet;

public interface IngenicoConfigurationCheckerFlowListener {
    void onConfigurationCheckerFlowCompleted();

    void onConfigurationCheckRequiresSessionKeys(EnumSet<ECLSessionKeyType> keyTypes);

    void onIgnoredConfigurationCheckerFlowStart();

    void onConfigurationCheckerFlowFailed(IngenicoRbaWrapperError error);

    void onStatusUpdate(IngenicoRbaWrapperStatus status);
}
