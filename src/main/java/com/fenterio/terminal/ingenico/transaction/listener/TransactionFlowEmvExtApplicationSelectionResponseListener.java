package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Callbacks of the state that sends the application chosen outside the reader.
 */
public interface TransactionFlowEmvExtApplicationSelectionResponseListener extends TransactionFlowListener {

    void onEmvExtApplicationSelectionResponseSuccess();

    void onEmvExtApplicationSelectionResponseFailure(IngenicoRbaWrapperError error);
}
