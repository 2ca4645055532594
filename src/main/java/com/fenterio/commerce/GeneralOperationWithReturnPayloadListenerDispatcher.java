/*
 * Does the same forwarding as GeneralOperationListenerDispatcher for listeners that also receive a
 * typed result. All four callbacks, including completedWithPayloadReturned, are wrapped in
 * Runnables and posted to the ECLDispatcher. Arguments are captured when the callback is made, and
 * a null listener causes every event to be dropped without posting.
 */
package com.fenterio.commerce;

/**
 * An ECLGeneralOperationWithReturnPayloadListener that posts the operation methods
 * to a dispatcher, so the wrapped listener is called on that dispatcher's queue.
 */
public class GeneralOperationWithReturnPayloadListenerDispatcher<ReturnPayload> implements ECLGeneralOperationWithReturnPayloadListener<ReturnPayload> {

    private final ECLGeneralOperationWithReturnPayloadListener<ReturnPayload> listener;
    private final ECLDispatcher dispatcher;

    public GeneralOperationWithReturnPayloadListenerDispatcher(ECLGeneralOperationWithReturnPayloadListener<ReturnPayload> listener,
                                                               ECLDispatcher dispatcher) {
        this.listener = listener;
        this.dispatcher = dispatcher;
    }

    @Override
    public void completedWithPayloadReturned(boolean success, ECLTransactionProgress outcome, ECCError error, ReturnPayload returnPayload) {
        // The ReturnPayload reference is captured as given and not copied. The listener receives
        // it only when the dispatcher runs the Runnable, not during this call.
        if (listener != null) {
            dispatcher.postRunnable(() -> listener.completedWithPayloadReturned(success, outcome, error, returnPayload));
        }
    }

    @Override
    public void started(ECLTransactionProgress progress) {
        if (listener != null) {
            dispatcher.postRunnable(() -> listener.started(progress));
        }
    }

    @Override
    public void progress(ECLTransactionProgress progress) {
        if (listener != null) {
            dispatcher.postRunnable(() -> listener.progress(progress));
        }
    }

    @Override
    public void completed(boolean success, ECLTransactionProgress progress, ECCError error) {
        if (listener != null) {
            dispatcher.postRunnable(() -> listener.completed(success, progress, error));
        }
    }
}
