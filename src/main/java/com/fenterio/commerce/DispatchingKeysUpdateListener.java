/*
 * Forwards a card reader's update-keys callbacks to an ECLUpdateKeysListener by posting each
 * notification as a runnable on an ECLDispatcher, so the listener runs wherever the dispatcher
 * runs its work instead of on the reporting thread. Completion and failure are each sent as a
 * progress event followed by the final callback inside one runnable. Nothing is posted when the
 * listener is null. The three device callbacks delegate to public dispatch methods that callers
 * may also invoke directly.
 */
package com.fenterio.commerce;

class DispatchingKeysUpdateListener implements ECLCardReaderUpdateKeysListener {


    protected final ECLDispatcher dispatcher;
    protected final ECLCardReaderInterface cardReader;
    protected final ECLUpdateKeysListener listener;

    @Override
    public void deviceOperationCompleted(ECLCardReaderInterface device, ECLCardReaderKeysResult result) {
        this.dispatchKeysCompleted(device, result);
    }

    @Override
    public void deviceOperationError(ECLCardReaderInterface device, ECCError error) {
        this.dispatchKeysFailed(device, error);
    }

    @Override
    public void deviceOperationProgress(ECLCardReaderInterface device, ECLTransactionProgress progress) {
        this.dispatchKeysProgress(device, progress);
    }

    DispatchingKeysUpdateListener(final ECLDispatcher dispatcher,
                                  final ECLCardReaderInterface cardReader,
                                  final ECLUpdateKeysListener listener) {
        this.dispatcher = dispatcher;
        this.cardReader = cardReader;
        this.listener = listener;
    }

    @Override
    public void updateKeysPercentComplete(final int percentComplete, final ECLCardReaderUpdateOperation operation) {
        if (this.listener != null) {
            // The listener field is final, so the null check here and the call inside the posted
            // lambda see the same reference.
            this.dispatcher.postRunnable(() ->
                    listener.updateKeysPercentComplete(percentComplete, operation));
        }
    }

    public void dispatchKeysCompleted(ECLCardReaderInterface cardReader,
                                      ECLCardReaderKeysResult outcome) {
        if (this.listener != null) {
            // Both calls sit in one runnable, so COMPLETED progress and updateKeysCompleted run
            // back to back and in that order.
            this.dispatcher.postRunnable(() -> {
                listener.updateKeysProgress(ECLTransactionProgress.DEVICE_KEYS_UPDATE_COMPLETED);
                listener.updateKeysCompleted();
            });
        }
    }

    public void dispatchKeysFailed(ECLCardReaderInterface cardReader, ECCError error) {
        if (this.listener != null) {
            // Failure is posted the same way: ABORTED progress, then updateKeysFailed with the
            // captured error.
            this.dispatcher.postRunnable(() -> {
                listener.updateKeysProgress(ECLTransactionProgress.DEVICE_KEYS_UPDATE_ABORTED);
                listener.updateKeysFailed(error);
            });
        }
    }

    public void dispatchKeysProgress(ECLCardReaderInterface cardReader,
                                     ECLTransactionProgress progress) {
        if (listener != null) {
            // Progress values pass through unchanged, one runnable per event.
            this.dispatcher.postRunnable(() -> listener.updateKeysProgress(progress));
        }
    }
}
