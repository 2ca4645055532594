package com.fenterio.terminal.roam.transaction.listener;

import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Told of a failed EMV transaction, or that the flow may proceed after the failure.
 */
public interface EmvTransactionFailedListener extends StatusListener {
    void onEmvTransactionFailed(RuaWrapperError error);

    void onProceedAfterFailure();
}
