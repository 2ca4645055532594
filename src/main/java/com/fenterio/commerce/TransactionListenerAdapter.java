/*
 * Turns transaction processing callbacks into general operation callbacks: each progress event is
 * logged and forwarded, and a failure is logged with a fixed message and reported as an
 * unsuccessful completion.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.util.List;

/**
 * Adapt {@link ECLGeneralOperationListener} to a transaction processing listener callback,
 * forwarding progress and failure.
 *
 */
class TransactionListenerAdapter extends TransactionProcessingListenerDefaultImplementation {

    private final ECLGeneralOperationListener listener;
    protected final CommerceLogger logger;
    protected final String failureMessage;
    /**
     * Reported with a failure; progress events forward their own value instead.
     */
    protected final ECLTransactionProgress progress;

    /**
     *
     * @param listener ECL listener
     * @param logger Logging
     * @param failureMessage log message on error
     * @param progress progress reported on failure
     */
    TransactionListenerAdapter(final ECLGeneralOperationListener listener,
                               final CommerceLogger logger,
                               final String failureMessage,
                               final ECLTransactionProgress progress) {
        this.listener = listener;
        this.logger = logger;
        this.failureMessage = failureMessage;
        this.progress = progress;
    }

    @Override
    public void transactionProgress(ECLTransactionProgress progress,
                                    ECLTransactionInterface iTransaction,
                                    ECLTenderInterface iTender) {
        logger.debug("progress is reported {}", progress);
        if (listener != null) {
            // Forwards the parameter, which shadows the field of the same name.
            listener.progress(progress);
        }
    }

    @Override
    public void transactionDidFail(ECLTransactionInterface iTransaction,
                                   ECLTenderInterface iTender,
                                   List<ECCError> errors) {
        // Only the first error is passed on, and a null listener gets just the log line.
        logger.error(failureMessage);
        if (listener != null) {
            listener.completed(false, progress, errors.get(0));
        }
    }
}
