package com.fenterio.terminal.ingenico.gratuity.listener;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Callbacks for a gratuity flow: a start that was ignored, status updates and the failure reason.
 */
public interface IngenicoGratuityFlowListener {

    void onIgnoredGratuityFlowStart();

    void onStatusUpdate(IngenicoRbaWrapperStatus status);

    void onGratuityFlowFailed(IngenicoRbaWrapperError reason);

}
