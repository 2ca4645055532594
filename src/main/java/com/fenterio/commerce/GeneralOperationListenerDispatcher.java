/*
 * Wraps an ECLGeneralOperationListener so that each started, progress and completed call is handed
 * to an ECLDispatcher as a Runnable instead of being invoked on the caller's thread. The wrapped
 * listener may be null, in which case every event is dropped.
 */
package com.fenterio.commerce;

/**
 * An ECLGeneralOperationListener that posts the operation methods to a
 * dispatcher, so the wrapped listener is called on that dispatcher's queue.
 */
public class GeneralOperationListenerDispatcher implements ECLGeneralOperationListener {

    private final ECLGeneralOperationListener listener;
    private final ECLDispatcher dispatcher;

    public GeneralOperationListenerDispatcher(ECLGeneralOperationListener listener,
                                              ECLDispatcher dispatcher) {
        this.listener = listener;
        this.dispatcher = dispatcher;
    }

    @Override
    public void started(ECLTransactionProgress progress) {
        // A null listener posts nothing and never touches the dispatcher. With a non-null
        // listener, the dispatcher must be non-null.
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
    public void completed(boolean success, ECLTransactionProgress outcome, ECCError error) {
        if (listener != null) {
            dispatcher.postRunnable(() -> listener.completed(success, outcome, error));
        }
    }
}
