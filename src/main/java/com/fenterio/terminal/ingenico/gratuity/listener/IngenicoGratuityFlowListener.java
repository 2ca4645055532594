package com.fenterio.terminal.ingenico.gratuity.listener;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Callbacks for a gratuity flow: a start that was ignored, status updates, the gratuity chosen and the
 * failure reason.
 */
public interface IngenicoGratuityFlowListener {

    void onIgnoredGratuityFlowStart();

    void onStatusUpdate(IngenicoRbaWrapperStatus status);

    void onGratuityFlowFailed(IngenicoRbaWrapperError reason);

    /** The flow ended with the gratuity chosen, or null when the customer confirmed going on without one. */
    void onGratuityFlowCompleted(ECLMoney gratuity);

}
